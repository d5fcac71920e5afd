/*
 * Shows RISC-V hart identification and trap state read from the active debug session, in two tabs:
 * a per-hart CPU info table with a text detail panel, and a per-hart fault tree. Both buttons
 * check for a suspended session on the UI thread, then do the GDB work on a worker thread and
 * apply the results back on the UI thread with asyncExec. Each time, a probe adapter is built from
 * the active launch configuration, and its name is kept in lastProbeName. Fault analysis only
 * finds the harts and makes one tab each; a hart's registers are loaded when its tab is first
 * shown, then turned into a category/entry tree. Three things are index-aligned: the hart tab
 * position, the faultDataList position and the hartTreeViewers position. buildFaultModel sets
 * currentFaultXlen before addReg reads it.
 */
package org.talvevan.ide.tools.cpuinfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.talvevan.ide.tools.cpuinfo.mmu.RiscvMmuView;
import org.talvevan.ide.tools.cpuinfo.probe.IDebugProbeAdapter;
import org.talvevan.ide.tools.cpuinfo.probe.ProbeAdapterFactory;
import org.talvevan.ide.tools.liveservice.debug.ui.views.AbstractDebugView;
import org.talvevan.ide.tools.liveservice.debug.ui.views.DebugContextManager;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.riscv.reference.CsrDataService;
import org.talvevan.ide.tools.riscv.reference.RiscvReferenceView;

/**
 * Eclipse View for CPU Information and Fault Analysis
 * Uses Eclipse TableViewer and TreeViewer for native platform integration
 */
public class CpuInfoView extends AbstractDebugView {
    
    // UI Components
    private CTabFolder tabFolder;
    private CTabItem cpuInfoTab;
    private CTabItem faultTab;
    
    // CPU Information Tab
    private Button refreshCpuInfoButton;
    private Label cpuInfoStatusLabel;
    private TableViewer cpuInfoTableViewer;
    /**
     * Given to the table viewer as its input object and never replaced. The refresh path clears
     * and refills this same list, then calls refresh, so the viewer always sees the current rows.
     */
    private List<CpuInfoData> cpuInfoDataList = new ArrayList<>();
    /**
     * Read-only detail text under the table. updateIsaDetailPanel rewrites it completely each time
     * a row is selected.
     */
    private Text isaDetailText;
    
    // Fault Analysis Tab
    private Button analyzeFaultButton;
    private Label faultStatusLabel;
    /**
     * After an analysis, the hart tab at position i belongs to faultDataList entry i. While only a
     * message is shown, it holds a single "Details" tab instead.
     */
    private CTabFolder hartTabFolder;
    /**
     * Kept parallel to the tabs of hartTabFolder: index i holds the tree inside tab i. It is
     * cleared whenever those tabs are disposed, so the index stays valid for
     * updateFaultDetailPanel.
     */
    private final List<TreeViewer> hartTreeViewers = new ArrayList<>();
    /**
     * Harts whose details are being loaded on a worker thread. Its add result stops a second
     * loader from starting for the same hart. It is touched only on the UI thread, in the
     * selection path and in asyncExec callbacks.
     */
    private final Set<CpuFaultData> faultDetailLoading = new HashSet<>();
    /**
     * Filled only on the UI thread, with clear then addAll, after an analysis succeeds. The
     * tab-selection and open listeners index into it with the hart tab position.
     */
    private List<CpuFaultData> faultDataList = new ArrayList<>();
    
    // Fonts
    private Font boldFont;
    /**
     * Both fonts are created in createPartControl and owned by this view, so dispose releases them
     * explicitly.
     */
    private Font monoFont;
    
    /**
     * Name of the probe adapter detected by the last fetchCpuInfo /
     * performFaultAnalysis (e.g. "OpenOCD"). Shown in the CPU info status
     * and in the fault view.
     */
    private volatile String lastProbeName;

    /**
     * Fault model entry.
     * todo: rename, move to anothe class
     */
    private static class FaultEntry {
        /**
         * Text shown in the Item column. The Value column shows value, drawn in the monospaced
         * font.
         */
        final String key;
        final String value;
        /**
         * Makes both the Item and the Value text red. In the Value column this takes precedence
         * over the blue link colour.
         */
        final boolean error;
        final boolean link;      // double-click navigates
        final String source;     // source location for clickable items
        String description;      // CSR short description shown in Details column
        String csrName;         // non-null -> register, open in RISC-V CSR reference view
        /**
         * -1 means "no MMU row". The open listener checks this field before csrName, so an entry
         * that has both goes to the MMU view.
         */
        long mmuVa = -1;        // not -1 -> open in MMU view for VA translation

        /**
         * Plain, non-clickable row with no source text. Used by FaultCategory.add and addError.
         */
        FaultEntry(String key, String value, boolean error) {
            this(key, value, error, false, null);
        }

        /**
         * description, csrName and mmuVa are not constructor arguments; buildFaultModel and addReg
         * set them after construction on link rows.
         */
        FaultEntry(String key, String value, boolean error, boolean link, String source) {
            this.key = key;
            this.value = value;
            this.error = error;
            this.link = link;
            this.source = source;
        }
    }

    /**
     * Fault model category: a named group of entries (or error entries).
     * todo: rename, move to anothe class
     */
    private static class FaultCategory {
        /**
         * Shown in bold in the Item column. The literal "Read Errors" also turns the category red,
         * so buildFaultModel and the label provider must use the same string.
         */
        final String name;
        /**
         * Rows are displayed in insertion order. Callers that need mmuVa, csrName or description
         * set build a FaultEntry themselves and append it here directly.
         */
        final List<FaultEntry> entries = new ArrayList<>();

        FaultCategory(String name) {
            this.name = name;
        }

        /**
         * Normal row: not an error, not a link.
         */
        void add(String key, String value) {
            entries.add(new FaultEntry(key, value, false));
        }

        /**
         * Error row, drawn red by the Item and Value label providers.
         */
        void addError(String key, String value) {
            entries.add(new FaultEntry(key, value, true));
        }

        /**
         * Clickable row: drawn blue, and source is shown in the Details column when no description
         * is set.
         */
        void addLink(String key, String value, String source) {
            entries.add(new FaultEntry(key, value, false, true, source));
        }
    }

    /**
     * Content provider for the fault TreeViewer: FaultCategory -> FaultEntry.
     * The model roots are the FaultCategory elements themselves (no extra wrapper).
     * todo: rename, move to anothe class
     */
    private static class FaultTreeContentProvider implements ITreeContentProvider {

