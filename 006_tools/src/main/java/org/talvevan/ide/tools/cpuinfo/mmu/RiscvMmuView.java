/*
 * Implements an Eclipse debug view that reads a RISC-V hart's satp register, or a user-supplied
 * override, and presents the page tables it points at in three tabs. The tabs are a single-address
 * translation result, a flat memory map with explicit unmapped gaps, and a lazily expanded
 * page-table tree with a descriptor detail panel. All target access runs on short-lived worker
 * threads. Each worker builds a PageTableWalker from the volatile currentSatp snapshot and posts
 * results back with Display.asyncExec, so widgets are only touched on the UI thread. A successful
 * Refresh must come first: translation, map loading and tree expansion all stop early while
 * currentSatp is null. Long walks are cancelled cooperatively through generation counters guarded
 * by translateLock and mapLock, which newer requests and dispose increment.
 */
package org.talvevan.ide.tools.cpuinfo.mmu;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;
import org.eclipse.debug.core.model.IMemoryBlockRetrievalExtension;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PartInitException;
import org.talvevan.ide.tools.cpuinfo.CpuInfoGdbCommand;
import org.talvevan.ide.tools.cpuinfo.CpuInfoParser;
import org.talvevan.ide.tools.cpuinfo.probe.IDebugProbeAdapter;
import org.talvevan.ide.tools.cpuinfo.probe.ProbeAdapterFactory;
import org.talvevan.ide.tools.liveservice.debug.ui.views.AbstractDebugView;
import org.talvevan.ide.tools.liveservice.debug.ui.views.DebugContextManager;
import org.talvevan.ide.tools.logging.Logging;

/**
 * RISC-V MMU Info View. Shows the MMU translation state read from the CPU
 * (satp), performs on-demand address translation, expands the page-table
 * hierarchy level by level, and can open any physical address of the panels
 * in the standard Memory view.
 * <p>
 * Finding harts, reading registers and touching memory goes through
 * {@link DebugContextManager.Debugger} and the probe adapter, always on worker
 * threads. The address-translation algorithm lives in the UI-free
 * {@link PageTableWalker}.
 * </p>
 *
 * @see Satp
 * @see PageTableWalker
 * @see MmuMode
 */
public class RiscvMmuView extends AbstractDebugView {

    /**
     * Public identifier of this view part, kept as a constant so code outside the class can refer
     * to the view by it.
     */
    public static final String ID = "org.talvevan.ide.tools.cpuinfo.mmu.RiscvMmuView"; //$NON-NLS-1$

    /** Input format combo: virtual -> physical. */
    private static final String DIRECTION_VA_TO_PA = "Virtual to Physical"; //$NON-NLS-1$

    /** Input format combo: physical -> virtual (reverse search over page tables). */
    private static final String DIRECTION_PA_TO_VA = "Physical to Virtual"; //$NON-NLS-1$

    /** Page-table tree column indices. */
    private static final int COL_INPUT = 0;
    private static final int COL_TYPE = 1;
    private static final int COL_OUTPUT = 2;
    private static final int COL_ATTR = 3;

    // ==================== Top bar widgets ====================
    private Button refreshButton;
    private Button settingsButton;
    /**
     * Items are index-aligned with hartThreads; hartSelected maps the combo's selection index
     * through that list to get the GDB thread id.
     */
    private Combo hartCombo;
    private Label statusLabel;
    private Text vaText;
    private Combo directionCombo;
    private Button translateButton;

    /** True while "Physical to Virtual" is selected. */
    private volatile boolean reverseTranslation;

    // ==================== Global view state ====================
    private volatile boolean freezeData;

    /** Whether suspend events update the view while it is hidden; default on. */
    private volatile boolean updateWhenHidden = true;

    /** Coalesce consecutive invalid PTEs into one summary row; default on. */
    private volatile boolean coalesceInvalid = true;

    /** Whether this view part is visible; seeded on and maintained by the
     *  visibility part listener created in {@code installVisibilityListener()}. */
    private volatile boolean viewVisible = true;

    /** Visibility part listener, installed in {@code createPartControl()} and
     *  removed in {@code dispose()}; null means "not installed". */
    private org.eclipse.ui.IPartListener2 visibilityListener;

    /** Concurrency token for translations: every new request bumps it so older
     *  workers observe cancellation. */
    private final Object translateLock = new Object();
    /**
     * Only read or written inside synchronized (translateLock). A translate worker captures the
     * value it produced and treats any later change as cancellation.
     */
    private int translateGeneration;

    // ==================== Tabs ====================
    /** Top-level tab strip with a border. */
    private CTabFolder tabFolder;
    /**
     * Result text of the Address Translation tab. clearAllTabs resets it to the prompt, and each
     * finished translation overwrites it on the UI thread.
     */
    private Text translationDetailText;

    /**
     * Disabled while mapLoading is true; updateButtonStates re-derives its enabled state from that
     * flag every time it runs.
     */
    private Button loadMapButton;

    /**
     * Status line of the Memory Map tab, separate from statusLabel, so map errors and walk
     * progress never overwrite the satp summary in the top bar.
     */
    Label mapStatusLabel;
    /**
     * Its input is the mapEntries list object itself, so clearing and refilling that list and then
     * calling refresh() is enough to redraw the table.
     */
    private TableViewer mapTableViewer;

    /** Current memory-map result; the map tab's TableViewer operates on it. */
    private final List<MmuMapEntry> mapEntries = new ArrayList<>();

    /**
     * Input is a list holding at most the root node. Deeper levels appear through
     * PageTreeContentProvider once MmuTreeNode.children has been filled by loadTreeChildren.
     */
    private TreeViewer pageTreeViewer;
    private Label treeStatusLabel;
    /**
     * Value labels of the detail panel below the tree, created by addDetailRow and filled by
     * updateDetailPanel. A '-' marks a field that does not apply to the selected node kind.
     */
    private Label detailTypeValue;
    private Label detailAddressValue;
    private Label detailValueValue;
    private Label detailRangeValue;
    private Label detailNextTableValue;
    private Label detailAttrValue;

    /** Monospace font for hex columns and the translation detail text. */
    private Font monoFont;

    /** satp state of the currently displayed hart; null = never read. */
    private volatile Satp currentSatp;
    /** Detected XLEN of the displayed hart (32/64); default 64. */
    private volatile int currentXlen = 64;
    /** GDB thread IDs matching the hart combo items (index-aligned). */
    private final List<Integer> hartThreads = new ArrayList<>();
    /** User's hart-combo selection: a hart id, or -1 = use the first hart. */
    private volatile int selectedHart = -1;
    /** Hart id of the currently displayed satp state; -1 = none. */
    private volatile int currentHart = -1;

    /**
     * When true, fetchMmuState skips reading satp and parses customSatpValue with the detected
     * XLEN instead. Both fields are written only by openSettings.
     */
    private volatile boolean customSatpMode;
    private volatile long customSatpValue;

    /**
     * Guards mapGeneration with the same scheme as translateLock. Each new map load and dispose
     * bump the counter, and the running walk compares it with the value it started with.
     */
    final Object mapLock = new Object();
    int mapGeneration;
    /**
     * Set on the UI thread when a walk starts. It is cleared in the UI callbacks of both the
     * success and the failure path, so the Load button cannot stay disabled after an exception.
     */
    private volatile boolean mapLoading;

    /** Context-menu managers; disposed in {@code dispose()}. */
    private MenuManager pageTreeMenuManager;
    private MenuManager translationMenuManager;

    /** Physical address produced by the last translation, -1 if none — feeds the
     *  Translation tab's "Open PA in Memory View" right-click action. */
    private volatile long lastTranslatedPa = -1;

    /**
     * Result bundle of {@link #fetchMmuState()} (runs on a UI-spawned worker).
     */
    private static class MmuFetchResult {
        /**
         * Left null on most failure paths; the UI callback reads it only when error is null, and
         * custom mode always fills it.
         */
        Satp satp;
        int xlen = 64;
        /**
         * True when misa could not be read or parsed and 64 was used instead; buildStatusText then
         * adds ', assumed' after the RV width.
         */
        boolean xlenAssumed;
        /**
         * Hart actually read: the user's pick if it is still among the detected ids, else the
         * first detected id, else 0.
         */
        int hartId;
        /**
         * True when more than one hart was detected; passed with the hart id to every readRegister
         * call of this fetch.
         */
        boolean multiCore;
        String probeName;
        /**
         * Non-null means the fetch failed. The UI callback then only shows this text and keeps the
         * previous satp, XLEN and hart state.
         */
        String error;
        List<Integer> hartIds = new ArrayList<>();
        /**
         * Marks a satp built from the Settings override rather than read from the target; shown as
         * a [custom] tag in the status line.
         */
        boolean custom;
    }

    /**
     * Node of the page-table tree: KIND_ROOT is the root table, KIND_POINTER a
     * table pointer, KIND_LEAF a page mapping, KIND_FAULT one invalid entry or
     * a coalesced run of them.
     */
    private static class MmuTreeNode {
        /**
         * Kind codes drive the label columns, the detail panel and the context-menu enablement
         * through switch statements on this field.
         */
        static final int KIND_ROOT = 0;
        static final int KIND_POINTER = 1;
        static final int KIND_LEAF = 2;
        static final int KIND_FAULT = 3;

        final int kind;
        final String label;      // root caption
        final long tablePhys;    // root / pointer: next-level table address
        final int level;         // table level (root/pointer) or PTE level (leaf/fault)
        final long vaBase;       // VA base before sign extension
        final long vaStart;      // sign-extended start address
        final long span;         // covered size in bytes
        /**
         * The root uses -1 here because it has no descriptor, and the context menu falls back to
         * tablePhys in that case.
         */
        final long pteAddr;      // address of the descriptor that produced the entry
        final long pteValue;     // raw descriptor value
        final Pte pte;           // decoded descriptor; null for the root
        final long targetPhys;   // leaf mapped address / pointer next-table address
        /**
         * Always 1 except on coalesced fault nodes; the Type column and detail panel show 'Fault
         * (xN)' when it is above 1.
         */
        final int faultCount;    // invalid descriptors folded into this node
        /**
         * Fixed at construction: true for root and pointer nodes, which lead to a next-level
         * table, and false for leaves and faults, which never expand.
         */
        final boolean hasChildren;
        /**
         * Null until loadTreeChildren finishes. The content provider treats null as no children,
         * so an unloaded node shows an arrow but no rows.
         */
        List<MmuTreeNode> children;
        /**
         * loaded and loading are only changed on the UI thread. Together they stop
         * loadTreeChildren from reading the same table twice or starting a second worker for it.
         */
        boolean loaded;
        boolean loading;

        private MmuTreeNode(int kind, String label, long tablePhys, int level, long vaBase, long vaStart, long span,
            long pteAddr, long pteValue, Pte pte, long targetPhys, int faultCount, boolean hasChildren) {
            this.kind = kind;
            this.label = label;
            this.tablePhys = tablePhys;
            this.level = level;
            this.vaBase = vaBase;
            this.vaStart = vaStart;
            this.span = span;
            this.pteAddr = pteAddr;
            this.pteValue = pteValue;
            this.pte = pte;
            this.targetPhys = targetPhys;
            this.faultCount = faultCount;
            this.hasChildren = hasChildren;
        }