        /**
         * Every input this class sets is a List of FaultCategory: a singleton list for status or
         * error messages, or the result of buildFaultModel. Any other input shows an empty tree.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof List) {
                return ((List<?>) inputElement).toArray();
            }
            return new Object[0];
        }

        /**
         * Only categories have children; entries are always leaves.
         */
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof FaultCategory) {
                return ((FaultCategory) parentElement).entries.toArray();
            }
            return new Object[0];
        }

        /**
         * No parent lookup is provided. The view only calls expandAll, which walks down from the
         * roots and does not need parents.
         */
        public Object getParent(Object element) {
            return null;
        }

        public boolean hasChildren(Object element) {
            // A category with no entries shows no expand arrow.
            return element instanceof FaultCategory && !((FaultCategory) element).entries.isEmpty();
        }
    }

    /**
     * The fonts are created first because both tabs apply them to widgets while they are built.
     * The handlers below use the buttons and labels without null checks, so the base-class setup
     * runs only after both tabs exist.
     */
    @Override
    public void createPartControl(Composite parent) {
        // Setup main layout
        parent.setLayout(new GridLayout(1, false));
        
        // Create fonts
        FontData[] fontData = parent.getFont().getFontData();
        // Derives the bold font from the first FontData of the parent's default font, keeping its
        // face and height.
        boldFont = new Font(parent.getDisplay(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
        // Monospaced font, with the same height as the default font, for register values and the
        // raw cpuinfo text.
        monoFont = new Font(parent.getDisplay(), "Courier New", fontData[0].getHeight(), SWT.NORMAL);
        
        // Create tab folder
        tabFolder = new CTabFolder(parent, SWT.BORDER);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tabFolder.setSimple(false);  // Modern tab style
        
        // Create CPU Information tab
        createCpuInfoTab();
        
        // Create Fault Analysis tab
        createFaultTab();
        
        // Set initial tab
        tabFolder.setSelection(0);
        
        // Tab 0 (CPU Information) was selected just before this call. The tab order follows
        // creation order: CPU info first, then fault analysis.
        super.createPartControl(parent);
    }
    
    /**
     * Puts a button bar above a vertical sash. The sash holds the per-hart table on top and a
     * detail text box below; selecting a table row fills the text box.
     */
    private void createCpuInfoTab() {
        Composite cpuInfoComposite = new Composite(tabFolder, SWT.NONE);
        cpuInfoComposite.setLayout(new GridLayout(1, false));
        
        // Button bar
        Composite buttonBar = new Composite(cpuInfoComposite, SWT.NONE);
        buttonBar.setLayout(new GridLayout(2, false));
        buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        refreshCpuInfoButton = new Button(buttonBar, SWT.PUSH);
        refreshCpuInfoButton.setText("Get/Refresh CPU Info");
        // Starts disabled. The debug-context handlers enable it, and refreshCpuInfo disables it
        // while a fetch runs.
        refreshCpuInfoButton.setEnabled(false);
        refreshCpuInfoButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                refreshCpuInfo();
            }
        });

        cpuInfoStatusLabel = new Label(buttonBar, SWT.NONE);
        cpuInfoStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cpuInfoStatusLabel.setText("CPU not connected");

        SashForm sashForm = new SashForm(cpuInfoComposite, SWT.VERTICAL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite tableComposite = new Composite(sashForm, SWT.NONE);
        // TableColumnLayout sizes the columns from their ColumnWeightData whenever tableComposite
        // is resized. For that to work, the table must be the only child of tableComposite.
        TableColumnLayout tableLayout = new TableColumnLayout();
        tableComposite.setLayout(tableLayout);

        cpuInfoTableViewer = new TableViewer(tableComposite,
            SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        Table table = cpuInfoTableViewer.getTable();

        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // Define columns:    Hart ID | MARCHID | MHARTID | MIMPID | ISA | Version
        TableViewerColumn hartCol = new TableViewerColumn(cpuInfoTableViewer, SWT.NONE);
        TableColumn hartTableCol = hartCol.getColumn();
        hartTableCol.setText("Hart ID");
        // The weights of the six columns add up to 100 (10+15+15+15+25+20). For example, ISA gets
        // a quarter of the width beyond the minimums, but never less than 200 px.
        tableLayout.setColumnData(hartTableCol, new ColumnWeightData(10, 80, true));
        hartCol.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // getHartId is formatted directly with String.valueOf, so this column never shows
                // "N/A". The other columns show "N/A" when their string field is null.
                if (element instanceof CpuInfoData) {
                    return String.valueOf(((CpuInfoData) element).getHartId());
                }
                return "";
            }
        });

        TableViewerColumn marchidCol = new TableViewerColumn(cpuInfoTableViewer, SWT.NONE);
        TableColumn marchidTableCol = marchidCol.getColumn();
        marchidTableCol.setText("MARCHID");
        tableLayout.setColumnData(marchidTableCol, new ColumnWeightData(15, 120, true));
        marchidCol.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof CpuInfoData) {
                    String val = ((CpuInfoData) element).getMarchid();
                    // A hart for which the adapter returned no MARCHID shows "N/A" rather than an
                    // empty cell.
                    return val != null ? val : "N/A";
                }
                return "";
            }
        });

        TableViewerColumn mhartidCol = new TableViewerColumn(cpuInfoTableViewer, SWT.NONE);
        TableColumn mhartidTableCol = mhartidCol.getColumn();
        mhartidTableCol.setText("MHARTID");
        tableLayout.setColumnData(mhartidTableCol, new ColumnWeightData(15, 120, true));
        mhartidCol.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof CpuInfoData) {
                    String val = ((CpuInfoData) element).getMhartid();
                    return val != null ? val : "N/A";
                }
                return "";
            }
        });

        TableViewerColumn mimpidCol = new TableViewerColumn(cpuInfoTableViewer, SWT.NONE);
        TableColumn mimpidTableCol = mimpidCol.getColumn();
        mimpidTableCol.setText("MIMPID");
        tableLayout.setColumnData(mimpidTableCol, new ColumnWeightData(15, 120, true));
        mimpidCol.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof CpuInfoData) {
                    String val = ((CpuInfoData) element).getMimpid();
                    return val != null ? val : "N/A";
                }
                return "";
            }
        });

        TableViewerColumn isaCol = new TableViewerColumn(cpuInfoTableViewer, SWT.NONE);
        TableColumn isaTableCol = isaCol.getColumn();
        isaTableCol.setText("ISA");
        tableLayout.setColumnData(isaTableCol, new ColumnWeightData(25, 200, true));
        isaCol.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof CpuInfoData) {
                    String val = ((CpuInfoData) element).getIsa();
                    return val != null ? val : "N/A";
                }
                return "";
            }
        });

        TableViewerColumn versionCol = new TableViewerColumn(cpuInfoTableViewer, SWT.NONE);
        TableColumn versionTableCol = versionCol.getColumn();
        versionTableCol.setText("Version");
        tableLayout.setColumnData(versionTableCol, new ColumnWeightData(20, 100, true));
        versionCol.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof CpuInfoData) {
                    String val = ((CpuInfoData) element).getVersion();
                    return val != null ? val : "N/A";
                }
                return "";
            }
        });

        // ArrayContentProvider reads cpuInfoDataList again on every refresh, so changing the list
        // in place and calling refresh is enough to show new rows.
        cpuInfoTableViewer.setContentProvider(ArrayContentProvider.getInstance());
        cpuInfoTableViewer.setInput(cpuInfoDataList);

        // Update ISA detail panel on selection
        cpuInfoTableViewer.addSelectionChangedListener(event -> {
            // The table allows multiple selection, but only the first element is shown. An empty
            // selection leaves the previous detail text in place.
            Object selected = event.getStructuredSelection().getFirstElement();
            if (selected instanceof CpuInfoData) {
                updateIsaDetailPanel((CpuInfoData) selected);
            }
        });

        Composite detailComposite = new Composite(sashForm, SWT.NONE);
        detailComposite.setLayout(new GridLayout(1, false));

        Label detailLabel = new Label(detailComposite, SWT.NONE);
        detailLabel.setText("CPU Info:");
        detailLabel.setFont(boldFont);

        isaDetailText = new Text(detailComposite,
            SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        isaDetailText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        isaDetailText.setFont(monoFont);
        isaDetailText.setText("Select a CPU to view CPU info");

        // The table gets 60% of the sash height and the detail text gets 40%.
        sashForm.setWeights(new int[] { 60, 40 });

        // The tab item is created after its content composite and then bound to it with
        // setControl.
        cpuInfoTab = new CTabItem(tabFolder, SWT.NONE);
        cpuInfoTab.setText("CPU Information");
        cpuInfoTab.setControl(cpuInfoComposite);
    }

    /**
     * Builds a button bar and a folder of hart tabs. Before any analysis, and while one is
     * running, the folder holds a single message tab.
     */
    private void createFaultTab() {
        Composite faultComposite = new Composite(tabFolder, SWT.NONE);
        faultComposite.setLayout(new GridLayout(1, false));

        // Button bar
        Composite buttonBar = new Composite(faultComposite, SWT.NONE);
        buttonBar.setLayout(new GridLayout(2, false));
        buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        analyzeFaultButton = new Button(buttonBar, SWT.PUSH);
        analyzeFaultButton.setText("Analyze Fault");
        // Disabled until a debug-context handler runs; analyzeFault disables it again while an
        // analysis is in progress.
        analyzeFaultButton.setEnabled(false);
        analyzeFaultButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                analyzeFault();
            }
        });

        faultStatusLabel = new Label(buttonBar, SWT.NONE);
        faultStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        faultStatusLabel.setText("CPU not connected");

        Composite detailComposite = new Composite(faultComposite, SWT.NONE);
        detailComposite.setLayout(new GridLayout(1, false));
        detailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        hartTabFolder = new CTabFolder(detailComposite, SWT.BORDER);
        hartTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        hartTabFolder.setSimple(false);
        // The selected tab position is used directly as an index into faultDataList. The bounds
        // check covers an empty list and the single message tab.
        hartTabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // getSelectionIndex returns -1 when no tab is selected, and the idx >= 0 test
                // below excludes that case.
                int idx = hartTabFolder.getSelectionIndex();
                if (idx >= 0 && idx < faultDataList.size()) {
                    updateFaultDetailPanel(faultDataList.get(idx));
                }
            }
        });
        // Starts the folder with a placeholder tab so it is never empty before the first analysis.
        showFaultDetailMessage("Select a Hart to view fault details");

        faultTab = new CTabItem(tabFolder, SWT.NONE);
        faultTab.setText("CPU Fault Analysis");
        faultTab.setControl(faultComposite);
    }

    /**
     * Create a fault detail tree: item, value and details columns.
     * Used for the initial shell and loaded fault details.
     */
    private TreeViewer createHartTree(Composite parent) {
        // Each call builds a new tree with three fixed-width columns (Item 300 px, Value 520 px,
        // Details 600 px) and its own open listener. Callers set its layout data and input.
        TreeViewer viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        Tree tree = viewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);

        TreeViewerColumn itemCol = new TreeViewerColumn(viewer, SWT.NONE);
        itemCol.getColumn().setText("Item");
        // These are fixed pixel widths, not weights, so the tree scrolls horizontally when its
        // area is narrower than the 1420 px total.
        itemCol.getColumn().setWidth(300);
        itemCol.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof FaultCategory) {
                    return ((FaultCategory) element).name;
                } else if (element instanceof FaultEntry) {
                    return ((FaultEntry) element).key;
                }
                return "";
            }

            @Override
            public org.eclipse.swt.graphics.Font getFont(Object element) {
                if (element instanceof FaultCategory) {
                    return boldFont;
                }
                return null;
            }

            @Override
            public Color getForeground(Object element) {
                // Only a category with exactly this name turns red. The string must match the one
                // used in buildFaultModel.
                if (element instanceof FaultCategory
                        && "Read Errors".equals(((FaultCategory) element).name)) {
                    return Display.getDefault().getSystemColor(SWT.COLOR_RED);
                }
                // Error rows are also red in the Item column, so a failed register read stands out
                // in both columns.
                if (element instanceof FaultEntry && ((FaultEntry) element).error) {
                    return Display.getDefault().getSystemColor(SWT.COLOR_RED);
                }
                return null;
            }
        });

        TreeViewerColumn valueCol = new TreeViewerColumn(viewer, SWT.NONE);
        valueCol.getColumn().setText("Value");
        valueCol.getColumn().setWidth(520);
        valueCol.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof FaultEntry) {
                    return ((FaultEntry) element).value;
                }
                return "";
            }

            @Override
            public org.eclipse.swt.graphics.Font getFont(Object element) {
                // Register values use the monospaced font so zero-padded hex strings line up in a
                // column.
                if (element instanceof FaultEntry) {
                    return monoFont;
                }
                return null;
            }

            @Override
            public Color getForeground(Object element) {
                // An entry that is both an error and a link shows red, because this check comes
                // first.
                if (element instanceof FaultEntry && ((FaultEntry) element).error) {
                    return Display.getDefault().getSystemColor(SWT.COLOR_RED);
                }
                if (element instanceof FaultEntry && ((FaultEntry) element).link) {
                    return Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
                }
                return null;
            }
        });

        TreeViewerColumn sourceCol = new TreeViewerColumn(viewer, SWT.NONE);
        sourceCol.getColumn().setText("Details");
        sourceCol.getColumn().setWidth(600);
        sourceCol.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // A description (a CSR summary or the MMU hint) takes precedence over source. For
                // the PC row, source holds "file:line".
                if (element instanceof FaultEntry) {
                    FaultEntry entry = (FaultEntry) element;
                    if (entry.description != null) {
                        return entry.description;
                    }
                    if (entry.source != null) {
                        return entry.source;
                    }
                }
                return "";
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof FaultEntry && ((FaultEntry) element).link) {
                    return Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
                }
                return null;
            }
        });

        // Every tree shares the same content provider type; the model is supplied later through
        // setInput.
        viewer.setContentProvider(new FaultTreeContentProvider());

        // Double-click: PC opens source / CSR ref opens in view
        viewer.addOpenListener(event -> {
            // Only entries flagged link react to the open event. In the model these are the PC
            // row, the MMU translation row and register rows known to the CSR reference.
            Object sel = viewer.getStructuredSelection().getFirstElement();
            if (sel instanceof FaultEntry && ((FaultEntry) sel).link) {
                FaultEntry entry = (FaultEntry) sel;
                // The row type is chosen in this order: mmuVa other than -1 means MMU; otherwise
                // csrName set means CSR reference; otherwise the row is the PC.
                if (entry.mmuVa != -1) {
                    // MMU VA translation row -> open RISC-V MMU view and translate
                    openMmuTranslation(entry.mmuVa);
                } else if (entry.csrName != null) {
                    // Register -> open RISC-V CSR quick reference view
                    openCsrReference(entry.csrName, entry.value);
                } else {
                    // PC -> open source location
                    int tabIdx = hartTabFolder.getSelectionIndex();
                    // The PC branch does not use entry.source. It reads the file and line again
                    // from the faultDataList entry at the selected tab, so it depends on tab i
                    // matching faultDataList i.
                    if (tabIdx >= 0 && tabIdx < faultDataList.size()) {
                        CpuFaultData d = faultDataList.get(tabIdx);
                        openSourceLocation(d.getPcSourceFile(), d.getPcSourceLine());
                    }
                }
            }
        });

        return viewer;
    }

    /**
     * Open a source file at the given line in an editor. Path may be absolute or
     * workspace-relative.
     */
    private void openSourceLocation(String path, int line) {
        // A missing path, or a line number of zero or less, is ignored silently. Line numbers are
        // 1-based here.
        if (path == null || path.isEmpty() || line <= 0) {
            return;
        }
        try {
            // Every branch below opens editors on the page of this view's own site.
            IWorkbenchPage page = getSite().getPage();
            // 1. Try as file-system path (works even when not in workspace)
            File osFile = new File(path);
            // An absolute path that exists on disk is opened through EFS directly, so it works
            // even for files outside the workspace. gotoLine then moves the caret to the line.
            if (osFile.isAbsolute() && osFile.exists()) {
                IFileStore store = EFS.getLocalFileSystem().getStore(osFile.toURI());
                IEditorPart editor = IDE.openEditorOnFileStore(page, store);
                gotoLine(editor, line);
                return;
            }
            // 2. Strip leading ../ and ./ segments
            String norm = path.replace('\\', '/');
            // Strips leading relative segments one at a time. For example, "../../src/main.c"
            // becomes "../src/main.c", then "src/main.c". A path like "foo/../x.c" is left as it
            // is.
            while (norm.startsWith("../") || norm.startsWith("./")) {
                norm = norm.substring(norm.indexOf('/') + 1);
            }
            // 3. Try to find a workspace resource by name, scored by matching trailing path segments
            String[] segments = norm.split("/");
            // The last segment is the file name to look for. With "src/main.c", segments is
            // ["src","main.c"] and fileName is "main.c".
            String fileName = segments[segments.length - 1];
            List<IFile> candidates = new ArrayList<>();
            IProject debugProject = getDebugProject();
            // Search in debug project, fall back to entire workspace
            IResource searchRoot = debugProject != null ? debugProject : ResourcesPlugin.getWorkspace().getRoot();
            // Visits every resource under the search root, and returning true makes it descend
            // into every folder. The name comparison is case-sensitive, and every file with that
            // exact name becomes a candidate.
            searchRoot.accept(resource -> {
                if (resource instanceof IFile && resource.getName().equals(fileName)) {
                    candidates.add((IFile) resource);
                }
                return true;
            });
            IFile best = null;
            int bestScore = 0;
            // Each candidate is scored by how many trailing segments match, compared
            // case-insensitively from the end. For "src/main.c", "/ws/p/src/main.c" scores 2 and
            // "/ws/p/test/main.c" scores 1. Every candidate scores at least 1, so best is set
            // whenever any candidate exists. On a tie, the first candidate found is kept.
            for (IFile candidate : candidates) {
                // getLocation is null for a file with no local file-system location; the workspace
                // full path is used then, so scoring still has segments to compare.
                String wsPath = candidate.getLocation() != null
                        ? candidate.getLocation().toString().replace('\\', '/')
                        : candidate.getFullPath().toString();
                String[] wsSegments = wsPath.split("/");
                int score = 0;
                // The loop stops at the shorter of the two segment arrays. A path longer than the
                // candidate's location can still reach a full score by matching all of the
                // candidate's segments.
                for (int i = 1; i <= segments.length && i <= wsSegments.length; i++) {
                    if (wsSegments[wsSegments.length - i].equalsIgnoreCase(segments[segments.length - i])) {
                        score++;
                    } else {
                        break;
                    }
                }
                // A strict greater-than keeps the earliest candidate when scores are equal.
                if (score > bestScore) {
                    bestScore = score;
                    best = candidate;
                }
            }
            if (best != null) {
                // A temporary text marker carries the line number, and IDE.openEditor opens the
                // file at that marker. The finally block deletes the marker even when opening
                // fails, so no marker is left on the file.
                IMarker marker = best.createMarker(IMarker.TEXT);
                try {
                    marker.setAttribute(IMarker.LINE_NUMBER, line);
                    IDE.openEditor(page, marker);
                } finally {
                    marker.delete();
                }
                return;
            }
            // Reports in the fault status label whether the search covered only the debug project
            // or the whole workspace.
            String scope = debugProject != null ? "project " + debugProject.getName() : "workspace";
            faultStatusLabel.setText("Source file not found in " + scope + ": " + path);
        } catch (Exception e) {
            // Any failure while opening is logged, and the status label keeps its previous text.
            Logging.logError("Failed to open source location: " + path, e, "CpuInfoView");
        }
    }

    /**
     * Get the project associated with the active debug launch configuration.
     * Returns null if no project attribute is set or the project does not exist.
     */
    private IProject getDebugProject() {
        // Every missing link returns null, as does any exception: no context manager, no launch
        // configuration, an empty project attribute, or a project that does not exist. The caller
        // then searches the whole workspace.
        try {
            if (getContextManager() == null) return null;
            ILaunchConfiguration config = getContextManager().getActiveLaunchConfiguration();
            if (config == null) return null;
            // This is the standard CDT launch attribute that names the project of a C/C++ launch.
            String projectName = config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", (String) null);
            if (projectName == null || projectName.isEmpty()) return null;
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            return project.exists() ? project : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Does nothing for editors that are not text editors, for line values of zero or less, or for
     * lines beyond the end of the document.
     */
    private void gotoLine(IEditorPart editor, int line) {
        if (!(editor instanceof ITextEditor) || line <= 0) {
            return;
        }
        ITextEditor textEditor = (ITextEditor) editor;
        IDocument doc = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
        if (doc != null && line <= doc.getNumberOfLines()) {
            try {
                int offset = doc.getLineOffset(line - 1);
                textEditor.selectAndReveal(offset, 0);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Open the RISC-V view (CSR quick reference drill-in) and look up a register.
     */
    private void openCsrReference(String regName, String regValue) {
        // Passes the register name and the hex text shown in the Value column, e.g.
        // "0x0000000000001800", to the reference view.
        try {
            IWorkbenchPage page = getSite().getPage();
            // showView opens the view, or brings it to the front if it is already open, and
            // returns it.
            IViewPart view = page.showView(
                    "org.talvevan.ide.tools.riscv.reference.view");
            // If the returned part is not a RiscvReferenceView, the register is not looked up and
            // nothing is reported.
            if (view instanceof RiscvReferenceView) {
                ((RiscvReferenceView) view).lookupCsrByRegisterInfo(regName, regValue);
            }
        } catch (Exception e) {
            Logging.logError("Failed to open CSR reference for: " + regName, e, "CpuInfoView");
        }
    }

    /**
     * Open the RISC-V MMU view and trigger a VA -> PA translation for the
     * given virtual address.
     */
    private void openMmuTranslation(long va) {
        // Unlike the CSR path, failures here are also shown in the fault status label, which is
        // checked for disposal first.
        try {
            IWorkbenchPage page = getSite().getPage();
            IViewPart view = page.showView("org.talvevan.ide.tools.cpuinfo.mmu.RiscvMmuView");
            // The faulting address is passed as the raw long stored in the MMU row.
            if (view instanceof RiscvMmuView) {
                ((RiscvMmuView) view).translateAddress(va);
            } else if (faultStatusLabel != null && !faultStatusLabel.isDisposed()) {
                faultStatusLabel.setText("Error: MMU view not available");
            }
        } catch (Exception e) {
            Logging.logError("Failed to open MMU view", e, "CpuInfoView");
            if (faultStatusLabel != null && !faultStatusLabel.isDisposed()) {
                faultStatusLabel.setText("Error: failed to open MMU view: " + e.getMessage());
            }
        }
    }

    /**
     * Rebuild the hart tabs: dispose all, then add one tab per hart.
     */
    private void rebuildHartTabs() {
        // Run after faultDataList has been refilled. It rebuilds the tabs to match that list one
        // for one.
        if (hartTabFolder == null || hartTabFolder.isDisposed()) return;

        // Removes the message tab or any earlier hart tabs before new ones are added.
        for (CTabItem item : hartTabFolder.getItems()) {
            item.dispose();
        }
        // Both side collections are reset along with the tabs, so hartTreeViewers indexes start
        // again at 0 in step with faultDataList.
        hartTreeViewers.clear();
        faultDetailLoading.clear();

        // The trees start empty. updateFaultDetailPanel fills a tree when its hart is shown, and
        // loads the registers the first time.
        for (CpuFaultData data : faultDataList) {
            CTabItem item = new CTabItem(hartTabFolder, SWT.NONE);
            // The label uses the hart id returned by detectHarts, which is also the GDB thread
            // number used for thread apply commands.
            item.setText("Hart " + data.getHartId());

            Composite comp = new Composite(hartTabFolder, SWT.NONE);
            comp.setLayout(new GridLayout(1, false));

            TreeViewer viewer = createHartTree(comp);
            viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            item.setControl(comp);
            hartTreeViewers.add(viewer);
        }
    }

    /**
     * Show a single "Details" tab with an informational message.
     */
    private void showFaultDetailMessage(String message) {
        // Replaces all tabs with a single "Details" tab. faultDataList is left untouched.
        if (hartTabFolder == null || hartTabFolder.isDisposed()) return;

        for (CTabItem item : hartTabFolder.getItems()) {
            item.dispose();
        }
        // Afterwards hartTreeViewers holds only this message tree, at index 0.
        hartTreeViewers.clear();
        faultDetailLoading.clear();

        CTabItem item = new CTabItem(hartTabFolder, SWT.NONE);
        item.setText("Details");

        Composite comp = new Composite(hartTabFolder, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));

        TreeViewer viewer = createHartTree(comp);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The message is wrapped in the same category/entry model the real fault trees use, so one
        // tree setup serves both.
        FaultCategory cat = new FaultCategory("Status");
        cat.add("Info", message);
        viewer.setInput(Collections.<Object> singletonList(cat));
        viewer.expandAll();

        item.setControl(comp);
        hartTreeViewers.add(viewer);
        hartTabFolder.setSelection(0);
    }

    /**
     * Suspend and new-context events share updateButtonStates, which reads the session state again
     * before setting the labels.
     */
    @Override
    protected void handleDebugContext() {
        updateButtonStates();
    }
    
    /**
     * Runs the updates on the UI thread through asyncExec, because these handlers touch widgets.
     * The cached data is kept, and the label says whether anything is still shown.
     */
    @Override
    protected void handleUnsupportedContext() {
        Display.getDefault().asyncExec(() -> {
            refreshCpuInfoButton.setEnabled(true);
            analyzeFaultButton.setEnabled(true);
            // Chooses the status text by whether either tab still holds data from an earlier
            // fetch.
            String status = cpuInfoDataList.isEmpty() && faultDataList.isEmpty()
                ? "CPU not connected"
                : "Debug session ended (showing last fetched info)";
            cpuInfoStatusLabel.setText(status);
            faultStatusLabel.setText(status);
        });
    }
    
    @Override
    public void handleSuspend() {
        updateButtonStates();
    }
    
    @Override
    public void handleResume() {
        // Resume also goes through asyncExec. The buttons stay enabled, because refreshCpuInfo and
        // analyzeFault check suspension again when they are pressed.
        Display.getDefault().asyncExec(() -> {
            refreshCpuInfoButton.setEnabled(true);
            analyzeFaultButton.setEnabled(true);
            cpuInfoStatusLabel.setText("CPU is running");
            faultStatusLabel.setText("CPU is running");
        });
    }
    
    /**
     * An exited session is handled like an unsupported context, so the last fetched tables and
     * trees stay visible.
     */
    @Override
    public void handleExited() {
        // Keep the last fetched data
        handleUnsupportedContext();
    }
    
    /**
     * The suspension and session checks run inside the async runnable, so they reflect the state
     * when it runs, not when it was queued.
     */
    private void updateButtonStates() {
        Display.getDefault().asyncExec(() -> {
            boolean suspended = targetSuspended();
            // The null check on getDebugger short-circuits before the active session is asked for.
            boolean hasSession = getDebugger() != null && getContextManager().getActiveSession() != null;
            
            // Always enable buttons so users know they exist
            // Actual operation checks connection/suspension state
            refreshCpuInfoButton.setEnabled(true);
            analyzeFaultButton.setEnabled(true);
            
            // Show connection status in labels
            if (!hasSession) {
                cpuInfoStatusLabel.setText("CPU not connected");
                faultStatusLabel.setText("CPU not connected");
            } else if (!suspended) {
                cpuInfoStatusLabel.setText("CPU is running, please suspend first");
                faultStatusLabel.setText("CPU is running, please suspend first");
            } else {
                // Connected and suspended - ready to use
                cpuInfoStatusLabel.setText("Ready");
                faultStatusLabel.setText("Ready");
            }
        });
    }
    
    private void refreshCpuInfo() {
        // These guards run on the UI thread, before any worker starts, and report directly in the
        // status label.
        if (getDebugger() == null || getContextManager().getActiveSession() == null) {
            cpuInfoStatusLabel.setText("Error: CPU not connected");
            return;
        }
        
        if (!targetSuspended()) {
            cpuInfoStatusLabel.setText("Error: CPU is running, please suspend first");
            return;
        }
        
        cpuInfoStatusLabel.setText("Fetching CPU info...");
        // Disabling the button stops a second fetch from starting while one is running.
        // updateButtonStates enables it again on both the success and the failure path.
        refreshCpuInfoButton.setEnabled(false);
        
        // Run in background thread
        Thread worker = new Thread(() -> {
            try {
                List<CpuInfoData> result = fetchCpuInfo();
                
                Display.getDefault().asyncExec(() -> {
                    if (cpuInfoStatusLabel.isDisposed()) return;
                    // The list is cleared even when the fetch returns nothing, so old rows vanish
                    // and the label reports the failure.
                    cpuInfoDataList.clear();
                    if (result != null && !result.isEmpty()) {
                        cpuInfoDataList.addAll(result);
                        String probe = (lastProbeName != null) ? " (" + lastProbeName + ")" : "";
                        cpuInfoStatusLabel.setText("CPU info updated" + probe);
                    } else {
                        cpuInfoStatusLabel.setText("Failed to fetch CPU info");
                    }
                    // refresh is needed because the viewer's input is the same list object that
                    // was just changed.
                    cpuInfoTableViewer.refresh();
                    updateButtonStates();
                });
            } catch (Exception e) {
                // On an exception, cpuInfoDataList keeps its earlier rows; only the status label
                // changes.
                Logging.logError("Error fetching CPU info", e, "");
                Display.getDefault().asyncExec(() -> {
                    if (cpuInfoStatusLabel.isDisposed()) return;
                    cpuInfoStatusLabel.setText("Error: " + e.getMessage());
                    updateButtonStates();
                });
            }
        }, "CPU Info Fetcher");
        worker.start();
    }
    
    /**
     * Runs on the worker thread. A missing debugger, services tracker, session or GDB service
     * gives an empty list, which refreshCpuInfo reports as "Failed to fetch CPU info".
     */
    private List<CpuInfoData> fetchCpuInfo() {
        List<CpuInfoData> result = new ArrayList<>();
        DebugContextManager.Debugger debugger = getDebugger();
        if (debugger == null) return result;

        DsfServicesTracker servicesTracker = getContextManager().getServicesTracker();
        if (servicesTracker == null) return result;

        DsfSession session = getContextManager().getActiveSession();
        IMICommandControl commandControl = servicesTracker.getService(IMICommandControl.class);
        IExpressions expressionService = servicesTracker.getService(IExpressions.class);

        // Both the MI command control and the expression service are needed to build the GDB
        // command wrapper.
        if (session == null || commandControl == null || expressionService == null) {
            return result;
        }

        CpuInfoGdbCommand gdbCommand = new CpuInfoGdbCommand(session, commandControl, expressionService);
        // The adapter is chosen from the active launch configuration. Its name is stored so the
        // status label and the fault model can show which probe answered.
        IDebugProbeAdapter probeAdapter = ProbeAdapterFactory.create(
            getContextManager().getActiveLaunchConfiguration(), gdbCommand);
        lastProbeName = probeAdapter.getProbeName();

        result = probeAdapter.fetchCpuInfo(gdbCommand);
        
        // Parse misa string to populate fields once
        for (CpuInfoData data : result) {
            // Fills in the misa-derived fields on the worker thread, before the UI thread sees the
            // list through asyncExec.
            parseMisaDetails(data);
        }
        
        return result;
    }
    
    /**
     * Extract output for a specific thread from thread-apply-all output
     * 
     * @param output GDB output for all threads
     * @param threadId Thread ID to extract (Hart ID)
     * @return Log output for that thread
     */
    private String extractThreadOutput(String output, int threadId) {
        // Cuts the part of a thread-apply-all output that belongs to one thread. Null or empty
        // input gives an empty string.
        if (output == null || output.isEmpty()) {
            return "";
        }
        
        // Pattern to match "Thread X (Thread X ...):" marker
        java.util.regex.Pattern threadPattern = java.util.regex.Pattern.compile(
            "Thread\\s+" + threadId + "\\s+\\(Thread\\s+" + threadId + ".*\\):");
        // The first form matches a header like "Thread 1 (Thread 1.1 (hart 0)):". The greedy ".*"
        // runs to the last "):" on that line, because "." does not cross line breaks.
        java.util.regex.Matcher matcher = threadPattern.matcher(output);
        
        // The section starts just after the header and ends at the next "Thread <n> (" or at the
        // end of the output. Example: "Thread 1 (Thread 1.1 ...):\nA\nThread 2 (...):\nB" with
        // threadId 1 gives "A".
        if (matcher.find()) {
            // Found the start of this thread's output
            int start = matcher.end();
            
            // Find the next thread marker or end of output
            java.util.regex.Pattern nextThreadPattern = java.util.regex.Pattern.compile(
                "Thread\\s+\\d+\\s+\\(");
            java.util.regex.Matcher nextMatcher = nextThreadPattern.matcher(output);
            // The region begins after this thread's header, so the header itself cannot be taken
            // as the next thread's marker.
            nextMatcher.region(start, output.length());
            
            int end = output.length();
            if (nextMatcher.find()) {
                end = nextMatcher.start();
            }
            
            String threadOutput = output.substring(start, end).trim();
            
            // Remove the end marker if present
            threadOutput = threadOutput.replace("-----End of Nuclei CPU INFO-----", "").trim();
            
            // The banner end-marker line is removed so that it does not appear in the detail
            // panel.
            return threadOutput;
        }
        
        // Fallback: try simpler pattern "Thread X (...):"
        threadPattern = java.util.regex.Pattern.compile("Thread\\s+" + threadId + "\\s+\\([^\\)]*\\):");
        // The second form matches headers like "Thread 2 (hart 1):", where the parentheses hold no
        // nested "Thread" text.
        matcher = threadPattern.matcher(output);
        
        // If neither form matches, the whole trimmed output is returned, which covers single-hart
        // output that has no thread headers.
        if (matcher.find()) {
            int start = matcher.end();
            // Find next thread
            java.util.regex.Pattern nextThreadPattern = java.util.regex.Pattern.compile(
                "Thread\\s+\\d+\\s+\\(");
            java.util.regex.Matcher nextMatcher = nextThreadPattern.matcher(output);
            nextMatcher.region(start, output.length());
            
            int end = output.length();
            if (nextMatcher.find()) {
                end = nextMatcher.start();
            }
            
            String threadOutput = output.substring(start, end).trim();
            threadOutput = threadOutput.replace("-----End of Nuclei CPU INFO-----", "").trim();
            return threadOutput;
        }
        
        // If no thread marker found, return the whole output (single-core or already filtered)
        return output.trim();
    }

    /**
     * Strip the "Nuclei CPU Detected ..." lines from the raw output.
     */
    private static String stripNucleiDetectedLine(String text) {
        // Null and empty input are returned unchanged rather than turned into "".
        if (text == null || text.isEmpty()) return text;
        StringBuilder out = new StringBuilder();
        // The split limit of -1 keeps trailing empty pieces, so blank lines inside the text
        // survive. Only lines containing the detection phrase are dropped, and the result is
        // trimmed.
        for (String line : text.split("\n", -1)) {
            if (!line.contains("Nuclei CPU Detected")) {
                out.append(line).append("\n");
            }
        }
        return out.toString().trim();
    }

    /**
     * Normalize MARCHID / MIMPID hex values to 0x-prefixed form so a bare
     * "MARCHID: 4000000f" renders as "MARCHID: 0x4000000f" in the raw output.
     * Only touches these two keys; other hex values left untouched.
     */
    private static String normalizeCsrHex(String text) {
        if (text == null) return text;
        // The match is case-insensitive, and the key keeps its original case while the separator
        // becomes ": ". A value that already has a prefix, such as "MARCHID: 0x12", does not
        // match, because the word boundary after the "0" fails before the "x", so it is left as it
        // is.
        return text.replaceAll("(?i)\\b(MARCHID|MIMPID)\\s*:\\s*([0-9a-fA-F]+)\\b", "$1: 0x$2");
    }
    
    /**
     * Like refreshCpuInfo, this checks connection and suspension on the UI thread before starting
     * a worker.
     */
    private void analyzeFault() {
        if (getDebugger() == null || getContextManager().getActiveSession() == null) {
            faultStatusLabel.setText("Error: CPU not connected");
            return;
        }
        
        if (!targetSuspended()) {
            faultStatusLabel.setText("Error: CPU is running, please suspend first");
            return;
        }
        
        faultStatusLabel.setText("Analyzing fault...");
        // The button stays disabled until updateButtonStates runs from the worker's completion
        // callback.
        analyzeFaultButton.setEnabled(false);
        // The hart tabs are replaced by an "Analyzing..." message at once, which also clears
        // hartTreeViewers until the new tabs are built.
        showFaultDetailMessage("Analyzing...");
        
        // Run in background thread
        Thread worker = new Thread(() -> {
            try {
                List<CpuFaultData> result = performFaultAnalysis();
                
                Display.getDefault().asyncExec(() -> {
                    if (faultStatusLabel.isDisposed()) return;
                    // Order matters here. The list is filled first, then the tabs are rebuilt from
                    // it, then the first hart is shown, which starts its lazy register load.
                    faultDataList.clear();
                    faultDataList.addAll(result);
                    rebuildHartTabs();
                    if (!faultDataList.isEmpty()) {
                        updateFaultDetailPanel(faultDataList.get(0));
                    }
                    // The count covers every hart tab, including a single placeholder hart 0
                    // returned when services were missing.
                    faultStatusLabel.setText("Analysis complete - " + faultDataList.size() + " hart(s)");
                    updateButtonStates();
                });
            } catch (Exception e) {
                // On failure, faultDataList keeps its earlier contents and the tabs show only the
                // error message.
                Logging.logError("Error analyzing fault", e, "");
                Display.getDefault().asyncExec(() -> {
                    if (faultStatusLabel.isDisposed()) return;
                    showFaultDetailMessage("Error: " + e.getMessage());
                    faultStatusLabel.setText("Analysis failed");
                    updateButtonStates();
                });
            }
        }, "Fault Analyzer");
        worker.start();
    }
    
    private List<CpuFaultData> performFaultAnalysis() {
        // Runs on the worker thread and only finds the harts: no registers are read here. If the
        // debugger, services tracker, session or GDB services are missing, the result is one bare
        // hart-0 entry, so the tab area still shows a hart.
        DebugContextManager.Debugger debugger = getDebugger();
        if (debugger == null) {
            // Return error data
            CpuFaultData errorData = new CpuFaultData();
            errorData.setHartId(0);
            List<CpuFaultData> errorList = new ArrayList<>();
            errorList.add(errorData);
            return errorList;
        }

        DsfServicesTracker servicesTracker = getContextManager().getServicesTracker();
        if (servicesTracker == null) {
            CpuFaultData errorData = new CpuFaultData();
            errorData.setHartId(0);
            List<CpuFaultData> errorList = new ArrayList<>();
            errorList.add(errorData);
            return errorList;
        }

        DsfSession session = getContextManager().getActiveSession();
        IMICommandControl commandControl = servicesTracker.getService(IMICommandControl.class);
        IExpressions expressionService = servicesTracker.getService(IExpressions.class);

        if (session == null || commandControl == null || expressionService == null) {
            CpuFaultData errorData = new CpuFaultData();
            errorData.setHartId(0);
            List<CpuFaultData> errorList = new ArrayList<>();
            errorList.add(errorData);
            return errorList;
        }

        CpuInfoGdbCommand gdbCommand = new CpuInfoGdbCommand(session, commandControl, expressionService);
        IDebugProbeAdapter probeAdapter = ProbeAdapterFactory.create(
            getContextManager().getActiveLaunchConfiguration(), gdbCommand);
        lastProbeName = probeAdapter.getProbeName();

        // Detect harts using probe adapter
        List<Integer> hartIds = probeAdapter.detectHarts(gdbCommand);
        // A multi-core flag makes every later register, PC and line query go through "thread apply
        // <id>" for that hart. With a single hart, the commands run against the current thread.
        boolean isMultiCore = (hartIds.size() > 1);

        // Create fault data for each hart
        List<CpuFaultData> allFaultData = new ArrayList<>();
        for (Integer hartId : hartIds) {
            CpuFaultData faultData = new CpuFaultData();
            faultData.setHartId(hartId);
            faultData.setMultiCore(isMultiCore);
            faultData.setDetailsLoaded(false);
            allFaultData.add(faultData);
        }

        return allFaultData;
    }

    /**
     * Compute trap info from MTVEC / MCAUSE, or from the S-mode registers
     * when the trap was delegated to S-mode.
     */
    private void parseTrapInfo(CpuFaultData faultData, CpuInfoParser.MisaInfo misaInfo) {
        // The current privilege mode is decoded from the priv value read with the M-mode batch.
        faultData.setCurrentMode(CpuInfoParser.parsePrivMode(faultData.getPriv()));

        // Parse M-mode trap vector
        CpuInfoParser.TrapModeInfo mTrapMode =
            CpuInfoParser.parseTrapVector(faultData.getMtvec(), misaInfo.is32Bit);
        // mtvec is decoded first because its CLIC flag changes how mcause is interpreted and how
        // delegation is tested.
        boolean clic = mTrapMode.isClic;

        // The M-mode cause is decoded even when S-mode is absent, because the M-mode branch below
        // uses it.
        CpuInfoParser.CauseInfo causeInfo =
            CpuInfoParser.parseCause(faultData.getMcause(), misaInfo.is32Bit, clic);

        // Check delegation
        boolean delegatedToS = false;
        // Delegation is tested only when misa reports S-mode. Without it, delegatedToS stays false
        // and the M-mode view is always used.
        if (misaInfo.s) {
            delegatedToS = CpuInfoParser.isDelegated(
                faultData.getMcause(), faultData.getMedeleg(),
                causeInfo.isInterrupt, misaInfo.is32Bit, clic);
        }
        faultData.setDelegated(delegatedToS);

        // A delegated trap with scause still 0 falls back to the M-mode registers, so the trap
        // view never shows an empty S-mode cause.
        if (delegatedToS && misaInfo.s && faultData.getScause() != 0) {
            // Exception handled in S-mode
            CpuInfoParser.CauseInfo scauseInfo =
                CpuInfoParser.parseCause(faultData.getScause(), misaInfo.is32Bit, clic);
            faultData.setInterrupt(scauseInfo.isInterrupt);
            faultData.setExceptionCode(scauseInfo.code);
            faultData.setExceptionType(scauseInfo.description);
            faultData.setTrapVector(faultData.getStvec());
            faultData.setTrapEpc(faultData.getSepc());
            faultData.setTrapTval(faultData.getStval());
            CpuInfoParser.TrapModeInfo trapMode =
                CpuInfoParser.parseTrapVector(faultData.getStvec(), misaInfo.is32Bit);
            // The trap mode text is the mode name followed by the base in hex; a base of
            // 0x80000100 gives "<mode> (base=0x80000100)".
            faultData.setTrapMode(trapMode.modeName + " (base=0x"
                + Long.toHexString(trapMode.base) + ")");
        } else {
            // Exception handled in M-mode
            faultData.setInterrupt(causeInfo.isInterrupt);
            faultData.setExceptionCode(causeInfo.code);
            faultData.setExceptionType(causeInfo.description);
            faultData.setTrapVector(faultData.getMtvec());
            faultData.setTrapEpc(faultData.getMepc());
            faultData.setTrapTval(faultData.getMtval());
            faultData.setTrapMode(mTrapMode.modeName + " (base=0x"
                + Long.toHexString(mTrapMode.base) + ")");
        }

    }
    
    /**
     * Parse a hex or decimal value string to long
     */
    private long parseValue(String valStr) throws NumberFormatException {
        // Trims the text, then parses hex after "0x" or "0X", otherwise decimal, both as unsigned
        // 64-bit values. "0xFFFFFFFFFFFFFFFF" gives -1L. "-1" or "abc" throw
        // NumberFormatException, which every caller catches.
        valStr = valStr.trim();
        // Only a lowercase or uppercase 0x prefix selects hex, so bare hex text like "1f" fails to
        // parse as decimal.
        if (valStr.startsWith("0x") || valStr.startsWith("0X")) {
            return Long.parseUnsignedLong(valStr.substring(2), 16);
        }
        // Unsigned parsing lets full-width 64-bit register values with the top bit set fit into a
        // long.
        return Long.parseUnsignedLong(valStr);
    }

    /**
     * Build the structured fault model (categories + entries) for one hart.
     */
    private List<FaultCategory> buildFaultModel(CpuFaultData data, CpuInfoParser.MisaInfo misaInfo) {
        // Runs on the UI thread once the hart's details are loaded. It expects parseTrapInfo to
        // have set the trap fields that the "Trap Analysis" and "Trap Vector" categories read.
        List<FaultCategory> model = new ArrayList<>();
        // Must be set before any addReg call below, because addReg looks up CSRs by this width.
        currentFaultXlen = misaInfo.xlen;

        // General
        FaultCategory general = new FaultCategory("General");
        // "Hart ID" shows the mhartid CSR, while "GDB Thread" shows the id used for the tab and
        // the thread commands; the two can differ.
        general.add("Hart ID", String.valueOf(data.getMhartid()));
        general.add("GDB Thread", String.valueOf(data.getHartId()));
        general.add("Multi-Core", data.isMultiCore() ? "Yes" : "No");
        if (lastProbeName != null) {
            general.add("Debug Probe", lastProbeName);
        }
        // The PC is zero-padded to the hart's width. For example, 0x80001234 prints as
        // "0x80001234" on RV32 and "0x0000000080001234" on RV64, and a symbol adds " <main>".
        String pcText = misaInfo.is32Bit ? String.format("0x%08X", data.getPc())
            : String.format("0x%016X", data.getPc());
        if (data.getPcSymbol() != null && !data.getPcSymbol().isEmpty()) {
            pcText += " <" + data.getPcSymbol() + ">";
        }
        // The PC row becomes a link only when a source file was resolved. Its Details column then
        // shows "file:line", for example "src/main.c:42".
        if (data.getPcSourceFile() != null && !data.getPcSourceFile().isEmpty()) {
            general.addLink("PC", pcText, data.getPcSourceFile() + ":" + data.getPcSourceLine());
        } else {
            general.add("PC", pcText);
        }
        general.add("mvendorid", "0x" + Long.toHexString(data.getMvendorid()));
        general.add("marchid", "0x" + Long.toHexString(data.getMarchid()));
        general.add("mimpid", "0x" + Long.toHexString(data.getMimpid()));
        // M is always listed; the others follow the misa flags, giving for example "M, S, U".
        StringBuilder modes = new StringBuilder("M");
        if (misaInfo.s) modes.append(", S");
        if (misaInfo.h) modes.append(", H");
        if (misaInfo.u) modes.append(", U");
        general.add("Privilege Modes", modes.toString());
        model.add(general);

        // Architecture
        FaultCategory arch = new FaultCategory("Architecture");
        arch.add("XLEN", misaInfo.xlen + "-bit");
        arch.add("ISA", CpuInfoParser.buildExtensionString(misaInfo));
        arch.add("MISA", "0x" + Long.toHexString(data.getMisa()));
        // Prefer explicitly fetched Extension field, fall back to ISA-derived extension
        String extensions;
        // The Extension field read by the monitor command wins. Otherwise the "RV<digits>" prefix
        // is stripped from the built ISA string, so "RV64IMAC" gives "IMAC".
        String extFromCpuinfo = data.getExtension();
        if (extFromCpuinfo != null && !extFromCpuinfo.isEmpty()) {
            extensions = extFromCpuinfo;
        } else {
            String isa = CpuInfoParser.buildExtensionString(misaInfo);
            // replaceFirst removes only the leading width prefix, so the rest of the ISA string
            // stays as it is.
            String ext = isa.replaceFirst("RV\\d+", "");
            if (!ext.isEmpty()) {
                extensions = ext;
            } else {
                // When no letters remain, the supported privilege modes are listed instead, e.g.
                // "S U".
                StringBuilder sb = new StringBuilder();
                if (misaInfo.s) sb.append("S ");
                if (misaInfo.h) sb.append("H ");
                if (misaInfo.u) sb.append("U ");
                extensions = sb.toString().trim();
            }
        }
        arch.add("Extensions", extensions);
        model.add(arch);

        // Current Mode
        FaultCategory mode = new FaultCategory("Current Mode");
        mode.add("Mode", data.getCurrentMode());
        // Sub-Mode is shown only when msubm is nonzero.
        if (data.getMsubm() != 0) {
            mode.add("Sub-Mode", CpuInfoParser.parseMsubm(data.getMsubm()));
        }
        model.add(mode);

        // Trap Analysis
        FaultCategory trap = new FaultCategory("Trap Analysis");
        // A hart whose mcause, scause, trap PC and trap value are all 0 is treated as never having
        // trapped, and gets one status row instead of the details.
        boolean noTrap = data.getMcause() == 0 && data.getScause() == 0
            && data.getTrapEpc() == 0 && data.getTrapTval() == 0;
        if (noTrap) {
            trap.add("Status", "No trap recorded since reset");
        } else {
            trap.add("Type", data.isInterrupt() ? "INTERRUPT" : "EXCEPTION");
            trap.add("Code", String.valueOf(data.getExceptionCode()));
            trap.add("Description", data.getExceptionType());
            trap.add("Exception PC", "0x" + Long.toHexString(data.getTrapEpc()));
            trap.add("Trap Value", "0x" + Long.toHexString(data.getTrapTval()));
            trap.add("Delegated", data.isDelegated() ? "Yes (to S-mode)" : "No (handled in M-mode)");

            // For page-fault exceptions, the trap value is the faulting VA.
            // Offer a shortcut to translate it in the MMU view.
            if (!data.isInterrupt() && data.getTrapTval() != 0) {
                int code = data.getExceptionCode();
                // Codes 12, 13 and 15 are the RISC-V instruction, load and store/AMO page-fault
                // exceptions, where the trap value holds the faulting virtual address.
                if (code == 12 || code == 13 || code == 15) {
                    // Built directly, not through the category helpers, because those cannot set
                    // mmuVa or description. The open listener sends this row to
                    // openMmuTranslation.
                    FaultEntry mmuEntry = new FaultEntry("MMU Translation",
                        "Translate faulting address 0x" + Long.toHexString(data.getTrapTval())
                        + " in MMU View", false, true, null);
                    mmuEntry.mmuVa = data.getTrapTval();
                    mmuEntry.description = "Double-click to translate the faulting VA in the MMU view";
                    trap.entries.add(mmuEntry);
                }
            }

            // Nuclei-specific mdcause detail
            if (!data.isInterrupt()) {
                // The parser returns null when it has no detail for this code and mdcause, and
                // then the row is left out.
                String mdDetail = CpuInfoParser.parseMdCauseDetail(data.getExceptionCode(), data.getMdcause());
                if (mdDetail != null) {
                    trap.add("Cause Detail", "mdcause=" + data.getMdcause() + " (" + mdDetail + ")");
                }
            }

            // Interrupt levels from mintstatus
            if (data.getMintstatus() != 0) {
                trap.add("Interrupt Levels", CpuInfoParser.parseMintstatus(data.getMintstatus()));
            }
        }
        model.add(trap);

        // Trap Vector (Nuclei: direct / vectored / ECLIC) - always shown
        FaultCategory vector = new FaultCategory("Trap Vector");
        // The mode comes from the two low bits. For example, 0x80000003 is mode 3, so six low bits
        // are cleared, giving base 0x80000000; 0x80000101 is mode 1, with base 0x80000100.
        long mtvec = data.getMtvec();
        // Only modes 0, 1 and 3 are named; mode 2 falls through to the "Reserved" branch below.
        int mtvecMode = (int) (mtvec & 0x3L);
        // Mode 3 clears six low bits (64-byte-aligned base); every other mode clears only the two
        // mode bits.
        long mtvecBase = (mtvecMode == 3) ? (mtvec & ~0x3FL) : (mtvec & ~0x3L);
        if (mtvecMode == 3) {
            vector.add("Mode", "ECLIC");
            vector.add("Exception Entry (mtvec)", "0x" + Long.toHexString(mtvecBase));
            // The extra entry points in mode 3 are listed only when their registers are nonzero.
            if (data.getMtvt2() != 0) {
                vector.add("Non-vectored Interrupt Entry (mtvt2)", "0x" + Long.toHexString(data.getMtvt2()));
            }
            if (data.getMnvec() != 0) {
                vector.add("NMI Entry (mnvec)", "0x" + Long.toHexString(data.getMnvec()));
            }
        } else if (mtvecMode == 0) {
            vector.add("Mode", "Direct");
            vector.add("Base (mtvec)", "0x" + Long.toHexString(mtvecBase));
        } else if (mtvecMode == 1) {
            vector.add("Mode", "Vectored");
            vector.add("Base (mtvec)", "0x" + Long.toHexString(mtvecBase));
        } else {
            vector.add("Mode", "Reserved (" + mtvecMode + ")");
            vector.add("Base (mtvec)", "0x" + Long.toHexString(mtvecBase));
        }
        model.add(vector);

        // M-mode Registers
        FaultCategory mRegs = new FaultCategory("M-mode Registers");
        addReg(mRegs, "mepc", data.getMepc());
        addReg(mRegs, "mcause", data.getMcause());
        addReg(mRegs, "mtval", data.getMtval());
        addReg(mRegs, "mtvec", data.getMtvec());
        addReg(mRegs, "mstatus", data.getMstatus());
        // mstatush exists only on RV32, where it holds the upper half of mstatus; on RV64 the row
        // is left out.
        if (misaInfo.is32Bit) {
            addReg(mRegs, "mstatush", data.getMstatush());
        }
        addReg(mRegs, "mdcause", data.getMdcause());
        addReg(mRegs, "msubm", data.getMsubm());
        addReg(mRegs, "priv", data.getPriv());
        addReg(mRegs, "mhartid", data.getMhartid());
        addReg(mRegs, "mcfg_info", data.getMcfgInfo());
        addReg(mRegs, "mcountinhibit", data.getMcountinhibit());
        addReg(mRegs, "mcounteren", data.getMcounteren());
        addReg(mRegs, "medeleg", data.getMedeleg());
        addReg(mRegs, "mideleg", data.getMideleg());
        addReg(mRegs, "mintstatus", data.getMintstatus());
        addReg(mRegs, "mnvec", data.getMnvec());
        addReg(mRegs, "mtvt", data.getMtvt());
        addReg(mRegs, "mtvt2", data.getMtvt2());
        model.add(mRegs);

        // S-mode Registers (if supported)
        if (misaInfo.s) {
            FaultCategory sRegs = new FaultCategory("S-mode Registers");
            addReg(sRegs, "sstatus", data.getSstatus());
            addReg(sRegs, "scause", data.getScause());
            addReg(sRegs, "sepc", data.getSepc());
            addReg(sRegs, "stval", data.getStval());
            addReg(sRegs, "stvec", data.getStvec());
            addReg(sRegs, "sdcause", data.getSdcause());
            addReg(sRegs, "ssubm", data.getSsubm());
            addReg(sRegs, "scounteren", data.getScounteren());
            addReg(sRegs, "sintstatus", data.getSintstatus());
            if (misaInfo.is32Bit) {
                addReg(sRegs, "sstatush", data.getSstatush());
            }
            model.add(sRegs);
        }

        // Delegation summary: raw registers plus the delegated bits 0..15
        if (data.getMedeleg() != 0 || data.getMideleg() != 0) {
            // Built only when medeleg or mideleg is nonzero, and lists the raw values before the
            // per-bit rows.
            FaultCategory deleg = new FaultCategory("Delegation Status");
            deleg.add("medeleg", "0x" + Long.toHexString(data.getMedeleg()));
            deleg.add("mideleg", "0x" + Long.toHexString(data.getMideleg()));
            // Only bits 0..15 are examined. For example, medeleg 0x100 gives "Bit 8: Exception
            // delegated to S-mode"; a bit set in both gives "Exception Interrupt delegated to
            // S-mode".
            for (int i = 0; i < 16; i++) {
                // Shifts each register right by i and tests the lowest bit.
                boolean excDeleg = (data.getMedeleg() >> i & 1L) != 0;
                boolean intDeleg = (data.getMideleg() >> i & 1L) != 0;
                if (excDeleg || intDeleg) {
                    StringBuilder sb = new StringBuilder();
                    if (excDeleg) sb.append("Exception ");
                    if (intDeleg) sb.append("Interrupt ");
                    sb.append("delegated to S-mode");
                    deleg.add("Bit " + i, sb.toString());
                }
            }
            model.add(deleg);
        }

        // Errors
        if (!data.getErrors().isEmpty()) {
            // The category name makes the label provider paint it red, and addError makes each
            // entry red as well.
            FaultCategory errors = new FaultCategory("Read Errors");
            for (Map.Entry<String, String> err : data.getErrors().entrySet()) {
                errors.addError(err.getKey(), err.getValue());
            }
            model.add(errors);
        }

        return model;
    }

    /** Add a register row; registers known to the CSR reference become links. */
    private void addReg(FaultCategory cat, String name, long value) {
        // Always pads to 16 hex digits, whatever the XLEN, so 0x1800 shows as
        // "0x0000000000001800".
        String hexValue = String.format("0x%016X", value);
        // The lookup uses currentFaultXlen, so the same register name can resolve differently on
        // RV32 and RV64 harts.
        CsrDataService.CsrInfo info = CsrDataService.getInstance().lookup(name, currentFaultXlen);
        // A known CSR becomes a blue link whose Details column shows its short description;
        // double-clicking opens the reference view with the register name and this hex text.
        if (info != null) {
            FaultEntry entry = new FaultEntry(name, hexValue, false, true, null);
            entry.description = info.getShortDescription();
            entry.csrName = name;
            cat.entries.add(entry);
        } else {
            cat.add(name, hexValue);
        }
    }

    /** Current XLEN used when building the fault model (set by buildFaultModel). */
    private int currentFaultXlen = 64;

    /**
     * Show the hart's fault model in the TreeViewer.
     */
    private void updateFaultDetailPanel(CpuFaultData data) {
        // Shows one hart in its own tree, loading its registers in the background the first time.
        if (data == null || hartTabFolder == null || hartTabFolder.isDisposed()) return;

        // The tab is found from the position of data in faultDataList. If there is no tree at that
        // position, as when only a message tab exists, the call does nothing.
        int index = faultDataList.indexOf(data);
        // Returns early when the tab at this index was rebuilt away or never created.
        if (index < 0 || index >= hartTreeViewers.size()) return;

        TreeViewer viewer = hartTreeViewers.get(index);
        if (viewer.getTree().isDisposed()) return;

        // Keep the hart tab selection in sync
        if (hartTabFolder.getSelectionIndex() != index) {
            hartTabFolder.setSelection(index);
        }

        if (!data.isDetailsLoaded()) {
            // Set.add returns false when a loader for this hart is already running, so repeated
            // selections start no second thread.
            if (!faultDetailLoading.add(data)) {
                return; // already loading
            }
            // A loading message is shown at once, so the tab is not left empty while GDB is
            // queried.
            FaultCategory loading = new FaultCategory("Status");
            loading.add("Info", "Loading fault details for Hart " + data.getHartId() + "...");
            viewer.setInput(Collections.<Object> singletonList(loading));
            viewer.expandAll();

            // The worker captures viewer. If the tabs are rebuilt while it runs, the isDisposed
            // checks below drop the result rather than touch a dead tree.
            Thread worker = new Thread(() -> {
                try {
                    loadFaultDetailsForHart(data);
                    Display.getDefault().asyncExec(() -> {
                        // The hart is taken out of the loading set on both paths, so a failed or
                        // partial load can be retried by selecting the tab again.
                        faultDetailLoading.remove(data);
                        if (!viewer.getTree().isDisposed()) {
                            // misa is decoded again from the stored value rather than cached, so
                            // buildFaultModel always gets the width and flags for this hart.
                            CpuInfoParser.MisaInfo misaInfo = CpuInfoParser.parseMisa(data.getMisa());
                            viewer.setInput(buildFaultModel(data, misaInfo));
                            viewer.expandAll();
                        }
                    });
                } catch (Exception e) {
                    Display.getDefault().asyncExec(() -> {
                        // The error path shows a single red row that carries the exception
                        // message.
                        faultDetailLoading.remove(data);
                        if (!viewer.getTree().isDisposed()) {
                            FaultCategory err = new FaultCategory("Error");
                            err.addError("Load failed", "Error loading fault details: " + e.getMessage());
                            viewer.setInput(Collections.<Object> singletonList(err));
                            viewer.expandAll();
                        }
                    });
                }
            }, "FaultDetailLoader");
            worker.start();
            return;
        }

        // Already loaded: just populate
        CpuInfoParser.MisaInfo misaInfo = CpuInfoParser.parseMisa(data.getMisa());
        // Once the details are loaded, each selection rebuilds the tree from the stored data
        // without any GDB traffic.
        viewer.setInput(buildFaultModel(data, misaInfo));
        viewer.expandAll();
    }

    /**
     * Lazily load the fault registers and parse trap info for one hart.
     */
    private void loadFaultDetailsForHart(CpuFaultData faultData) {
        // Runs on a worker thread. An early return leaves detailsLoaded false, so the next
        // selection tries again. The steps are: M-mode batch, PC, misa decode, Extension field,
        // mstatush, S-mode registers, then trap decoding.
        DebugContextManager.Debugger debugger = getDebugger();
        if (debugger == null) throw new IllegalStateException("Debug session not available");

        DsfServicesTracker servicesTracker = getContextManager().getServicesTracker();
        if (servicesTracker == null) throw new IllegalStateException("Debug session not available");

        DsfSession session = getContextManager().getActiveSession();
        IMICommandControl commandControl = servicesTracker.getService(IMICommandControl.class);
        IExpressions expressionService = servicesTracker.getService(IExpressions.class);

        if (session == null || commandControl == null || expressionService == null) {
            throw new IllegalStateException("Debug session not available");
        }

        CpuInfoGdbCommand gdbCommand = new CpuInfoGdbCommand(session, commandControl, expressionService);
        int hartId = faultData.getHartId();
        IDebugProbeAdapter probeAdapter = ProbeAdapterFactory.create(
            getContextManager().getActiveLaunchConfiguration(), gdbCommand);

        // Read M-mode registers through the probe adapter
        String[] mRegisters = {
            "priv", "mhartid", "misa", "mcfg_info",
            "mtvec", "mepc", "mcause", "mdcause", "msubm", "mtval",
            "mstatus",
            "mcountinhibit", "mcounteren", "medeleg", "mideleg",
            "mtvt", "mtvt2", "mintstatus", "mnvec", "mvendorid", "marchid", "mimpid"
        };
        // Only successful reads are stored here; every failed read becomes an error entry on the
        // fault data.
        Map<String, String> regValues = new HashMap<>();
        for (String reg : mRegisters) {
            // Each register is read separately through the adapter, passing the hart id and the
            // multi-core flag so the adapter can aim the read at the right hart.
            String value = probeAdapter.readRegister(gdbCommand, hartId, faultData.isMultiCore(), reg);
            if (value != null) {
                regValues.put(reg, value);
            } else {
                faultData.addError(reg, "Register not available");
            }
        }

        // When not a single M-mode register could be read, a general error is recorded and the
        // rest is skipped, because every later step relies on these values.
        if (!regValues.isEmpty()) {
            parseMModeRegistersIntoFaultData(faultData, regValues);
        } else {
            faultData.addError("general", "Failed to read registers");
            return;
        }

        // Read current PC. On multi-core, go through the hart's thread; on
        // single-core, just read the current PC.
        readPcIntoFaultData(gdbCommand, faultData);

        // Parse MISA for mode detection
        CpuInfoParser.MisaInfo misaInfo = CpuInfoParser.parseMisa(faultData.getMisa());
        // misa must be decoded before the RV32-only and S-mode-only reads below, because those
        // reads are chosen from its width and S flag.
        faultData.setIs32Bit(misaInfo.is32Bit);
        faultData.setsModeSupported(misaInfo.s);
        faultData.sethModeSupported(misaInfo.h);
        faultData.setuModeSupported(misaInfo.u);

        // Fetch Extension field via "monitor nuclei cpuinfo".
        // Only applicable for OpenOCD probes.
        if ("OpenOCD".equals(probeAdapter.getProbeName())) {
            // The monitor command is sent only when the adapter reports the OpenOCD probe name.
            String cpuinfoOutput = gdbCommand.executeMonitorCommand("monitor nuclei cpuinfo");
            if (cpuinfoOutput != null && !cpuinfoOutput.isEmpty()) {
                // Matches "Extension:" or "Extensions:" in any case and captures the rest of that
                // line.
                java.util.regex.Pattern extPattern = java.util.regex.Pattern.compile(
                    "Extension[s]?\\s*:\\s*([^\\r\\n]+)", java.util.regex.Pattern.CASE_INSENSITIVE);
                java.util.regex.Matcher extMatcher = extPattern.matcher(cpuinfoOutput);
                if (extMatcher.find()) {
                    // Commas become spaces and runs of whitespace collapse, so "zba,zbb  zbs"
                    // becomes "zba zbb zbs".
                    String ext = extMatcher.group(1).trim()
                        .replace(",", " ")
                        .replaceAll("\\s+", " ")
                        .trim();
                    faultData.setExtension(ext);
                }
            }
        }

        // Read MSTATUSH if RV32
        if (misaInfo.is32Bit) {
            // Read separately from the M-mode batch because it exists only on RV32, which is known
            // only after misa is decoded.
            String mstatushVal = probeAdapter.readRegister(gdbCommand, hartId, faultData.isMultiCore(), "mstatush");
            if (mstatushVal != null) {
                try {
                    faultData.setMstatush(parseValue(mstatushVal));
                } catch (NumberFormatException e) {
                    faultData.addError("mstatush", "Invalid value format");
                }
            } else {
                faultData.addError("mstatush", "Register not available");
            }
        }

        // Read S-mode registers if supported
        if (misaInfo.s) {
            // Read only when misa reports S-mode. A missing or unparseable value becomes an error
            // entry, and that register keeps its earlier value.
            String[] sRegisters = {
                "stvec", "sepc", "scause", "sdcause", "ssubm", "stval", "sstatus", "scounteren", "sintstatus"
            };
            for (String sReg : sRegisters) {
                String valStr = probeAdapter.readRegister(gdbCommand, hartId, faultData.isMultiCore(), sReg);
                if (valStr == null) {
                    faultData.addError(sReg, "Register not available");
                    continue;
                }
                try {
                    long val = parseValue(valStr);
                    // The switch must list every name in sRegisters; a name with no case here is
                    // parsed and then discarded.
                    switch (sReg) {
                        case "stvec": faultData.setStvec(val); break;
                        case "sepc": faultData.setSepc(val); break;
                        case "scause": faultData.setScause(val); break;
                        case "sdcause": faultData.setSdcause(val); break;
                        case "ssubm": faultData.setSsubm(val); break;
                        case "stval": faultData.setStval(val); break;
                        case "sstatus": faultData.setSstatus(val); break;
                        case "scounteren": faultData.setScounteren(val); break;
                        case "sintstatus": faultData.setSintstatus(val); break;
                    }
                } catch (NumberFormatException e) {
                    faultData.addError(sReg, "Invalid value format: " + valStr);
                }
            }

            // Read SSTATUSH if RV32 and S-mode
            if (misaInfo.is32Bit) {
                String sstatushVal = probeAdapter.readRegister(gdbCommand, hartId, faultData.isMultiCore(), "sstatush");
                if (sstatushVal != null) {
                    try {
                        faultData.setSstatush(parseValue(sstatushVal));
                    } catch (NumberFormatException e) {
                        faultData.addError("sstatush", "Invalid value format");
                    }
                } else {
                    faultData.addError("sstatush", "Register not available");
                }
            }
        }

        // Compute trap info
        parseTrapInfo(faultData, misaInfo);
        
        // Set last, so any exception thrown earlier leaves the hart marked as not loaded and the
        // next selection reloads it.
        faultData.setDetailsLoaded(true);
    }

    /**
     * Read the current PC into faultData: value, symbol, source file and line.
     *
     * <p>On multi-core targets the hart's thread is used via
     * {@code thread apply <id> info reg pc}. On single-core targets
     * {@code info reg pc} is read directly.
     *
     * <p>Once the PC value is parsed, {@code info line *<pc>} is queried; if it
     * resolves a location the source file/line are populated. A missing or
     * unparseable PC records an error entry; a missing source location is not
     * itself an error.
     */
    private void readPcIntoFaultData(CpuInfoGdbCommand gdbCommand, CpuFaultData faultData) {
        // Plain GDB CLI commands go through executeMonitorCommand as well; on multi-core targets
        // they are wrapped in "thread apply <id>" so the selected hart's PC is read.
        String cmd = faultData.isMultiCore()
            ? "thread apply " + faultData.getHartId() + " info reg pc"
            : "info reg pc";
        // Null or empty output records an error and stops; no symbol or line lookup is tried.
        String output = gdbCommand.executeMonitorCommand(cmd);
        if (output == null || output.isEmpty()) {
            faultData.addError("pc", "Register not available");
            return;
        }

        // Parse PC value: "pc    0x80001234" (values use 0x prefix)
        java.util.regex.Pattern valPattern =
            java.util.regex.Pattern.compile("pc\\s+(0x[0-9a-fA-F]+)");
        java.util.regex.Matcher valMatcher = valPattern.matcher(output);
        // The first "pc" followed by whitespace and a 0x value is taken. For "pc  0x80001234
        // 0x80001234 <main+8>" the PC is 0x80001234.
        if (valMatcher.find()) {
            try {
                // The "0x" prefix is dropped, and the rest is parsed as unsigned hex so 64-bit
                // addresses with the top bit set still fit.
                faultData.setPc(Long.parseUnsignedLong(valMatcher.group(1).substring(2), 16));
            } catch (NumberFormatException e) {
                faultData.addError("pc", "Invalid value format: " + valMatcher.group(1));
                return;
            }
        } else {
            faultData.addError("pc", "Register not available");
            return;
        }

        // Symbol from "<name>" in the same output
        java.util.regex.Pattern symPattern = java.util.regex.Pattern.compile("<([^>]+)>");
        // The first "<...>" anywhere in the output becomes the symbol, so the example above gives
        // "main+8".
        java.util.regex.Matcher symMatcher = symPattern.matcher(output);
        if (symMatcher.find()) {
            faultData.setPcSymbol(symMatcher.group(1));
        }

        // Source line resolution via 'info line *<pc>', run on the hart's
        // thread on multi-core targets. When no location is resolved the
        // symbol populated above remains the only location info.
        String lineCmd = faultData.isMultiCore()
            ? "thread apply " + faultData.getHartId() + " info line *0x" + Long.toHexString(faultData.getPc())
            : "info line *0x" + Long.toHexString(faultData.getPc());
        // For PC 0x80001234 this sends "info line *0x80001234", or "thread apply 2 info line
        // *0x80001234" for hart 2 on a multi-core target.
        String lineOutput = gdbCommand.executeMonitorCommand(lineCmd);
        if (lineOutput != null && !lineOutput.isEmpty()) {
            // Escaped quotes and newline sequences are turned back into real characters first, so
            // the quoted file name can match the pattern.
            String cleaned = lineOutput.replace("\\\"", "\"").replace("\\n", "\n");
            java.util.regex.Pattern linePattern =
                java.util.regex.Pattern.compile("Line\\s+(\\d+)\\s+of\\s+\"([^\"]+)\"");
            java.util.regex.Matcher lineMatcher = linePattern.matcher(cleaned);
            if (lineMatcher.find()) {
                try {
                    // The line is set before the file. If parsing it throws, for example on a
                    // number too large for an int, neither field is set.
                    faultData.setPcSourceLine(Integer.parseInt(lineMatcher.group(1)));
                    faultData.setPcSourceFile(lineMatcher.group(2));
                } catch (NumberFormatException e) {
                    // skip unparseable line
                }
            }
        }
    }

    /**
     * Parse the batch-read M-mode CSR values into the fault data object.
     * Values are parsed with parseValue() (hex with 0x prefix or decimal).
     */
    private void parseMModeRegistersIntoFaultData(CpuFaultData faultData, Map<String, String> regValues) {
        // Only non-null values are put in the map by loadFaultDetailsForHart. Each key is handled
        // on its own, so the HashMap iteration order does not matter.
        for (String reg : regValues.keySet()) {
            String valStr = regValues.get(reg);
            if (valStr == null) {
                faultData.addError(reg, "Register not available");
                continue;
            }
            try {
                long val = parseValue(valStr);
                // Every parsed value is also stored by name through addRegister, including names
                // the switch below does not handle.
                faultData.addRegister(reg, val);
                // The names here must match the mRegisters array in loadFaultDetailsForHart; an
                // unmatched name only reaches addRegister.
                switch (reg) {
                    case "priv": faultData.setPriv(val); break;
                    case "mepc": faultData.setMepc(val); break;
                    case "mcause": faultData.setMcause(val); break;
                    case "mtval": faultData.setMtval(val); break;
                    case "mstatus": faultData.setMstatus(val); break;
                    case "mtvec": faultData.setMtvec(val); break;
                    case "misa": faultData.setMisa(val); break;
                    case "mhartid": faultData.setMhartid(val); break;
                    case "mcfg_info": faultData.setMcfgInfo(val); break;
                    case "mdcause": faultData.setMdcause(val); break;
                    case "msubm": faultData.setMsubm(val); break;
                    case "mvendorid": faultData.setMvendorid(val); break;
                    case "marchid": faultData.setMarchid(val); break;
                    case "mimpid": faultData.setMimpid(val); break;
                    case "mcountinhibit": faultData.setMcountinhibit(val); break;
                    case "mcounteren": faultData.setMcounteren(val); break;
                    case "medeleg": faultData.setMedeleg(val); break;
                    case "mideleg": faultData.setMideleg(val); break;
                    case "mintstatus": faultData.setMintstatus(val); break;
                    case "mnvec": faultData.setMnvec(val); break;
                    case "mtvt": faultData.setMtvt(val); break;
                    case "mtvt2": faultData.setMtvt2(val); break;
                }
            } catch (NumberFormatException e) {
                faultData.addError(reg, "Invalid value format: " + valStr);
            }
        }
    }
    
    /**
     * Focus goes to the outer tab folder when the view is activated; before createPartControl has
     * run the folder is null and nothing happens.
     */
    @Override
    public void setFocus() {
        if (tabFolder != null) {
            tabFolder.setFocus();
        }
    }
    
    @Override
    public void dispose() {
        // Dispose fonts
        if (boldFont != null && !boldFont.isDisposed()) {
            // The two fonts were created by this view, so they are released here; SWT fonts are
            // not freed with their widgets.
            boldFont.dispose();
        }
        if (monoFont != null && !monoFont.isDisposed()) {
            monoFont.dispose();
        }
        
        // The base class's dispose runs last, after this view's fonts are released.
        super.dispose();
    }
    
    /**
     * Parse MISA string to populate individual fields
     * Example: "RV64IMAF" -> MisaXlen=64, MisaA=true, MisaI=true, MisaM=true, MisaF=true
     */
    private void parseMisaDetails(CpuInfoData data) {
        // Without an ISA string nothing is parsed, even when rawInfo holds a misa value.
        String isaStr = data.getIsa();
        if (isaStr == null || isaStr.isEmpty()) {
            Logging.logInfo("parseMisaDetails: ISA string is null or empty", "CpuInfoView");
            return;
        }
        
        Logging.logInfo("parseMisaDetails: ISA string = " + isaStr, "CpuInfoView");
        
        // Try to parse from MISA register value if available
        // First check if we have the raw MISA register value stored
        Map<String, String> rawInfo = data.getRawInfo();
        // A raw "misa" entry, when present, is preferred over the ISA string, because it carries
        // the exact bit value.
        String misaHex = rawInfo.get("misa");
        
        Logging.logInfo("parseMisaDetails: misa from rawInfo = " + misaHex, "CpuInfoView");
        
        // An empty string counts as absent, and parsing falls through to the ISA string.
        if (misaHex != null && !misaHex.isEmpty()) {
            try {
                // Only a lowercase "0x" and spaces are removed before hex parsing, so "0x 1234"
                // becomes "1234". A "0X" prefix throws and falls back to the ISA string.
                long misaValue = Long.parseUnsignedLong(misaHex.replace("0x", "").replace(" ", ""), 16);
                CpuInfoParser.MisaInfo misaInfo = CpuInfoParser.parseMisa(misaValue);
                
                // Set all fields from MISA
                data.setMisaRawValue(misaValue);
                // Width, extension string and every letter flag come from the one decoded
                // MisaInfo, so they always agree with each other.
                data.setMisaXlen(misaInfo.xlen);
                data.setMisaExtensions(CpuInfoParser.buildExtensionString(misaInfo));
                data.setMisaA(misaInfo.a);
                data.setMisaB(misaInfo.b);
                data.setMisaC(misaInfo.c);
                data.setMisaD(misaInfo.d);
                data.setMisaE(misaInfo.e);
                data.setMisaF(misaInfo.f);
                data.setMisaG(misaInfo.g);
                data.setMisaH(misaInfo.h);
                data.setMisaI(misaInfo.i);
                data.setMisaJ(misaInfo.j);
                data.setMisaK(misaInfo.k);
                data.setMisaL(misaInfo.l);
                data.setMisaM(misaInfo.m);
                data.setMisaN(misaInfo.n);
                data.setMisaO(misaInfo.o);
                data.setMisaP(misaInfo.p);
                data.setMisaQ(misaInfo.q);
                data.setMisaR(misaInfo.r);
                data.setMisaS(misaInfo.s);
                data.setMisaT(misaInfo.t);
                data.setMisaU(misaInfo.u);
                data.setMisaV(misaInfo.v);
                data.setMisaW(misaInfo.w);
                data.setMisaX(misaInfo.x);
                data.setMisaY(misaInfo.y);
                data.setMisaZ(misaInfo.z);
                // Returning here skips the ISA-string path, so the letter flags come only from the
                // register value.
                return;
            } catch (NumberFormatException e) {
                // Unparseable misa value: parse from ISA string instead
                extractMisaFromIsaString(data, isaStr);
                return;
            }
        }
        
        // Parse from ISA string directly
        Logging.logInfo("parseMisaDetails: Using extractMisaFromIsaString", "CpuInfoView");
        // Used when rawInfo has no misa entry at all.
        extractMisaFromIsaString(data, isaStr);
    }
    
    /**
     * Extract MISA fields from ISA string
     */
    private void extractMisaFromIsaString(CpuInfoData data, String isaStr) {
        // Store the ISA string as extensions
        data.setMisaExtensions(isaStr);
        
        // Determine XLEN from ISA string (e.g., "RV64IMAF" -> 64)
        if (isaStr.startsWith("RV32")) {
            // The width comes from a case-sensitive prefix test; an ISA string with any other
            // prefix leaves the width unset, and the panel then shows no MXL row.
            data.setMisaXlen(32);
        } else if (isaStr.startsWith("RV64")) {
            data.setMisaXlen(64);
        } else if (isaStr.startsWith("RV128")) {
            data.setMisaXlen(128);
        }
        
        // Parse extensions
        String extensions = isaStr.replaceAll("RV\\d+", ""); // Remove XLEN prefix
        data.setMisaA(extensions.contains("A"));
        data.setMisaB(extensions.contains("B"));
        data.setMisaC(extensions.contains("C"));
        data.setMisaD(extensions.contains("D"));
        data.setMisaE(extensions.contains("E"));
        data.setMisaF(extensions.contains("F"));
        data.setMisaG(extensions.contains("G"));
        data.setMisaH(extensions.contains("H"));
        data.setMisaI(extensions.contains("I"));
        data.setMisaJ(extensions.contains("J"));
        data.setMisaK(extensions.contains("K"));
        data.setMisaL(extensions.contains("L"));
        data.setMisaM(extensions.contains("M"));
        data.setMisaN(extensions.contains("N"));
        data.setMisaO(extensions.contains("O"));
        data.setMisaP(extensions.contains("P"));
        data.setMisaQ(extensions.contains("Q"));
        data.setMisaR(extensions.contains("R"));
        data.setMisaS(extensions.contains("S"));
        data.setMisaT(extensions.contains("T"));
        data.setMisaU(extensions.contains("U"));
        data.setMisaV(extensions.contains("V"));
        data.setMisaW(extensions.contains("W"));
        data.setMisaX(extensions.contains("X"));
        data.setMisaY(extensions.contains("Y"));
        data.setMisaZ(extensions.contains("Z"));
    }
    
    /**
     * Update the CPU info panel for the selected hart: the raw cpuinfo output
     * for that hart plus the structured fields.
     */
    private void updateIsaDetailPanel(CpuInfoData data) {
        // Builds the whole detail text in one pass: the raw hart output, the identity fields, ISA,
        // parsed extensions, the letter list, the rawInfo pairs with decoded config, then a note
        // when no banner was found.
        if (data == null || isaDetailText == null || isaDetailText.isDisposed()) return;

        StringBuilder sb = new StringBuilder();

        // Raw output for the selected hart
        if (data.getRawOutput() != null && !data.getRawOutput().isEmpty()) {
            // Only the raw text is cleaned up here; the stored CpuInfoData keeps its original
            // string.
            String rawOutput = data.getRawOutput();
            
            // Clean up any escape sequences if still present
            rawOutput = rawOutput.replace("~\"", "").replace("@\"", "");
            // Escaped "\r\n" sequences are turned into newlines before single "\n" ones, so "\r\n"
            // does not leave a stray "\r" behind.
            rawOutput = rawOutput.replace("\\r\\n", "\n").replace("\\n", "\n");
            // Real CR/LF and lone CR line ends are then turned into LF, so the thread-splitting
            // regexes see plain lines.
            rawOutput = rawOutput.replace("\r\n", "\n").replace("\r", "\n");
            // Every remaining double quote is removed, including quotes inside the text.
            rawOutput = rawOutput.replace("\"", "").trim();
            
            // Extract output for the selected hart only (multi-core support)
            int selectedHartId = data.getHartId();
            // Keeps only this hart's section. Output with no thread headers is used whole.
            String filteredOutput = extractThreadOutput(rawOutput, selectedHartId);
            filteredOutput = stripNucleiDetectedLine(filteredOutput);
            // Normalisation runs last, after the thread split and line removal, so it only touches
            // the text that is shown.
            filteredOutput = normalizeCsrHex(filteredOutput);

            // The raw section and its header are left out when nothing remains after filtering.
            if (!filteredOutput.isEmpty()) {
                sb.append("=== Raw output: monitor nuclei cpuinfo (hart ").append(selectedHartId).append(") ===\n");
                sb.append(filteredOutput).append("\n");
            }
        }

        // Structured field summary
        sb.append("Name : ").append("CPU").append("\n");
        // Each identity row is added only when its field is non-null, so a partial fetch shows
        // only what was read.
        if (data.getMhartid() != null) sb.append(String.format("MHARTID  : %s\n", data.getMhartid()));
        if (data.getMarchid() != null) sb.append(String.format("MARCHID  : %s\n", data.getMarchid()));
        if (data.getMimpid() != null) sb.append(String.format("MIMPID   : %s\n", data.getMimpid()));
        if (data.getVersion() != null) sb.append(String.format("Version  : %s\n", data.getVersion()));
        // The width row appears only once parseMisaDetails or the ISA-string fallback has set a
        // positive width.
        if (data.getMisaXlen() > 0) sb.append(String.format("MXL      : RV%d\n", data.getMisaXlen()));
        // Raw misa value shown after MXL
        if (data.getMisaRawValue() != 0) {
            // On RV32 the raw value is masked to its low 32 bits and printed as 8 hex digits;
            // otherwise all 16 digits are printed.
            if (data.getMisaXlen() == 32) {
                sb.append(String.format("Raw      : 0x%08X\n", data.getMisaRawValue() & 0xFFFFFFFFL));
            } else {
                sb.append(String.format("Raw      : 0x%016X\n", data.getMisaRawValue()));
            }
        }

        // ISA Info
        String isaStr = data.getIsa();
        if (isaStr != null && !isaStr.isEmpty()) {
            // The same unescaping as the raw output, so an ISA string with literal "\n" sequences
            // prints on separate lines.
            isaStr = isaStr.replace("\\r\\n", "\n").replace("\\r", "\n").replace("\\n", "\n");
            isaStr = isaStr.replace("\"", "").trim();
            sb.append("\n=== ISA Info ===\n");
            sb.append(isaStr).append("\n");
        }

        // Parsed extensions
        if (data.getMisaExtensions() != null) {
            // Shown whenever an extension string was set, whether it came from misa or from the
            // ISA string.
            sb.append("\n=== Parsed Extensions ===\n");
            String extStr = data.getMisaExtensions()
                .replace("\\r\\n", "\n").replace("\\r", "\n").replace("\\n", "\n");
            extStr = extStr.replace("\"", "").trim();
            sb.append(String.format("ISA      : %s\n", extStr));
        }

        // Extension list (computed from misa register/ISA string)
        sb.append("\nExtensions:\n");
        // The names and the flag array below are parallel and must stay in the same A-to-Z order;
        // only letters whose flag is true are printed.
        String[] extNames = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        // The array is filled in the same A-to-Z order as extNames, so position i always pairs a
        // letter with its own flag.
        boolean[] extValues = {
            data.isMisaA(), data.isMisaB(), data.isMisaC(), data.isMisaD(), data.isMisaE(),
            data.isMisaF(), data.isMisaG(), data.isMisaH(), data.isMisaI(), data.isMisaJ(),
            data.isMisaK(), data.isMisaL(), data.isMisaM(), data.isMisaN(), data.isMisaO(),
            data.isMisaP(), data.isMisaQ(), data.isMisaR(), data.isMisaS(), data.isMisaT(),
            data.isMisaU(), data.isMisaV(), data.isMisaW(), data.isMisaX(), data.isMisaY(),
            data.isMisaZ()
        };
        for (int i = 0; i < extNames.length; i++) {
            if (extValues[i]) {
                sb.append(String.format("  %s : Present\n", extNames[i]));
            }
        }

        // Raw info key/values and decoded config registers
        Map<String, String> rawInfo = data.getRawInfo();
        // Lists every rawInfo pair not already shown, padding each key to 20 characters, then
        // decodes the three config registers.
        if (rawInfo != null && !rawInfo.isEmpty()) {
            sb.append("\n=== RISC-V Info ===\n");
            for (Map.Entry<String, String> entry : rawInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Skip ISA-related entries already shown above
                if (key.equals("ISA") || key.equals("misa")) {
                    // ISA and misa are skipped because the sections above already show them.
                    continue;
                }
                value = value.replace("\\r\\n", "\n").replace("\\r", "\n").replace("\\n", "\n");
                value = value.replace("\"", "").trim();
                // The "%-20s" pads each key to 20 characters so the values line up in a column.
                sb.append(String.format("%-20s : %s\n", key, value));
            }

            // The "Parsed Config" heading is added only when at least one of the three registers
            // was present and parsed.
            StringBuilder parsed = new StringBuilder();
            appendParsedConfig(parsed, rawInfo, "mcfg_info", "Core Features");
            appendParsedConfig(parsed, rawInfo, "micfg_info", "ILM / I-Cache");
            appendParsedConfig(parsed, rawInfo, "mdcfg_info", "DLM / D-Cache");
            if (parsed.length() > 0) {
                sb.append("\n=== Parsed Config ===\n").append(parsed);
            }
        }

        // Note when the detailed Nuclei cpuinfo banner was not obtained: ISA shown is limited.
        if (!hasDetailedCpuInfoBanner(data)) {
            // The note is added whenever the raw output lacks the banner title, including when
            // there is no raw output at all.
            sb.append("\n=== Note ===\n");
            sb.append("The detailed Nuclei CPU configuration banner ("
                + "-----Nuclei RISC-V CPU Configuration Information-----"
                + ") was not retrieved from the target. The ISA / extensions shown above may be incomplete: "
                + "only the standard single-letter extensions reported by OpenOCD's connect-time detection are available. "
                + "This usually indicates the connected OpenOCD does not emit the full Nuclei cpuinfo banner for this core. "
                + "Use a Nuclei OpenOCD build that prints the banner (e.g. upgrade Nuclei OpenOCD or use the board's "
                + "recommended OpenOCD) to obtain the full ISA.\n");
        }

        isaDetailText.setText(sb.toString());
    }

    private static boolean hasDetailedCpuInfoBanner(CpuInfoData data) {
        // A plain substring test on the stored raw output; a null output counts as having no
        // banner.
        String raw = data.getRawOutput();
        return raw != null && raw.contains("Nuclei RISC-V CPU Configuration Information");
    }
    
    private void appendParsedConfig(StringBuilder sb, Map<String, String> rawInfo, String key, String label) {
        // A key missing from rawInfo adds nothing.
        String value = rawInfo.get(key);
        if (value == null) {
            return;
        }
        // Quotes are stripped and the text trimmed before parsing, so "\"0x1F\"" is read as 0x1F.
        value = value.replace("\"", "").trim();
        try {
            // Hex after "0x" or "0X", otherwise unsigned decimal; "0x1F" and "31" both give 31.
            long v = (value.startsWith("0x") || value.startsWith("0X"))
                ? Long.parseUnsignedLong(value.substring(2), 16)
                : Long.parseUnsignedLong(value);
            String decoded;
            // Only the three config keys have decoders; any other key returns without output.
            switch (key) {
                case "mcfg_info":
                    decoded = CpuInfoParser.parseMCfgInfo(v);
                    break;
                case "micfg_info":
                    decoded = CpuInfoParser.parseMICfgInfo(v);
                    break;
                case "mdcfg_info":
                    decoded = CpuInfoParser.parseMDCfgInfo(v);
                    break;
                default:
                    return;
            }
            // One aligned line per decoded register, labelled with the caller's text rather than
            // the register name. Unparseable values are skipped without a line.
            sb.append(String.format("%-20s : %s\n", label, decoded));
        } catch (NumberFormatException e) {
            // Skip unparseable values
        }
    }
}