        /**
         * The root sets pteAddr to -1 and targetPhys equal to tablePhys, so 'Open Descriptor' on
         * the root opens the root table itself.
         */
        static MmuTreeNode root(String label, long tablePhys, int level) {
            return new MmuTreeNode(KIND_ROOT, label, tablePhys, level, 0L, 0L, 0L, -1L, 0L, null, tablePhys, 1, true);
        }

        /**
         * childTableLevel, the level of the table the pointer leads to, becomes this node's level.
         * Expanding the pointer then reads that table at the right level, and tablePhys and
         * targetPhys both hold its address.
         */
        static MmuTreeNode pointer(long vaBase, long vaStart, long span, PageTableWalker.PageTableNode p, int childTableLevel) {
            return new MmuTreeNode(KIND_POINTER, null, p.targetPhys, childTableLevel, vaBase, vaStart, span,
                p.pteAddr, p.pteValue, p.pte, p.targetPhys, 1, true);
        }

        /**
         * tablePhys is -1 because a leaf has no next table, and hasChildren is false, so the tree
         * never offers to expand it.
         */
        static MmuTreeNode leaf(long vaBase, long vaStart, long span, PageTableWalker.PageTableNode p) {
            return new MmuTreeNode(KIND_LEAF, null, -1L, p.level, vaBase, vaStart, span,
                p.pteAddr, p.pteValue, p.pte, p.targetPhys, 1, false);
        }

        /**
         * Descriptor address, value and decoded PTE come from the first entry of the run, while
         * count and span describe the whole run. targetPhys is 0, and the 'Open Mapped Page'
         * action is disabled for this kind.
         */
        static MmuTreeNode fault(long vaBase, long vaStart, long span, PageTableWalker.PageTableNode first, int count) {
            return new MmuTreeNode(KIND_FAULT, null, -1L, first.level, vaBase, vaStart, span, first.pteAddr, first.pteValue,
                first.pte, 0L, count, false);
        }
    }

    /**
     * Lazy tree model: children of each node are loaded on first expansion by
     * reading that node's next-level table.
     */
    private static class PageTreeContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object inputElement) {
            // The input is either the list built by updatePageTreeRoot or an empty list after a
            // reset; anything else yields no rows.
            if (inputElement instanceof List<?>) {
                return ((List<?>) inputElement).toArray();
            }
            return new Object[0];
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            // Children come only from data already stored on the node. Table reads are triggered
            // by the treeExpanded listener, never from inside the provider.
            if (parentElement instanceof MmuTreeNode) {
                List<MmuTreeNode> children = ((MmuTreeNode) parentElement).children;
                return children == null ? new Object[0] : children.toArray();
            }
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            // No parent links are stored, and nothing in this view asks the viewer to reveal a
            // node by element, so the parent is never needed.
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // Answers from the fixed flag rather than the loaded children, so tables not yet read
            // still show an expand arrow that triggers loading.
            return element instanceof MmuTreeNode && ((MmuTreeNode) element).hasChildren;
        }
    }

    @Override
    public void createPartControl(Composite parent) {
        parent.setLayout(new GridLayout(1, false));

        // Monospace font for hex values and tables.
        FontData[] fontData = parent.getFont().getFontData();
        // Height comes from the parent's default font so the monospace text matches its size. The
        // Font is created here, owned by this view and disposed in dispose().
        monoFont = new Font(parent.getDisplay(), "Courier New", fontData[0].getHeight(), SWT.NORMAL); //$NON-NLS-1$

        // The top bar is created first so it sits above the tab folder in the one-column grid.
        createTopBar(parent);

        tabFolder = new CTabFolder(parent, SWT.BORDER);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tabFolder.setSimple(false);

        // Creation order fixes the tab indices: 0 is Address Translation, which the translation
        // code selects with setSelection(0).
        createTranslationTab();
        createMapTab();
        createPageTreeTab();
        tabFolder.setSelection(0);

        // Called after every widget exists. updateButtonStates and the lifecycle handlers
        // dereference settingsButton, loadMapButton and statusLabel without null checks.
        super.createPartControl(parent);

        contributeViewActions();
        // Installed last, because partVisible may call refreshMmu, which uses statusLabel and
        // refreshButton directly.
        installVisibilityListener();
    }

    /**
     * Top bar: Refresh and Settings buttons, the hart combo, the address input
     * with direction and Translate, and the status label in the remaining space.
     */
    private void createTopBar(Composite parent) {
        Composite topBar = new Composite(parent, SWT.NONE);
        // Nine columns put all controls in one row: Refresh, Settings, the Linked label, the hart
        // combo, the Address label, the input text, the direction combo, Translate and the status
        // label.
        topBar.setLayout(new GridLayout(9, false));
        topBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        refreshButton = new Button(topBar, SWT.PUSH);
        refreshButton.setText("Refresh"); //$NON-NLS-1$
        refreshButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                refreshMmu();
            }
        });

        settingsButton = new Button(topBar, SWT.PUSH);
        settingsButton.setText("Settings..."); //$NON-NLS-1$
        settingsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                openSettings();
            }
        });

        // Hart combo (populated by populateHartCombo); the user's pick is
        // stored in selectedHart.
        Label linkedLabel = new Label(topBar, SWT.NONE);
        linkedLabel.setText("Linked:"); //$NON-NLS-1$
        hartCombo = new Combo(topBar, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData comboData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        comboData.widthHint = 170;
        hartCombo.setLayoutData(comboData);
        hartCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                hartSelected();
            }
        });

        // Translation controls in the top bar, shared by every tab:
        // "Address: [input] [direction] [Translate]", status label fills the
        // remaining space.
        Label addrLabel = new Label(topBar, SWT.NONE);
        addrLabel.setText("Address:"); //$NON-NLS-1$
        vaText = new Text(topBar, SWT.BORDER | SWT.SINGLE);
        GridData vaData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        vaData.widthHint = 180;
        vaText.setLayoutData(vaData);
        vaText.setMessage("0x... or expression"); //$NON-NLS-1$
        // DefaultSelection fires on Enter in a single-line text, so pressing Enter starts the same
        // translation as the Translate button.
        vaText.addListener(SWT.DefaultSelection, e -> translateAddress());

        directionCombo = new Combo(topBar, SWT.DROP_DOWN | SWT.READ_ONLY);
        directionCombo.setItems(new String[] { DIRECTION_VA_TO_PA, DIRECTION_PA_TO_VA });
        directionCombo.select(0);
        directionCombo.setToolTipText("Address translation direction"); //$NON-NLS-1$
        directionCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Index 1 is DIRECTION_PA_TO_VA, per the setItems order above. translateAddress
                // reads the flag once at the start of each request.
                reverseTranslation = (directionCombo.getSelectionIndex() == 1);
                vaText.setMessage(reverseTranslation ? "0x... physical" : "0x... virtual"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        });

        translateButton = new Button(topBar, SWT.PUSH);
        translateButton.setText("Translate"); //$NON-NLS-1$
        translateButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                translateAddress();
            }
        });

        statusLabel = new Label(topBar, SWT.NONE);
        // The only widget in the bar that grabs horizontal space, so it takes all the width left
        // over by the fixed-width controls.
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        statusLabel.setText("CPU not connected"); //$NON-NLS-1$
    }

    /** Opens the MMU settings dialog (custom satp) and applies the result. */
    private void openSettings() {
        // The dialog is seeded with the current override, and a cancel returns before either field
        // changes.
        MmuSettingsDialog dialog = new MmuSettingsDialog(getSite().getShell(), customSatpMode, customSatpValue);
        if (dialog.open() != Window.OK) {
            return;
        }
        // A change is a mode toggle, or a different value while custom mode stays on. For example,
        // custom 0x1 to custom 0x2 is a change, off to off is not, and turning custom off with an
        // edited value counts only as the toggle.
        boolean changed = (dialog.isCustomMode() != customSatpMode)
            || (dialog.isCustomMode() && dialog.getCustomSatp() != customSatpValue);
        customSatpMode = dialog.isCustomMode();
        // The stored value is kept when custom mode is turned off, so the next time the dialog
        // opens it is seeded with that value again.
        if (customSatpMode) {
            customSatpValue = dialog.getCustomSatp();
        }
        if (changed) {
            // Clearing first drops every row computed from the old satp, so nothing stale stays
            // visible while the worker reads the new state.
            clearAllTabs();
            refreshMmu();
        }
    }

    /** Hart combo selection listener: record the pick, drop the previous
     *  hart's data, and auto-refresh for the new hart. */
    private void hartSelected() {
        int idx = hartCombo.getSelectionIndex();
        // Rejects -1, meaning no selection, and any index outside the parallel hartThreads list.
        if (idx < 0 || idx >= hartThreads.size()) {
            return;
        }
        int thread = hartThreads.get(idx).intValue();
        // Re-selecting the hart already displayed, with its satp loaded, does nothing, which keeps
        // the expanded tree and existing results.
        if (thread == currentHart && currentSatp != null) {
            return;
        }
        // Stored as a GDB thread id. fetchMmuState honours it only while that id is still among
        // the detected harts.
        selectedHart = thread;
        clearAllTabs();
        refreshMmu();
    }

    /** Rebuilds the hart combo from the detected GDB thread ids. */
    private void populateHartCombo(List<Integer> hartIds, int activeHart) {
        hartThreads.clear();
        hartCombo.removeAll();
        // With several harts the label gives the combo position and the GDB thread id; with one it
        // shows just the id. For example, ids [1, 2] give 'hart 0 (GDB Thread 1)' and 'hart 1 (GDB
        // Thread 2)', while [5] gives 'hart 5'.
        boolean multi = hartIds.size() > 1;
        // Defaults to the first item when activeHart is not in the list.
        int selection = 0;
        for (int i = 0; i < hartIds.size(); i++) {
            int thread = hartIds.get(i).intValue();
            hartThreads.add(Integer.valueOf(thread));
            hartCombo.add(multi ? ("hart " + i + " (GDB Thread " + thread + ")") : ("hart " + thread)); //$NON-NLS-1$ //$NON-NLS-2$
            if (thread == activeHart) {
                selection = i;
            }
        }
        // An empty id list leaves the combo with no selection instead of selecting an index that
        // does not exist.
        if (!hartIds.isEmpty()) {
            hartCombo.select(selection);
        }
    }

    /**
     * Drops every tab's rows when the context changes (hart selection,
     * settings change).
     */
    private void clearAllTabs() {
        // Nulling currentSatp makes translation, map loading and tree expansion refuse to run
        // until the next successful refresh. It also lets hartSelected re-fetch even for the same
        // hart.
        currentSatp = null;
        // Disables the 'Open PA in Memory View' action until another translation produces an
        // address.
        lastTranslatedPa = -1;
        if (translationDetailText != null && !translationDetailText.isDisposed()) {
            translationDetailText.setText("Enter a virtual address above and press Translate"); //$NON-NLS-1$
        }
        synchronized (mapLock) {
            mapGeneration++;
        }
        mapEntries.clear();
        // Each widget is checked for null and disposal before use, so this reset does no harm
        // whether or not a given tab currently has live controls.
        if (mapTableViewer != null && !mapTableViewer.getTable().isDisposed()) {
            mapTableViewer.refresh();
        }
        if (mapStatusLabel != null && !mapStatusLabel.isDisposed()) {
            mapStatusLabel.setText(""); // carries Load-failure errors; stale after reset
        }
        if (pageTreeViewer != null && !pageTreeViewer.getTree().isDisposed()) {
            // A fresh empty input drops the root node and every lazily loaded child hanging from
            // it.
            pageTreeViewer.setInput(new ArrayList<>());
        }
        if (treeStatusLabel != null && !treeStatusLabel.isDisposed()) {
            treeStatusLabel.setText("Press Refresh to load the root page table"); //$NON-NLS-1$
        }
        // The detail panel is cleared as well, because the node it described is no longer in the
        // tree.
        updateDetailPanel(null);
    }

    // ==================== Tab 1: Address Translation ====================

    /** The translation-result tab. The input is in the top bar; the result
     *  text has an "Open PA in Memory View" context menu. */
    private void createTranslationTab() {
        Composite comp = new Composite(tabFolder, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));

        Label hint = new Label(comp, SWT.NONE);
        hint.setText("Translate a virtual address through the current satp page tables " +
            "(input in the top bar)."); //$NON-NLS-1$

        translationDetailText = new Text(comp, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        translationDetailText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        translationDetailText.setFont(monoFont);
        translationDetailText.setText("Enter a virtual address above and press Translate"); //$NON-NLS-1$

        // Right-click: open the translated PA in the Memory view.
        translationMenuManager = new MenuManager();
        // With remove-all-when-shown the menu is rebuilt on every opening, so the action's enabled
        // state reflects lastTranslatedPa at that moment.
        translationMenuManager.setRemoveAllWhenShown(true);
        translationMenuManager.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                Action openPa = new Action("Open PA in Memory View") { //$NON-NLS-1$
                    @Override
                    public void run() {
                        // Reads the field when the action runs, not when the menu was built.
                        openInMemoryView(lastTranslatedPa);
                    }
                };
                // -1 is the 'no result' marker. Only a successful forward translation or a
                // finished reverse search sets a usable address.
                openPa.setEnabled(lastTranslatedPa >= 0);
                manager.add(openPa);
            }
        });
        Menu translationMenu = translationMenuManager.createContextMenu(translationDetailText);
        translationDetailText.setMenu(translationMenu);

        CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setText("Address Translation"); //$NON-NLS-1$
        item.setControl(comp);
    }

    // ==================== Tab 2: Memory Map ====================

    /** The Memory Map tab: a full walk of the page tables shown as a flat table. */
    private void createMapTab() {
        Composite comp = new Composite(tabFolder, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));

        // Button bar: "Load Memory Map" + status label.
        Composite bar = new Composite(comp, SWT.NONE);
        bar.setLayout(new GridLayout(2, false));
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        loadMapButton = new Button(bar, SWT.PUSH);
        loadMapButton.setText("Load Memory Map"); //$NON-NLS-1$
        loadMapButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                loadMemoryMap();
            }
        });

        mapStatusLabel = new Label(bar, SWT.NONE);
        mapStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        mapStatusLabel.setText(""); //$NON-NLS-1$

        // Result table viewer.
        Composite tableComposite = new Composite(comp, SWT.NONE);
        tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TableColumnLayout tableLayout = new TableColumnLayout();
        tableComposite.setLayout(tableLayout);
        mapTableViewer = new TableViewer(tableComposite,
            SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        Table table = mapTableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // Columns: VA Start, VA End, Size, PA Start, PA End, Attributes.
        addMapColumn(tableLayout, "VA Start", 18, 0); //$NON-NLS-1$
        addMapColumn(tableLayout, "VA End", 18, 1); //$NON-NLS-1$
        addMapColumn(tableLayout, "Size", 10, 2); //$NON-NLS-1$
        addMapColumn(tableLayout, "PA Start", 18, 3); //$NON-NLS-1$
        addMapColumn(tableLayout, "PA End", 18, 4); //$NON-NLS-1$
        addMapColumn(tableLayout, "Attributes", 12, 5); //$NON-NLS-1$

        mapTableViewer.setContentProvider(ArrayContentProvider.getInstance());
        // The viewer holds a reference to mapEntries. The list object is never replaced, only
        // cleared and refilled on the UI thread.
        mapTableViewer.setInput(mapEntries);

        CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setText("Memory Map"); //$NON-NLS-1$
        item.setControl(comp);
    }

    /** Adds one monospace column to the map TableViewer (0 VA start / 1 VA end /
     *  2 size / 3 PA start / 4 PA end / 5 attributes); Unmapped holes render
     *  dash cells and gray text. */
    private void addMapColumn(TableColumnLayout tableLayout, String title, int weight, final int field) {
        TableViewerColumn col = new TableViewerColumn(mapTableViewer, SWT.NONE);
        TableColumn tableCol = col.getColumn();
        tableCol.setText(title);
        // Weight-based width with a 100-pixel minimum, resizable by the user.
        tableLayout.setColumnData(tableCol, new ColumnWeightData(weight, 100, true));
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (!(element instanceof MmuMapEntry)) {
                    return ""; //$NON-NLS-1$
                }
                MmuMapEntry entry = (MmuMapEntry) element;
                // field is fixed for each column when its provider is created, so one anonymous
                // provider class serves all six columns.
                switch (field) {
                case 0:
                    return fmt(entry.getVaStart());
                case 1:
                    return fmt(entry.getVaEnd());
                case 2:
                    return entry.getSizeString();
                case 3:
                    // Unmapped rows have no physical side, so both PA cells show a dash instead of
                    // an address.
                    return entry.isUnmapped() ? "-" : fmt(entry.getPaStart()); //$NON-NLS-1$
                case 4:
                    return entry.isUnmapped() ? "-" : fmt(entry.getPaEnd()); //$NON-NLS-1$
                case 5:
                    return entry.getAttributesText();
                default:
                    return ""; //$NON-NLS-1$
                }
            }

            @Override
            public Font getFont(Object element) {
                return monoFont;
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof MmuMapEntry && ((MmuMapEntry) element).isUnmapped()) {
                    return Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
                }
                return null; // default theme color
            }
        });
    }

    /**
     * Inserts explicit Unmapped rows for the gaps in the current mode's
     * addressable ranges around the mapped entries. When everything is mapped
     * no rows are added; BARE/unknown modes pass the mapped entries through
     * unchanged.
     */
    private List<MmuMapEntry> insertUnmappedHoles(List<MmuMapEntry> mapped) {
        // Uses currentSatp as seen on the UI thread, when the walk's result is applied, to choose
        // the mode's addressable ranges.
        Satp satp = currentSatp;
        if (satp == null || !satp.getMode().isSupported()) {
            return new ArrayList<>(mapped);
        }
        // Ranges and mapped are consumed in a single pass, which relies on both being in ascending
        // unsigned VA order. idx carries over from one range to the next, so each entry is emitted
        // once.
        List<long[]> ranges = satp.getMode().getAddressableRanges(); // unsigned compare
        List<MmuMapEntry> out = new ArrayList<>();
        int idx = 0;
        for (long[] range : ranges) {
            // cursor is the first VA of this range not yet covered by an emitted row; it only
            // moves forward past each mapped entry.
            long cursor = range[0];
            long rangeEnd = range[1];
            boolean exhausted = false; // hit VA_END == -1 (0xFFFFFFFFFFFFFFFF)
            while (idx < mapped.size()) {
                MmuMapEntry e = mapped.get(idx);
                if (Long.compareUnsigned(e.getVaStart(), range[0]) < 0) {
                    out.add(e); // before the current range (defensive)
                    idx++;
                    continue;
                }
                // An entry starting past rangeEnd stays at idx for a later range, whose loop picks
                // it up.
                if (Long.compareUnsigned(e.getVaStart(), rangeEnd) > 0) {
                    break; // belongs to the next range
                }
                // Gap example: with cursor at 0x1000 and an entry starting at 0x5000, an Unmapped
                // row 0x1000..0x4FFF is added before the entry.
                if (Long.compareUnsigned(e.getVaStart(), cursor) > 0) {
                    out.add(MmuMapEntry.unmapped(cursor, e.getVaStart() - 1));
                }
                out.add(e);
                // For an entry ending at the top of the 64-bit space, adding 1 would wrap cursor
                // to 0 and create a bogus tail row, so the range is marked exhausted instead.
                if (e.getVaEnd() == -1) {
                    exhausted = true;
                } else {
                    cursor = e.getVaEnd() + 1;
                }
                idx++;
            }
            // The tail between the last entry and rangeEnd, both ends inclusive, becomes one
            // Unmapped row. A cursor past rangeEnd means the range is fully covered, and nothing
            // is added.
            if (!exhausted && Long.compareUnsigned(cursor, rangeEnd) <= 0) {
                out.add(MmuMapEntry.unmapped(cursor, rangeEnd));
            }
        }
        // Entries lying beyond the last addressable range are appended unchanged, so none of the
        // walk's results are dropped.
        while (idx < mapped.size()) {
            out.add(mapped.get(idx));
            idx++;
        }
        return out;
    }

    // ==================== Tab 3: Page Tables ====================

    private void createPageTreeTab() {
        Composite comp = new Composite(tabFolder, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));

        treeStatusLabel = new Label(comp, SWT.NONE);
        treeStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        treeStatusLabel.setText("Press Refresh to load the root page table"); //$NON-NLS-1$

        SashForm sash = new SashForm(comp, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Page-table tree: Input Address / Type / Output Address / Attributes,
        // lazily expanded level by level.
        Composite treeComposite = new Composite(sash, SWT.NONE);
        TreeColumnLayout treeLayout = new TreeColumnLayout();
        treeComposite.setLayout(treeLayout);
        pageTreeViewer = new TreeViewer(treeComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        Tree tree = pageTreeViewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);

        addTreeColumn(treeLayout, "Input Address", 32, COL_INPUT); //$NON-NLS-1$
        addTreeColumn(treeLayout, "Type", 16, COL_TYPE); //$NON-NLS-1$
        addTreeColumn(treeLayout, "Output Address", 26, COL_OUTPUT); //$NON-NLS-1$
        addTreeColumn(treeLayout, "Attributes", 18, COL_ATTR); //$NON-NLS-1$

        pageTreeViewer.setContentProvider(new PageTreeContentProvider());
        // Expansion, not the content provider, triggers table reads; the provider only returns
        // what loadTreeChildren has already stored.
        tree.addTreeListener(new TreeAdapter() {
            @Override
            public void treeExpanded(TreeEvent e) {
                // getData() on the tree item is the MmuTreeNode the viewer bound to it. Other data
                // is ignored.
                if (e.item != null && e.item.getData() instanceof MmuTreeNode) {
                    loadTreeChildren((MmuTreeNode) e.item.getData());
                }
            }
        });
        pageTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
                // An empty selection or a non-node selection clears the panel to dashes.
                updateDetailPanel(selected instanceof MmuTreeNode ? (MmuTreeNode) selected : null);
            }
        });

        // Right-click: open the descriptor page / the mapped page in the
        // Memory view.
        pageTreeMenuManager = new MenuManager();
        pageTreeMenuManager.setRemoveAllWhenShown(true);
        pageTreeMenuManager.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                IStructuredSelection selection = (IStructuredSelection) pageTreeViewer.getSelection();
                Object selected = selection.getFirstElement();
                if (!(selected instanceof MmuTreeNode)) {
                    return;
                }
                final MmuTreeNode node = (MmuTreeNode) selected;
                // The root has pteAddr -1, so its own table address is opened instead. Every other
                // kind opens the PTE that produced it.
                final long descriptorAddr = node.pteAddr >= 0 ? node.pteAddr : node.tablePhys;
                Action openDescriptor = new Action("Open Descriptor in Memory View") { //$NON-NLS-1$
                    @Override
                    public void run() {
                        openInMemoryView(descriptorAddr);
                    }
                };
                manager.add(openDescriptor);
                Action openMapped = new Action("Open Mapped Page in Memory View") { //$NON-NLS-1$
                    @Override
                    public void run() {
                        openInMemoryView(node.targetPhys);
                    }
                };
                // Only pointers and leaves carry a meaningful output address in targetPhys. Faults
                // hold 0, so the action is disabled for them and for the root.
                openMapped.setEnabled(node.kind == MmuTreeNode.KIND_POINTER || node.kind == MmuTreeNode.KIND_LEAF);
                manager.add(openMapped);
            }
        });
        Menu treeMenu = pageTreeMenuManager.createContextMenu(pageTreeViewer.getTree());
        pageTreeViewer.getTree().setMenu(treeMenu);

        // Detail panel for the selected descriptor.
        Composite details = new Composite(sash, SWT.NONE);
        details.setLayout(new GridLayout(2, false));
        detailTypeValue = addDetailRow(details, "Descriptor Type:"); //$NON-NLS-1$
        detailAddressValue = addDetailRow(details, "Descriptor Address:"); //$NON-NLS-1$
        detailValueValue = addDetailRow(details, "Descriptor Value:"); //$NON-NLS-1$
        detailRangeValue = addDetailRow(details, "Input Address Range:"); //$NON-NLS-1$
        detailNextTableValue = addDetailRow(details, "Next-level Table Address:"); //$NON-NLS-1$
        detailAttrValue = addDetailRow(details, "Output Attributes:"); //$NON-NLS-1$
        // The attribute value gets the panel's extra vertical space because buildAttributeLines
        // can return up to eight lines.
        detailAttrValue.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
        // Starts every value label at '-' before any node is selected.
        updateDetailPanel(null);

        // The tree gets 70% of the height and the detail panel 30%. setWeights needs one weight
        // per sash child, so it comes after both composites exist.
        sash.setWeights(new int[] { 70, 30 });

        CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setText("Page Tables"); //$NON-NLS-1$
        item.setControl(comp);
    }

    /** Adds one column to the page-table TreeViewer (0 input address / 1 type
     *  / 2 output address / 3 attributes); cell contents derive from the node
     *  kind — pointers show "Page Table" + next-level table address, leaves
     *  show the page size + mapped address, error nodes show "Fault". */
    private void addTreeColumn(TreeColumnLayout treeLayout, String title, int weight, final int field) {
        TreeViewerColumn col = new TreeViewerColumn(pageTreeViewer, SWT.NONE);
        TreeColumn treeCol = col.getColumn();
        treeCol.setText(title);
        treeLayout.setColumnData(treeCol, new ColumnWeightData(weight, 100, true));
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (!(element instanceof MmuTreeNode)) {
                    return ""; //$NON-NLS-1$
                }
                MmuTreeNode node = (MmuTreeNode) element;
                switch (field) {
                case COL_INPUT:
                    // The root shows its caption. Other nodes show the sign-extended start VA
                    // rather than vaBase.
                    return node.kind == MmuTreeNode.KIND_ROOT ? node.label : fmt(node.vaStart);
                case COL_TYPE:
                    switch (node.kind) {
                    case MmuTreeNode.KIND_ROOT:
                    case MmuTreeNode.KIND_POINTER:
                        return "Page Table"; //$NON-NLS-1$
                    case MmuTreeNode.KIND_LEAF:
                        // A leaf's span is the page size at its level, so a leaf found at a higher
                        // level reads as a larger page.
                        return MmuMapEntry.formatSize(node.span) + " Page"; //$NON-NLS-1$
                    case MmuTreeNode.KIND_FAULT:
                        // Coalesced runs show their count. A single invalid or reserved PTE shows
                        // plain 'Fault'.
                        return node.faultCount > 1 ? ("Fault (x" + node.faultCount + ")") : "Fault"; //$NON-NLS-1$ //$NON-NLS-2$
                    default:
                        return ""; //$NON-NLS-1$
                    }
                case COL_OUTPUT:
                    if (node.kind == MmuTreeNode.KIND_LEAF) {
                        return fmt(node.targetPhys);
                    } else if (node.kind == MmuTreeNode.KIND_POINTER) {
                        // The arrow marks the address of a next-level table, as opposed to the
                        // mapped page shown for leaves.
                        return "-> " + fmt(node.targetPhys); //$NON-NLS-1$
                    }
                    return "-"; //$NON-NLS-1$
                case COL_ATTR:
                    if (node.kind == MmuTreeNode.KIND_POINTER || node.kind == MmuTreeNode.KIND_LEAF) {
                        // Faults and the root get no flags in the column. A fault's attribute text
                        // appears only in the detail panel.
                        return node.pte == null ? "" : node.pte.getFlagsString(); //$NON-NLS-1$
                    }
                    return ""; //$NON-NLS-1$
                default:
                    return ""; //$NON-NLS-1$
                }
            }

            @Override
            public Font getFont(Object element) {
                return monoFont;
            }
        });
    }

    /** Builds one "name: value" row of the detail panel; returns the value label. */
    private Label addDetailRow(Composite parent, String name) {
        Label nameLabel = new Label(parent, SWT.NONE);
        nameLabel.setText(name);
        nameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
        Label valueLabel = new Label(parent, SWT.NONE);
        valueLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        valueLabel.setFont(monoFont);
        return valueLabel;
    }

    /** Refreshes the detail panel for the selected node (null = nothing selected). */
    private void updateDetailPanel(MmuTreeNode node) {
        // All six value labels are created together, so checking one covers the rest. Before the
        // Page Tables tab exists the method does nothing.
        if (detailTypeValue == null || detailTypeValue.isDisposed()) {
            return;
        }
        if (node == null) {
            detailTypeValue.setText("-"); //$NON-NLS-1$
            detailAddressValue.setText("-"); //$NON-NLS-1$
            detailValueValue.setText("-"); //$NON-NLS-1$
            detailRangeValue.setText("-"); //$NON-NLS-1$
            detailNextTableValue.setText("-"); //$NON-NLS-1$
            detailAttrValue.setText("-"); //$NON-NLS-1$
            return;
        }
        switch (node.kind) {
        case MmuTreeNode.KIND_ROOT:
            detailTypeValue.setText("Page Table (root)"); //$NON-NLS-1$
            detailAddressValue.setText("-"); //$NON-NLS-1$
            detailValueValue.setText("-"); //$NON-NLS-1$
            detailRangeValue.setText("-"); //$NON-NLS-1$
            // The root has no descriptor of its own, so only its table address is shown, in the
            // next-level table row.
            detailNextTableValue.setText(fmt(node.tablePhys));
            detailAttrValue.setText("-"); //$NON-NLS-1$
            break;
        case MmuTreeNode.KIND_POINTER:
            detailTypeValue.setText("Page Table"); //$NON-NLS-1$
            detailAddressValue.setText(fmt(node.pteAddr));
            detailValueValue.setText(fmt(node.pteValue));
            detailRangeValue.setText(fmtRange(node.vaStart, node.span));
            detailNextTableValue.setText(fmt(node.targetPhys));
            detailAttrValue.setText(buildAttributeLines(node.pte));
            break;
        case MmuTreeNode.KIND_LEAF:
            detailTypeValue.setText("Page"); //$NON-NLS-1$
            detailAddressValue.setText(fmt(node.pteAddr));
            detailValueValue.setText(fmt(node.pteValue));
            detailRangeValue.setText(fmtRange(node.vaStart, node.span));
            detailNextTableValue.setText("-"); //$NON-NLS-1$
            detailAttrValue.setText(buildAttributeLines(node.pte));
            break;
        case MmuTreeNode.KIND_FAULT:
            detailTypeValue.setText(node.faultCount > 1 ? ("Fault (x" + node.faultCount + ")") : "Fault"); //$NON-NLS-1$ //$NON-NLS-2$
            detailAddressValue.setText(fmt(node.pteAddr));
            detailValueValue.setText(fmt(node.pteValue));
            detailRangeValue.setText(fmtRange(node.vaStart, node.span));
            detailNextTableValue.setText("-"); //$NON-NLS-1$
            detailAttrValue.setText(buildAttributeLines(node.pte));
            break;
        default:
            break;
        }
    }

    /** "start - end (size)" range text for the detail panel. */
    private String fmtRange(long vaStart, long span) {
        // The end is inclusive, computed as start + span - 1. For example, start 0x80000000 with
        // span 0x200000 gives an end of 0x801FFFFF.
        return fmt(vaStart) + " - " + fmt(vaStart + span - 1) //$NON-NLS-1$
            + " (" + MmuMapEntry.formatSize(span) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Attribute multi-line block: one flag per line; invalid descriptors
     *  show "Invalid (V=0)". */
    private static String buildAttributeLines(Pte pte) {
        if (pte == null) {
            return "-"; //$NON-NLS-1$
        }
        // Checks run in order: invalid wins over reserved, and a reserved encoding returns before
        // any flag is listed, so it never shows R, W or X lines.
        if (!pte.isValid()) {
            return "Invalid (V=0)"; //$NON-NLS-1$
        }
        if (pte.isReservedEncoding()) {
            return "Reserved encoding (W=1, R=0)"; //$NON-NLS-1$
        }
        StringBuilder s = new StringBuilder();
        // Every descriptor reaching here is valid, so 'Valid' always comes first and each set flag
        // adds one more line.
        s.append("Valid"); //$NON-NLS-1$
        if (pte.isReadable()) {
            s.append('\n').append("Readable"); //$NON-NLS-1$
        }
        if (pte.isWritable()) {
            s.append('\n').append("Writable"); //$NON-NLS-1$
        }
        if (pte.isExecutable()) {
            s.append('\n').append("Executable"); //$NON-NLS-1$
        }
        if (pte.isUser()) {
            s.append('\n').append("User accessible"); //$NON-NLS-1$
        }
        if (pte.isGlobal()) {
            s.append('\n').append("Global"); //$NON-NLS-1$
        }
        if (pte.isAccessed()) {
            s.append('\n').append("Accessed"); //$NON-NLS-1$
        }
        if (pte.isDirty()) {
            s.append('\n').append("Dirty"); //$NON-NLS-1$
        }
        return s.toString();
    }

    // ==================== Debug lifecycle ====================

    @Override
    protected void handleDebugContext() {
        // A new debug context only updates button states and status text; satp is not re-read
        // here.
        updateButtonStates();
    }

    @Override
    protected void handleUnsupportedContext() {
        // Posted to the UI thread because the combo and the hart lists are UI-owned. Resetting
        // selectedHart makes the next session start from its first detected hart.
        Display.getDefault().asyncExec(() -> {
            hartThreads.clear();
            selectedHart = -1;
            currentHart = -1;
            if (hartCombo != null && !hartCombo.isDisposed()) {
                hartCombo.removeAll();
            }
            if (statusLabel != null && !statusLabel.isDisposed()) {
                // currentSatp is kept, so the tabs still show the last fetched state, and the
                // message tells whether any state exists.
                if (currentSatp == null) {
                    statusLabel.setText("CPU not connected"); //$NON-NLS-1$
                } else {
                    statusLabel.setText("Debug session ended (showing last fetched MMU state)"); //$NON-NLS-1$
                }
            }
        });
    }

    @Override
    public void handleSuspend() {
        // A frozen view ignores suspend events entirely.
        if (freezeData) {
            return;
        }
        // While hidden, the update is skipped only when 'Update View When Hidden' is off.
        if (!updateWhenHidden && !viewVisible) {
            return;
        }
        // A suspend only refreshes button states and status text; it does not re-read satp.
        updateButtonStates();
    }

    @Override
    public void handleResume() {
        Display.getDefault().asyncExec(() -> {
            if (statusLabel != null && !statusLabel.isDisposed()) {
                statusLabel.setText("CPU is running"); //$NON-NLS-1$
            }
        });
    }

    /**
     * Target exit is handled like an unsupported context: the hart data is dropped and the last
     * MMU state stays visible.
     */
    @Override
    public void handleExited() {
        handleUnsupportedContext();
    }

    private void updateButtonStates() {
        Display.getDefault().asyncExec(() -> {
            if (refreshButton == null || refreshButton.isDisposed()) {
                return;
            }
            // Session and suspend state are read inside the UI runnable, so they reflect the
            // moment it runs, not when it was posted.
            boolean hasSession = getDebugger() != null && getContextManager().getActiveSession() != null;
            boolean suspended = targetSuspended();

            // Refresh is disabled while frozen; Settings and Translate stay enabled.
            refreshButton.setEnabled(!freezeData);
            settingsButton.setEnabled(true);
            translateButton.setEnabled(true);
            // The Load button follows mapLoading, so a walk in flight cannot be started again from
            // the button.
            loadMapButton.setEnabled(!mapLoading);

            // Status text is overwritten only for the not-connected and running cases. With a
            // suspended target the satp summary or last error stays.
            if (!hasSession) {
                statusLabel.setText("CPU not connected"); //$NON-NLS-1$
            } else if (!suspended) {
                statusLabel.setText("CPU is running, please suspend first"); //$NON-NLS-1$
            }
            // Otherwise keep the current status text (satp summary / error).
        });
    }

    // ==================== Refresh (fetch satp) ====================

    /** Reads satp from the active target on a worker thread. */
    private void refreshMmu() {
        refreshMmu(null);
    }

    /**
     * Reads satp from the active target on a worker thread. When a
     * continuation is given it runs on the UI thread after a successful fetch
     * (used by {@link #translateAddress(long)}); it is not run on error.
     *
     * @param onSuccess continuation run after a successful fetch, or null
     */
    private void refreshMmu(final Runnable onSuccess) {
        // Freeze blocks the read even when it is requested from the view menu, the top bar or a
        // visibility event.
        if (freezeData) {
            if (statusLabel != null && !statusLabel.isDisposed()) {
                statusLabel.setText("Frozen: data is not being updated"); //$NON-NLS-1$
            }
            return;
        }
        // These checks run on the UI thread and fail fast with a status message instead of
        // starting a worker.
        if (getDebugger() == null || getContextManager().getActiveSession() == null) {
            statusLabel.setText("Error: CPU not connected"); //$NON-NLS-1$
            return;
        }
        if (!targetSuspended()) {
            statusLabel.setText("Error: CPU is running, please suspend first"); //$NON-NLS-1$
            return;
        }
        statusLabel.setText(customSatpMode ? "Applying custom satp..." : "Reading satp..."); //$NON-NLS-1$ //$NON-NLS-2$
        // Re-enabled through updateButtonStates in every UI callback below, on success, on a
        // reported error and on an exception.
        refreshButton.setEnabled(false);

        Thread worker = new Thread(() -> {
            try {
                MmuFetchResult result = fetchMmuState();
                // Results are applied on the UI thread. The fields written here are the ones later
                // workers snapshot.
                Display.getDefault().asyncExec(() -> {
                    // On error, currentSatp, XLEN and hart state stay unchanged and the
                    // continuation is skipped.
                    if (result.error != null) {
                        statusLabel.setText("Error: " + result.error); //$NON-NLS-1$
                    } else {
                        currentSatp = result.satp;
                        currentXlen = result.xlen;
                        currentHart = result.hartId;
                        // The combo is rebuilt on each success, so it follows harts that appear or
                        // disappear between fetches.
                        populateHartCombo(result.hartIds, result.hartId);
                        statusLabel.setText(buildStatusText(result));
                        // The tree is reset to a fresh root for the new satp, which drops any
                        // levels expanded under the old one.
                        updatePageTreeRoot();
                        if (onSuccess != null) {
                            // Runs after currentSatp is set, so a translation continuation sees
                            // the state just fetched.
                            onSuccess.run();
                        }
                    }
                    updateButtonStates();
                });
            } catch (Exception e) {
                Logging.logError("Error reading satp", e, "RiscvMmuView"); //$NON-NLS-1$ //$NON-NLS-2$
                Display.getDefault().asyncExec(() -> {
                    statusLabel.setText("Error: " + e.getMessage()); //$NON-NLS-1$
                    updateButtonStates();
                });
            }
        });
        worker.setName("RISC-V MMU Refresh"); //$NON-NLS-1$
        worker.start();
    }

    /** Worker-thread body of {@link #refreshMmu}: detect the selected hart's
     *  XLEN and read its satp (or build the custom override). */
    private MmuFetchResult fetchMmuState() {
        MmuFetchResult result = new MmuFetchResult();
        DebugContextManager.Debugger dbg = getDebugger();
        if (dbg == null) {
            result.error = "CPU not connected"; //$NON-NLS-1$
            return result;
        }
        DsfServicesTracker tracker = getContextManager().getServicesTracker();
        // Each missing piece of the debug session maps to the same 'CPU not connected' error, so
        // the user sees one message.
        if (tracker == null) {
            result.error = "CPU not connected"; //$NON-NLS-1$
            return result;
        }
        DsfSession session = getContextManager().getActiveSession();
        IMICommandControl commandControl = tracker.getService(IMICommandControl.class);
        IExpressions expressionService = tracker.getService(IExpressions.class);
        if (session == null || commandControl == null || expressionService == null) {
            result.error = "CPU not connected"; //$NON-NLS-1$
            return result;
        }
        // A new command wrapper and probe adapter are built for every fetch, from the active
        // session and launch configuration.
        CpuInfoGdbCommand gdbCommand = new CpuInfoGdbCommand(session, commandControl, expressionService);
        IDebugProbeAdapter probeAdapter =
            ProbeAdapterFactory.create(getContextManager().getActiveLaunchConfiguration(), gdbCommand);
        result.probeName = probeAdapter.getProbeName();

        List<Integer> hartIds = probeAdapter.detectHarts(gdbCommand);
        result.hartIds = hartIds;
        result.multiCore = hartIds.size() > 1;
        // User's explicit hart selection wins; otherwise use the first
        // detected hart (0 if none).
        int requested = selectedHart;
        // For example, with detected ids [1, 2, 3], selectedHart 2 reads hart 2, while
        // selectedHart 7 or -1 reads hart 1. An empty list reads 0.
        result.hartId = (requested >= 0 && hartIds.contains(requested)) ? requested
            : (hartIds.isEmpty() ? 0 : hartIds.get(0));

        // misa is read before satp because the XLEN it yields decides how Satp.parse splits the
        // satp fields.
        String misaStr = probeAdapter.readRegister(gdbCommand, result.hartId, result.multiCore, "misa"); //$NON-NLS-1$
        if (misaStr != null) {
            try {
                // parseValue accepts hex with a 0x prefix or decimal. Any other register text
                // lands in the catch and falls back to 64.
                result.xlen = CpuInfoParser.parseMisa(parseValue(misaStr)).xlen;
            } catch (NumberFormatException e) {
                result.xlen = 64;
                result.xlenAssumed = true;
            }
        } else {
            // misa unreadable: assume RV64 and say so in the status line.
            result.xlen = 64;
            result.xlenAssumed = true;
        }

        // In custom mode the function returns before satp is read, so no satp read is needed; misa
        // is still read to get the XLEN.
        if (customSatpMode) {
            result.satp = Satp.parse(customSatpValue, result.xlen);
            result.custom = true;
            return result;
        }

        String satpStr = probeAdapter.readRegister(gdbCommand, result.hartId, result.multiCore, "satp"); //$NON-NLS-1$
        // A null read is reported as an error rather than treated as Bare mode.
        if (satpStr == null) {
            result.error = "Failed to read satp (target may not implement S-mode/MMU)"; //$NON-NLS-1$
            return result;
        }
        try {
            result.satp = Satp.parse(parseValue(satpStr), result.xlen);
        } catch (NumberFormatException e) {
            result.error = "Invalid satp value: " + satpStr; //$NON-NLS-1$
        }
        return result;
    }

    /** Status-line text for a fetch result: mode, satp, ASID, probe, custom tag. */
    private String buildStatusText(MmuFetchResult r) {
        StringBuilder sb = new StringBuilder();
        Satp satp = r.satp;
        // Builds 'MMU mode: <name> (RV<xlen>[, assumed]), satp=<raw>', then adds Root and ASID for
        // paging modes, the probe and hart in brackets, and a custom tag.
        sb.append("MMU mode: ").append(satp.getMode().displayName()); //$NON-NLS-1$
        sb.append(" (RV").append(r.xlen); //$NON-NLS-1$
        if (r.xlenAssumed) {
            sb.append(", assumed"); //$NON-NLS-1$
        }
        sb.append(')');
        sb.append(", satp=").append(fmt(satp.getRawValue())); //$NON-NLS-1$
        // Root and ASID are only shown for supported paging modes, so Bare and unknown modes
        // display just the raw satp value.
        if (satp.getMode().isSupported()) {
            sb.append(", Root=").append(fmt(satp.getRootTablePhys())); //$NON-NLS-1$
            // The ASID is printed as unpadded hex, unlike the fixed-width addresses produced by
            // fmt.
            sb.append(", ASID=0x").append(Long.toHexString(satp.getAsid())); //$NON-NLS-1$
        }
        if (r.probeName != null) {
            sb.append(" [").append(r.probeName) //$NON-NLS-1$
              .append(", hart ").append(r.hartId).append(']'); //$NON-NLS-1$
        }
        if (r.custom) {
            sb.append(" [custom]"); //$NON-NLS-1$
        }
        return sb.toString();
    }

    // ==================== Translation ====================

    /** Translates va from outside the view: fills the address input, selects
     *  the translation tab, and reads satp first if it has not been read. */
    public void translateAddress(final long va) {
        // Calls made off the UI thread are re-posted to it, because the rest of the method touches
        // widgets.
        if (Display.getCurrent() == null) {
            Display.getDefault().asyncExec(() -> translateAddress(va));
            return;
        }
        if (vaText == null || vaText.isDisposed() || tabFolder == null || tabFolder.isDisposed()) {
            return;
        }
        // The value goes into the input box so the no-argument translateAddress parses it exactly
        // like user input.
        vaText.setText("0x" + Long.toHexString(va)); //$NON-NLS-1$
        tabFolder.setSelection(0);
        if (currentSatp == null) {
            statusLabel.setText("Reading satp before translating " + fmt(va) + "..."); //$NON-NLS-1$ //$NON-NLS-2$
            // this::translateAddress resolves to the no-argument overload and runs only after a
            // successful fetch. A failed fetch leaves the address in the box, untranslated.
            refreshMmu(this::translateAddress);
            return;
        }
        translateAddress();
    }

    /**
     * Translates the top bar's address input with the current satp on a worker
     * thread. Input accepts "0x..." and decimal, with an expression evaluated
     * by the debugger as a fallback. Forward translation walks the page tables
     * for the VA; reverse translation searches the current satp tree for VAs
     * mapping the input PA — a full walk, which is cancelled by starting a new
     * translation.
     */
    private void translateAddress() {
        if (getDebugger() == null || getContextManager().getActiveSession() == null) {
            statusLabel.setText("Error: CPU not connected"); //$NON-NLS-1$
            return;
        }
        if (!targetSuspended()) {
            statusLabel.setText("Error: CPU is running, please suspend first"); //$NON-NLS-1$
            return;
        }
        final Satp satp = currentSatp;
        if (satp == null) {
            statusLabel.setText("Error: press Refresh first to read satp"); //$NON-NLS-1$
            return;
        }
        // Bare and unsupported modes are answered directly in the result text, without starting a
        // worker.
        if (satp.getMode() == MmuMode.BARE) {
            translationDetailText.setText("satp.MODE = Bare: no address translation (VA == PA)"); //$NON-NLS-1$
            tabFolder.setSelection(0);
            return;
        }
        if (!satp.getMode().isSupported()) {
            translationDetailText.setText("satp.MODE is reserved/unknown, cannot translate"); //$NON-NLS-1$
            tabFolder.setSelection(0);
            return;
        }
        final String addressLabel = vaText.getText().trim();
        if (addressLabel.isEmpty()) {
            statusLabel.setText("Error: enter an address first"); //$NON-NLS-1$
            return;
        }
        // The direction is captured once, so changing the combo during a request does not switch
        // what the running worker does.
        final boolean reverse = reverseTranslation;
        // New request: bump the generation so any older worker observes the
        // cancellation check and aborts cooperatively.
        final int generation;
        synchronized (translateLock) {
            // For example, requests A and B take generations 1 and 2. A's check then sees 2 != 1
            // and reports cancellation.
            generation = ++translateGeneration;
        }
        // Only translateReverse is given this check; the forward translate call takes none and
        // always runs to completion.
        PageTableWalker.CancellationCheck cancel = () -> {
            synchronized (translateLock) {
                return translateGeneration != generation;
            }
        };
        statusLabel.setText(reverse ? "Searching page tables..." : "Translating..."); //$NON-NLS-1$ //$NON-NLS-2$
        translateButton.setEnabled(false);
        // Cleared before the worker starts, so the Open PA action stays disabled while the request
        // runs.
        lastTranslatedPa = -1;

        Thread worker = new Thread(() -> {
            try {
                // Parsing may evaluate an expression in the debugger, so it runs on the worker
                // thread too.
                long addr = parseOrEvaluateAddress(addressLabel);
                // createWalker reads currentSatp again; if it has been cleared meanwhile, it
                // throws and the catch below reports the message.
                PageTableWalker walker = createWalker();
                if (reverse) {
                    PageTableWalker.ReverseResult rr = walker.translateReverse(addr, cancel);
                    final String detail = buildReverseDetailText(addr, rr);
                    final int count = rr.hits.size();
                    Display.getDefault().asyncExec(() -> {
                        if (cancel.isCancelled()) {
                            return;
                        }
                        // For a reverse search, the input PA itself becomes the target of the Open
                        // PA action, whether or not any VA maps it.
                        lastTranslatedPa = addr;
                        translationDetailText.setText(detail);
                        tabFolder.setSelection(0);
                        if (rr.cancelled) {
                            statusLabel.setText("Search cancelled"); //$NON-NLS-1$
                        } else if (count == 0) {
                            statusLabel.setText("No VA maps this PA"); //$NON-NLS-1$
                        } else {
                            statusLabel.setText(count + " VA mapping(s) found"); //$NON-NLS-1$
                        }
                        updateButtonStates();
                    });
                } else {
                    TranslationResult result = walker.translate(addr);
                    Display.getDefault().asyncExec(() -> {
                        // Only a successful forward walk exposes its PA to the context menu; a
                        // failure resets the marker to -1.
                        lastTranslatedPa = result.isSuccess() ? result.getPa() : -1;
                        translationDetailText.setText(result.toDetailText());
                        tabFolder.setSelection(0);
                        statusLabel.setText(result.isSuccess() ? "Translation OK" : "Translation failed"); //$NON-NLS-1$ //$NON-NLS-2$
                        updateButtonStates();
                    });
                }
            } catch (Exception e) {
                Logging.logError("Error translating address", e, "RiscvMmuView"); //$NON-NLS-1$ //$NON-NLS-2$
                Display.getDefault().asyncExec(() -> {
                    statusLabel.setText("Error: " + e.getMessage()); //$NON-NLS-1$
                    updateButtonStates();
                });
            }
        });
        worker.setName("RISC-V MMU Translate"); //$NON-NLS-1$
        worker.start();
    }

    /** Renders a reverse-search result: one block per hit (mapping VA range,
     *  mapping PA range, page size, level, flags) plus the walk statistics. */
    private String buildReverseDetailText(long pa, PageTableWalker.ReverseResult r) {
        StringBuilder sb = new StringBuilder();
        sb.append("Physical to Virtual translation").append('\n'); //$NON-NLS-1$
        sb.append("  PA             : ").append(fmt(pa)).append('\n'); //$NON-NLS-1$
        Satp satp = currentSatp;
        if (satp != null) {
            sb.append("  Translation    : ").append(satp.getMode().displayName()) //$NON-NLS-1$
              .append(", satp=").append(fmt(satp.getRawValue())).append('\n'); //$NON-NLS-1$
        }
        sb.append("  Tables visited : ").append(r.visitedTables).append('\n'); //$NON-NLS-1$
        // The read-error line appears only when some tables could not be read.
        if (r.readErrors > 0) {
            sb.append("  Read errors    : ").append(r.readErrors).append('\n'); //$NON-NLS-1$
        }
        sb.append('\n');
        // A cancelled search prints no hits, even if the walker collected some before cancelling.
        if (r.cancelled) {
            sb.append("Search cancelled.\n"); //$NON-NLS-1$
            return sb.toString();
        }
        if (r.hits.isEmpty()) {
            sb.append("No page table entry maps this physical address.\n"); //$NON-NLS-1$
            return sb.toString();
        }
        sb.append("Found ").append(r.hits.size()).append(" mapping(s):\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
        for (PageTableWalker.ReverseHit h : r.hits) {
            sb.append("  VA ").append(fmt(h.va)).append('\n'); //$NON-NLS-1$
            sb.append("      mapping  VA ").append(fmt(h.vaStart)) //$NON-NLS-1$
              .append(" .. ").append(fmt(h.vaStart + h.pageSize - 1)).append('\n'); //$NON-NLS-1$
            sb.append("               PA ").append(fmt(h.paBase)) //$NON-NLS-1$
              .append(" .. ").append(fmt(h.paBase + h.pageSize - 1)).append('\n'); //$NON-NLS-1$
            sb.append("               ").append(MmuMapEntry.formatSize(h.pageSize)) //$NON-NLS-1$
              .append(" page, level ").append(h.level) //$NON-NLS-1$
              .append(", flags ").append(h.flags).append('\n'); //$NON-NLS-1$
        }
        // The truncation note comes after the hits that were kept.
        if (r.truncated) {
            sb.append("\nResult truncated: too many mappings.\n"); //$NON-NLS-1$
        }
        return sb.toString();
    }

    /** Address input for both directions: plain numbers parse directly,
     *  anything else is evaluated by the debugger and the first number in
     *  the result is used. */
    private long parseOrEvaluateAddress(String text) throws Exception {
        try {
            // For example, '0x80001000' and '2147487744' parse directly; anything else, such as a
            // symbol name, is sent to the debugger for evaluation.
            return parseValue(text);
        } catch (NumberFormatException e) {
            DebugContextManager.Debugger dbg = getDebugger();
            String value = (dbg == null) ? null : dbg.evaluateExpression(text);
            if (value == null) {
                // The original NumberFormatException is rethrown when there is no debugger, no
                // result, or no number in the result, so the error refers to the user's text.
                throw e;
            }
            // Hex is listed first, so at a '0x' position the whole hex token wins over the decimal
            // '0'. The first match anywhere in the evaluated text is used.
            Matcher m = Pattern.compile("0[xX][0-9a-fA-F]+|\\d+").matcher(value); //$NON-NLS-1$
            if (!m.find()) {
                throw e;
            }
            return parseValue(m.group());
        }
    }

    // ==================== Memory Map ====================

    /** Walks the whole page-table hierarchy on a worker thread and fills the
     *  Memory Map tab. mapLoading keeps the Load button disabled while a walk
     *  runs; a new load or {@code dispose()} bumps mapGeneration, which the
     *  cancellation check of an older walk observes. */
    private void loadMemoryMap() {
        if (getDebugger() == null || getContextManager().getActiveSession() == null) {
            mapStatusLabel.setText("Error: CPU not connected"); //$NON-NLS-1$
            return;
        }
        if (!targetSuspended()) {
            mapStatusLabel.setText("Error: CPU is running, please suspend first"); //$NON-NLS-1$
            return;
        }
        final Satp satp = currentSatp;
        if (satp == null) {
            mapStatusLabel.setText("Error: press Refresh first to read satp"); //$NON-NLS-1$
            return;
        }
        // Bare mode gets an explanatory hint rather than an error, since there are simply no
        // tables to walk.
        if (satp.getMode() == MmuMode.BARE) {
            mapStatusLabel.setText("MMU is off (satp.MODE = Bare): no page tables exist. " //$NON-NLS-1$
                + "Enable paging on the target, or set a custom satp via Settings..."); //$NON-NLS-1$
            return;
        }
        if (!satp.getMode().isSupported()) {
            mapStatusLabel.setText("Error: satp.MODE is reserved/unknown, cannot walk the tables"); //$NON-NLS-1$
            return;
        }

        final int generation;
        synchronized (mapLock) {
            // Bumping the counter makes any earlier walk that is still running see its
            // cancellation check fail.
            generation = ++mapGeneration;
        }
        // Set before the worker is started, so an updateButtonStates call made in the meantime
        // keeps the Load button disabled.
        mapLoading = true;
        loadMapButton.setEnabled(false);
        mapStatusLabel.setText("Walking page tables..."); //$NON-NLS-1$

        Thread worker = new Thread(() -> {
            try {
                PageTableWalker walker = createWalker();
                PageTableWalker.CancellationCheck cancel = new PageTableWalker.CancellationCheck() {
                    @Override
                    public boolean isCancelled() {
                        synchronized (mapLock) {
                            return generation != mapGeneration;
                        }
                    }
                };
                // Progress callbacks come from the worker thread. Each one is posted to the UI and
                // checks that the label still exists before writing.
                PageTableWalker.ProgressListener progress = new PageTableWalker.ProgressListener() {
                    @Override
                    public void onProgress(final int entries, final int tables) {
                        Display.getDefault().asyncExec(() -> {
                            if (mapStatusLabel != null && !mapStatusLabel.isDisposed()) {
                                mapStatusLabel.setText(
                                    "Walking... " + entries + " entries, " + tables + " tables"); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        });
                    }
                };
                PageTableWalker.MapBuildResult result = walker.buildFullMap(cancel, progress);
                Display.getDefault().asyncExec(() -> {
                    mapLoading = false;
                    if (cancel.isCancelled()) {
                        updateButtonStates();
                        return;
                    }
                    // mapEntries is only changed on the UI thread, where the viewer also reads it.
                    mapEntries.clear();
                    // The counts below use result.entries, the mapped entries only, so the
                    // inserted Unmapped rows are not counted.
                    mapEntries.addAll(insertUnmappedHoles(result.entries));
                    mapTableViewer.refresh();

                    StringBuilder s = new StringBuilder();
                    s.append(result.entries.size()).append(" entries"); //$NON-NLS-1$
                    s.append(", ").append(result.visitedTables).append(" tables"); //$NON-NLS-1$ //$NON-NLS-2$
                    if (result.truncated) {
                        s.append(" (truncated: entry limit reached)"); //$NON-NLS-1$
                    }
                    if (result.cancelled) {
                        s.append(" (cancelled)"); //$NON-NLS-1$
                    }
                    if (result.readErrors > 0) {
                        s.append(", ").append(result.readErrors).append(" table(s) unreadable"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    mapStatusLabel.setText(s.toString());
                    updateButtonStates();
                });
            } catch (Exception e) {
                Logging.logError("Error building memory map", e, "RiscvMmuView"); //$NON-NLS-1$ //$NON-NLS-2$
                Display.getDefault().asyncExec(() -> {
                    mapLoading = false;
                    mapStatusLabel.setText("Error: " + e.getMessage()); //$NON-NLS-1$
                    updateButtonStates();
                });
            }
        });
        worker.setName("RISC-V MMU Map Builder"); //$NON-NLS-1$
        worker.start();
    }

    // ==================== Page Tree (lazy) ====================

    /** Rebuilds the tree root from the current satp (root node only; children
     *  load lazily on expansion). */
    private void updatePageTreeRoot() {
        if (pageTreeViewer == null || pageTreeViewer.getTree().isDisposed()) {
            return;
        }
        Satp satp = currentSatp;
        List<MmuTreeNode> input = new ArrayList<>();
        if (satp == null || !satp.getMode().isSupported()) {
            treeStatusLabel.setText(satp == null ? "Press Refresh to load the root page table" //$NON-NLS-1$
                : "MMU off or unsupported mode - no page tables"); //$NON-NLS-1$
        } else {
            MmuTreeNode root = MmuTreeNode.root(
                "Root Table @ " + fmt(satp.getRootTablePhys()) //$NON-NLS-1$
                    + " (" + satp.getMode().displayName() //$NON-NLS-1$
                    + ", level " + (satp.getMode().getLevels() - 1) + ")", //$NON-NLS-1$ //$NON-NLS-2$
                satp.getRootTablePhys(), satp.getMode().getLevels() - 1);
            input.add(root);
            treeStatusLabel.setText("Expand the root node to walk the page tables"); //$NON-NLS-1$
        }
        pageTreeViewer.setInput(input);
    }

    /** Expands one node on demand: reads its next-level table on a worker
     *  thread, builds the child nodes (coalescing runs of invalid descriptors
     *  when Coalesce Invalid Entries is on), then refreshes the viewer node. */
    private void loadTreeChildren(final MmuTreeNode node) {
        // Stops a re-read on collapse and expand, and a second worker while one is still loading.
        if (node.loaded || node.loading || !node.hasChildren) {
            return;
        }
        if (currentSatp == null || !currentSatp.getMode().isSupported()) {
            return;
        }
        // loading is set on the UI thread before the worker starts, so a quick second expansion
        // sees it and returns.
        node.loading = true;
        if (treeStatusLabel != null && !treeStatusLabel.isDisposed()) {
            treeStatusLabel.setText("Loading page table level..."); //$NON-NLS-1$
        }
        Thread worker = new Thread(() -> {
            List<MmuTreeNode> children = new ArrayList<>();
            String error = null;
            try {
                PageTableWalker walker = createWalker();
                // Reads every entry of the node's table at the node's level. An exception leaves
                // the child list empty and keeps its message for the status line.
                List<PageTableWalker.PageTableNode> ptes = walker.readTableLevelAll(node.tablePhys, node.level);
                children = buildChildNodes(walker, node, ptes);
            } catch (Exception e) {
                error = e.getMessage();
            }
            final List<MmuTreeNode> loadedChildren = children;
            final String err = error;
            Display.getDefault().asyncExec(() -> {
                node.loading = false;
                // The node is marked loaded even on failure, so re-expanding does not retry.
                // Refresh or a coalescing change rebuilds the tree with a new, unloaded root.
                node.loaded = true;
                node.children = loadedChildren;
                if (treeStatusLabel != null && !treeStatusLabel.isDisposed()) {
                    if (err != null) {
                        treeStatusLabel.setText("Error: " + err); //$NON-NLS-1$
                    } else if (loadedChildren.isEmpty()) {
                        treeStatusLabel.setText("No PTEs (or table page unreadable)"); //$NON-NLS-1$
                    } else {
                        treeStatusLabel.setText(loadedChildren.size() + " entries in the expanded table"); //$NON-NLS-1$
                    }
                }
                if (pageTreeViewer != null && !pageTreeViewer.getTree().isDisposed()) {
                    // refresh(node) makes the viewer ask the content provider again and pick up
                    // the newly stored children.
                    pageTreeViewer.refresh(node);
                }
            });
        });
        worker.setName("RISC-V MMU Table Loader"); //$NON-NLS-1$
        worker.start();
    }

    /**
     * Converts the walker's per-level PTE list into tree child nodes. Adjacent
     * invalid or reserved descriptors are folded into one KIND_FAULT summary
     * node when Coalesce Invalid Entries is on.
     */
    private List<MmuTreeNode> buildChildNodes(PageTableWalker walker, MmuTreeNode parent,
            List<PageTableWalker.PageTableNode> ptes) {
        // The current satp's mode supplies the sign extension and the page sizes for the VA of
        // each child.
        Satp satp = currentSatp;
        if (satp == null) {
            return new ArrayList<>();
        }
        MmuMode mode = satp.getMode();
        List<MmuTreeNode> out = new ArrayList<>();
        int i = 0;
        while (i < ptes.size()) {
            PageTableWalker.PageTableNode p = ptes.get(i);
            // Reserved encodings count as faults alongside invalid PTEs, both here and in the run
            // scan below.
            boolean fault = !p.pte.isValid() || p.pte.isReservedEncoding();
            if (!fault) {
                out.add(toTreeNode(walker, parent, p, mode));
                i++;
                continue;
            }
            if (!coalesceInvalid) {
                // Coalescing off: one node per invalid PTE.
                long singleBase = walker.vaBaseForIndex(parent.vaBase, p.level, p.index);
                long singleStart = mode.signExtendVa(singleBase);
                out.add(MmuTreeNode.fault(singleBase, singleStart,
                    mode.pageSizeAtLevel(p.level), p, 1));
                i++;
                continue;
            }
            // j scans forward to the first usable PTE, so the run covers indices i through j-1.
            int j = i + 1;
            while (j < ptes.size()) {
                PageTableWalker.PageTableNode q = ptes.get(j);
                if (q.pte.isValid() && !q.pte.isReservedEncoding()) {
                    break;
                }
                j++;
            }
            int count = j - i;
            long vaBase = walker.vaBaseForIndex(parent.vaBase, p.level, p.index);
            long vaStart = mode.signExtendVa(vaBase);
            // For example, four consecutive invalid PTEs at a level where pageSizeAtLevel returns
            // 0x200000 give one node spanning 0x800000 from the first PTE's VA.
            long span = mode.pageSizeAtLevel(p.level) * count;
            out.add(MmuTreeNode.fault(vaBase, vaStart, span, p, count));
            // Jumps past the whole run, so each PTE lands in exactly one node.
            i = j;
        }
        return out;
    }

    /** Converts one valid PTE into a pointer (table) or leaf (page) node. */
    private MmuTreeNode toTreeNode(PageTableWalker walker, MmuTreeNode parent,
            PageTableWalker.PageTableNode p, MmuMode mode) {
        long vaBase = walker.vaBaseForIndex(parent.vaBase, p.level, p.index);
        long vaStart = mode.signExtendVa(vaBase);
        // A pointer and a leaf at the same level cover the same VA span; the pointer's span is
        // subdivided by the entries of its child table.
        long span = mode.pageSizeAtLevel(p.level);
        if (p.pointer) {
            // The child table sits one level below the entry that points to it.
            return MmuTreeNode.pointer(vaBase, vaStart, span, p, p.level - 1);
        }
        return MmuTreeNode.leaf(vaBase, vaStart, span, p);
    }

    // ==================== Shared helpers ====================

    /** Reads physical memory through the debugger. If a bulk read of more
     *  than 256 bytes fails, retries in 256-byte chunks; returns null if any
     *  part is missing or unreadable. */
    private static byte[] readPhysMemory(DebugContextManager.Debugger dbg, long physAddr, int length) {
        // The address is passed as a hex string, and the whole length is tried in one read first.
        MemoryByte[] mem = dbg.readMemory("0x" + Long.toHexString(physAddr), length); //$NON-NLS-1$
        // The chunked fallback applies only to requests above 256 bytes; a failed smaller read
        // falls through and returns null below.
        if (mem == null && length > 256) {
            byte[] out = new byte[length];
            int chunk;
            // chunk is set before off advances by it, and the last chunk may be shorter. For
            // example, 1000 bytes are read as 256, 256, 256 and 232.
            for (int off = 0; off < length; off += chunk) {
                chunk = Math.min(256, length - off);
                MemoryByte[] part = dbg.readMemory("0x" + Long.toHexString(physAddr + off), chunk); //$NON-NLS-1$
                // A missing or short chunk fails the whole request, so callers never receive a
                // partly filled buffer.
                if (part == null || part.length < chunk) {
                    return null;
                }
                for (int i = 0; i < chunk; i++) {
                    if (!part[i].isReadable()) {
                        return null;
                    }
                    out[off + i] = part[i].getValue();
                }
            }
            return out;
        }
        if (mem == null || mem.length < length) {
            return null;
        }
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            if (!mem[i].isReadable()) {
                return null; // reject the whole request on any hole
            }
            out[i] = mem[i].getValue();
        }
        return out;
    }

    /**
     * Builds the page-table walker for the current satp, reading physical
     * memory through the debugger. Throws with a message instead of returning
     * null so callers can report a precise error.
     */
    private PageTableWalker createWalker() throws Exception {
        // Snapshot of currentSatp, so the walker's mode and root table come from the same value
        // even if the field changes later.
        final Satp satp = currentSatp;
        if (satp == null) {
            throw new Exception("No satp state - press Refresh first"); //$NON-NLS-1$
        }
        if (!satp.getMode().isSupported()) {
            throw new Exception("MMU mode " + satp.getMode().displayName() + " is not supported"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        DebugContextManager.Debugger dbg = getDebugger();
        if (dbg == null) {
            throw new Exception("CPU not connected"); //$NON-NLS-1$
        }
        // Every walker read goes through readPhysMemory with the debugger fetched here. A null
        // result is passed straight back to the walker.
        PhysMemReader reader = new PhysMemReader() {
            @Override
            public byte[] read(long physAddr, int length) throws Exception {
                return readPhysMemory(dbg, physAddr, length);
            }
        };
        return new PageTableWalker(satp.getMode(), satp.getRootTablePhys(), reader);
    }

    /** Parses a hex (0x prefix) or decimal value as an unsigned long. */
    private static long parseValue(String valStr) throws NumberFormatException {
        valStr = valStr.trim();
        if (valStr.startsWith("0x") || valStr.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
            // Unsigned parsing accepts values with bit 63 set. For example, '0xFFFFFFFF80000000'
            // becomes a negative long with the same bits, where a signed parse would throw.
            return Long.parseUnsignedLong(valStr.substring(2), 16);
        }
        // Text in neither form throws NumberFormatException, which parseOrEvaluateAddress treats
        // as its signal to ask the debugger.
        return Long.parseUnsignedLong(valStr);
    }

    /** Formats a value as hex fit for the detected XLEN (32-bit targets show
     *  8 digits). */
    private String fmt(long v) {
        // 32-bit display pads to 8 digits and keeps the bits above 31, so a 34-bit Sv32 physical
        // address such as 0x300001000 shows whole.
        if (currentXlen == 32) {
            return String.format("0x%08X", v); //$NON-NLS-1$
        }
        return String.format("0x%016X", v); //$NON-NLS-1$
    }

    /** Opens physAddr in the standard Memory view as an extended memory
     *  block of the current debug target. */
    private void openInMemoryView(long physAddr) {
        // The memory context from the context manager is preferred; the launch's debug target is
        // the fallback for both the retrieval adapter and the context.
        Object context = getContextManager().getMemoryContext();
        Object retrievalAdapter = null;
        if (context instanceof IAdaptable) {
            retrievalAdapter = ((IAdaptable) context).getAdapter(IMemoryBlockRetrieval.class);
        }
        if (retrievalAdapter == null) {
            IDebugTarget target = findDebugTarget();
            if (target != null) {
                retrievalAdapter = target.getAdapter(IMemoryBlockRetrieval.class);
            }
            if (retrievalAdapter == null) {
                // The two messages distinguish having no session at all from having a target that
                // lacks the retrieval adapter.
                if (context == null && target == null) {
                    MessageDialog.openError(getSite().getShell(), "Open in Memory View", //$NON-NLS-1$
                        "No active debug session (CPU not connected)"); //$NON-NLS-1$
                } else {
                    MessageDialog.openError(getSite().getShell(), "Open in Memory View", //$NON-NLS-1$
                        "The debug target does not support extended memory blocks"); //$NON-NLS-1$
                }
                return;
            }
        }
        // The extended retrieval interface is needed because the block is requested by an address
        // expression together with a context.
        if (!(retrievalAdapter instanceof IMemoryBlockRetrievalExtension)) {
            MessageDialog.openError(getSite().getShell(), "Open in Memory View", //$NON-NLS-1$
                "The debug target does not support extended memory blocks"); //$NON-NLS-1$
            return;
        }
        if (context == null) {
            // With no memory context, the debug target itself serves as the context for the block.
            context = findDebugTarget();
        }
        try {
            IMemoryBlockExtension block = ((IMemoryBlockRetrievalExtension) retrievalAdapter)
                .getExtendedMemoryBlock("0x" + Long.toHexString(physAddr), context); //$NON-NLS-1$
            if (block == null) {
                MessageDialog.openError(getSite().getShell(), "Open in Memory View", //$NON-NLS-1$
                    "Failed to create a memory block for address " + fmt(physAddr)); //$NON-NLS-1$
                return;
            }
            // Registering the block with the memory block manager makes it appear in the Memory
            // view; showView then brings that view forward.
            DebugPlugin.getDefault().getMemoryBlockManager().addMemoryBlocks(new IMemoryBlock[] { block });
            getSite().getPage().showView("org.eclipse.debug.ui.MemoryView"); //$NON-NLS-1$
        } catch (DebugException | PartInitException e) {
            Logging.logError("Failed to open Memory view", e, "RiscvMmuView"); //$NON-NLS-1$ //$NON-NLS-2$
            MessageDialog.openError(getSite().getShell(), "Open in Memory View", //$NON-NLS-1$
                "Failed to open Memory view: " + e.getMessage()); //$NON-NLS-1$
        }
    }

    /** Finds the target: exact launch-config match with the active session
     *  first, then any live OpenOCD/J-Link launch. */
    private IDebugTarget findDebugTarget() {
        org.eclipse.debug.core.ILaunchConfiguration config = getContextManager().getActiveLaunchConfiguration();
        IDebugTarget fallback = null;
        for (IDebugTarget target : org.eclipse.debug.core.DebugPlugin.getDefault().getLaunchManager().getDebugTargets()) {
            org.eclipse.debug.core.ILaunch launch = target.getLaunch();
            // Terminated targets and targets without a launch are skipped.
            if (launch == null || target.isTerminated()) {
                continue;
            }
            org.eclipse.debug.core.ILaunchConfiguration launchConfig = launch.getLaunchConfiguration();
            // An exact configuration match returns immediately. Otherwise the first live target of
            // one of two specific launch-configuration types is kept as the fallback.
            if (config != null && config.equals(launchConfig)) {
                return target;
            }
            if (fallback == null && launchConfig != null) {
                try {
                    String typeId = launchConfig.getType().getIdentifier();
                    if ("ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType".equals(typeId) //$NON-NLS-1$
                        || "ilg.gnumcueclipse.debug.gdbjtag.jlink.launchConfigurationType".equals(typeId)) { //$NON-NLS-1$
                        fallback = target;
                    }
                } catch (CoreException e) {
                    // keep scanning
                }
            }
        }
        return fallback;
    }

    // ==================== View menu actions ====================

    /** Contributes Refresh / Freeze Data / Update When Hidden / coalesce
     *  into the view menu. */
    private void contributeViewActions() {
        IMenuManager menu = getViewSite().getActionBars().getMenuManager();
        menu.add(new Action("Refresh") { //$NON-NLS-1$
            @Override
            public void run() {
                refreshMmu();
            }
        });
        menu.add(new Action("Freeze Data", Action.AS_CHECK_BOX) { //$NON-NLS-1$
            @Override
            public void run() {
                // Unfreezing refreshes right away, so the view catches up with the target state it
                // ignored while frozen.
                freezeData = isChecked();
                if (!freezeData) {
                    refreshMmu();
                }
            }
        });
        Action updateHidden = new Action("Update View When Hidden", Action.AS_CHECK_BOX) { //$NON-NLS-1$
            @Override
            public void run() {
                updateWhenHidden = isChecked();
            }
        };
        // Check states are seeded from the field defaults, so the menu matches the initial
        // behaviour.
        updateHidden.setChecked(updateWhenHidden);
        menu.add(updateHidden);
        // "Coalesce Invalid Entries" (default on): one summary line per run
        // of consecutive invalid PTEs.
        Action coalesce = new Action("Coalesce Invalid Entries", Action.AS_CHECK_BOX) { //$NON-NLS-1$
            @Override
            public void run() {
                coalesceInvalid = isChecked();
                // The tree is rebuilt because children already loaded were grouped under the old
                // coalescing setting.
                refreshPageTree();
            }
        };
        coalesce.setChecked(coalesceInvalid);
        menu.add(coalesce);
    }

    /** Rebuilds the tree from the root so the current coalescing setting
     *  applies; expanded children are dropped. */
    private void refreshPageTree() {
        if (pageTreeViewer == null || pageTreeViewer.getTree().isDisposed()) {
            return;
        }
        // Clearing the input first drops every loaded child; updatePageTreeRoot then sets a fresh,
        // unloaded root.
        pageTreeViewer.setInput(new ArrayList<>());
        if (currentSatp != null && currentSatp.getMode().isSupported()) {
            updatePageTreeRoot();
        }
    }

    /** Maintains viewVisible from part-lifecycle events, and refreshes when
     *  the view becomes visible before satp has been read. */
    private void installVisibilityListener() {
        visibilityListener = new org.eclipse.ui.IPartListener2() {
            private boolean isThis(org.eclipse.ui.IWorkbenchPartReference ref) {
                // getPart(false) compares against an existing part without forcing a restore.
                return ref != null && ref.getPart(false) == RiscvMmuView.this;
            }

            @Override
            public void partVisible(org.eclipse.ui.IWorkbenchPartReference ref) {
                if (!isThis(ref)) {
                    return;
                }
                viewVisible = true;
                // Read satp once the view is shown if it has not been read yet.
                if (!freezeData && currentSatp == null) {
                    // Deferred with asyncExec, so the refresh runs after the part event has been
                    // fully handled.
                    Display.getDefault().asyncExec(() -> refreshMmu());
                }
            }

            @Override
            public void partHidden(org.eclipse.ui.IWorkbenchPartReference ref) {
                if (isThis(ref)) {
                    viewVisible = false;
                }
            }

            @Override
            public void partActivated(org.eclipse.ui.IWorkbenchPartReference ref) {
                if (isThis(ref)) {
                    viewVisible = true;
                }
            }

            @Override
            public void partClosed(org.eclipse.ui.IWorkbenchPartReference ref) {
                // no-op
            }

            @Override
            public void partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference ref) {
                // no-op
            }

            @Override
            public void partDeactivated(org.eclipse.ui.IWorkbenchPartReference ref) {
                // no-op
            }

            @Override
            public void partOpened(org.eclipse.ui.IWorkbenchPartReference ref) {
                if (isThis(ref)) {
                    viewVisible = true;
                }
            }

            @Override
            public void partInputChanged(org.eclipse.ui.IWorkbenchPartReference ref) {
                // no-op
            }
        };
        getSite().getPage().addPartListener(visibilityListener);
    }

    @Override
    public void setFocus() {
        if (tabFolder != null) {
            tabFolder.setFocus();
        }
    }

    @Override
    public void dispose() {
        // Bump the map generation so an in-flight map walk sees its
        // cancellation check fail.
        synchronized (mapLock) {
            mapGeneration++;
        }
        if (pageTreeMenuManager != null) {
            pageTreeMenuManager.dispose();
            pageTreeMenuManager = null;
        }
        if (translationMenuManager != null) {
            translationMenuManager.dispose();
            translationMenuManager = null;
        }
        if (visibilityListener != null) {
            // The listener is registered with the workbench page, which outlives this view, so it
            // is removed here to stop callbacks into a disposed part.
            getSite().getPage().removePartListener(visibilityListener);
            visibilityListener = null;
        }
        // Cancel any in-flight reverse search.
        synchronized (translateLock) {
            // Bumping the counter makes a reverse search still running see its cancellation check
            // fail.
            translateGeneration++;
        }
        // The font was created in createPartControl, so this view disposes it, once, guarded by
        // isDisposed.
        if (monoFont != null && !monoFont.isDisposed()) {
            monoFont.dispose();
        }
        // Base-class disposal runs last, after this view's background walks have been told to
        // stop.
        super.dispose();
    }
}
