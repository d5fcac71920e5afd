/*
 * Runs a modal dialog in which the user picks RISC-V ISA extensions and sees the matching -march,
 * -mabi and -mtune flags update as they go. Extension data comes from a JSON resource and is
 * indexed by lowercase name. It is drawn as category sections of check-box cards, with a
 * navigation chip bar, a search box and a core combo that filters the cards. Every change goes
 * through the check and uncheck handlers, which keep dependencies, conflicts, composites and
 * one-of groups consistent inside the shared selectedExtensions set. After each change,
 * updatePreview repaints the cards and recomputes the flag strings. On OK, the dialog stores the
 * full -march string and the part of it that is not already in the base architecture.
 */
package org.talvevan.ide.importHandler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Extension Selector Dialog (flattened categories, section Select All). */
public class ExtensionSelectorDialog extends Dialog {

    /**
     * ISA width used to filter extensions by architecture. A core selection replaces it: RV64 when
     * the core's arch starts with "rv64", otherwise RV32. Choosing "All Series" restores the width
     * given to the constructor.
     */
    private Architecture currentArchitecture = Architecture.RV32;
    /**
     * Arch string whose base segment supplies the base letters for every rule and for the -march
     * prefix. It is replaced by the selected core's arch and restored from initialArchString when
     * the combo goes back to "All Series".
     */
    private String archString;
    /**
     * Lowercased copy of the constructor's extension string. okPressed strips it from the end of
     * the arch string to recover the core's own letters. An empty value means nothing is stripped.
     */
    private String initialExtensionsRaw = "";
    private String initialArchString;
    private Architecture initialArchitecture;
    /**
     * Set inside the loader, which runs from the constructor, so it is already known when the
     * status label is first filled. When set, the status label shows the load error instead of a
     * count.
     */
    private boolean extensionsLoadFailed;
    private Set<String> initialSelection = new HashSet<>();
    /**
     * The single source of truth for what is checked. Keys are lowercase; widgets are only
     * synchronised from it by refreshCards and updateTreeCheckState. It starts as a copy of
     * initialSelection, so changes never touch the initial set.
     */
    private Set<String> selectedExtensions = new HashSet<>();

    private Text searchText;

    private List<RiscvExtension> allExtensions;
    /**
     * Lookup keyed by lowercase name, with lowercase ids added as aliases. The handlers and
     * isEffectivelySelected use it to turn a selection key back into its extension.
     */
    private Map<String, RiscvExtension> extensionMap;

    private Label statusLabel;

    private ScrolledComposite sectionsScrolled;
    private Composite sectionsContent;
    private Composite categoryNavBar;
    /**
     * Selected-count badge for each visible category id, in chip order. It is cleared and refilled
     * whenever the nav bar is rebuilt.
     */
    private final Map<String, Label> categoryNavBadges = new LinkedHashMap<>();
    private final Map<String, Composite> categoryNavItems = new LinkedHashMap<>();
    /**
     * Signature of the visible category ids joined with '|' (for example "base|vector|"). The nav
     * bar is only rebuilt when a newly computed signature differs from this one.
     */
    private String navBarKey = "";
    /**
     * This map and the next three are keyed by the lowercase extension name. They are filled once
     * per card by createExtensionCard and are used to find a card's widgets from a selection key.
     */
    private final Map<String, Button> checkButtons = new HashMap<>();
    private final Map<String, Label> descLabels = new HashMap<>();
    private final Map<String, Label> reasonLabels = new HashMap<>();
    private final Map<String, Composite> cardComposites = new HashMap<>();
    /**
     * One entry per category that had at least one extension when the sections were built, in
     * build order. Filtering, select-all and nav-bar scrolling all walk this list.
     */
    private final List<WebCategorySection> categorySections = new ArrayList<>();
    /**
     * Replaced as a side effect of loadFromStream when the JSON has a non-empty webCategories
     * array. While it stays empty, categories are derived from the extensions themselves.
     */
    private List<WebCategoryInfo> webCategories = new ArrayList<>();

    private Label archLabel;
    private Text marchText;
    private Text mabiText;
    private Text mtuneText;
    private Text gccText;

    /**
     * The colour fields are allocated in create before the widgets that use them exist, and are
     * disposed in close.
     */
    private Color COLOR_STANDARD;
    private Color COLOR_CUSTOM;
    private Color COLOR_COMPOSITE;
    private Color COLOR_SELECTED_BORDER;
    private Color COLOR_DISABLED;
    /**
     * Series of the selected core. An empty string means no series filter, so every extension
     * counts as available.
     */
    private String currentSeries = "";
    private List<NucleiCore> coreList;
    private org.eclipse.swt.widgets.Combo coreCombo;
    /**
     * Must be set through setPreselectCore before the dialog is created, because it is only read
     * while the core combo is being built.
     */
    private String preselectCoreName;

    /**
     * Order of single-letter extensions in the -march prefix. Letters missing from this list are
     * dropped by extractBaseLetters and sort last when letters are ordered. For example,
     * "rv32imafdc" yields i, m, a, f, d, c.
     */
    private static final List<String> CANONICAL_ORDER = Arrays.asList(
            "i", "e", "m", "a", "f", "d", "g", "q", "l", "c",
            "b", "j", "t", "p", "v", "h", "s");

    /** Mutual-exclusion groups: selecting one deselects the others. */
    private static final List<Set<String>> SINGLE_SELECT_GROUPS = Arrays.asList(
            new HashSet<>(Arrays.asList("zve32x", "zve32f", "zve64x", "zve64f", "zve64d", "v")),
            new HashSet<>(Arrays.asList("zvl128b", "zvl256b", "zvl512b", "zvl1024b")),
            new HashSet<>(Arrays.asList("xxldsp", "xxldspn1x", "xxldspn2x", "xxldspn3x")));

    /**
     * Prepares the selection state before any widget exists: the initial selection is parsed
     * first, then the extension data is loaded, and only then can the arch-implied letters be
     * added, because that step looks them up in extensionMap. A null arch falls back to RV32.
     */
    public ExtensionSelectorDialog(Shell parentShell, String currentExtensions,
            Architecture arch, String archString) {
        super(parentShell);
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
        setBlockOnOpen(true);
        this.currentArchitecture = arch != null ? arch : Architecture.RV32;
        this.initialArchitecture = this.currentArchitecture;
        this.archString = archString;
        this.initialArchString = archString;
        // Stored lowercased so okPressed can compare it against the lowercased arch string.
        this.initialExtensionsRaw = currentExtensions != null ? currentExtensions.toLowerCase() : "";
        parseInitialSelection(currentExtensions);
        initializeExtensions();
        // For example, with archString "rv32imac" and a JSON that defines "c", this adds "c" and
        // its component "zca" to the selection before the dialog opens.
        syncArchImpliedExtensions();
    }

    /**
     * Splits an underscore-joined list such as "zba_Zbb__zicsr" into {zba, zbb, zicsr}. Empty
     * pieces are skipped and every piece is lowercased. A null or empty input leaves both sets
     * empty.
     */
    private void parseInitialSelection(String currentExtensions) {
        initialSelection.clear();
        if (currentExtensions != null && !currentExtensions.isEmpty()) {
            String[] parts = currentExtensions.split("_");
            for (String part : parts) {
                if (!part.isEmpty()) {
                    initialSelection.add(part.toLowerCase());
                }
            }
        }
        selectedExtensions = new HashSet<>(initialSelection);
    }

    /**
     * Builds the lookup by lowercase name. An id that differs from its name is added only if no
     * earlier entry took that key. A name always overwrites, so a later extension's name replaces
     * an earlier id alias with the same spelling.
     */
    private void initializeExtensions() {
        allExtensions = createExtensionList();
        extensionMap = new HashMap<>();
        for (RiscvExtension ext : allExtensions) {
            extensionMap.put(ext.getName().toLowerCase(), ext);
            if (ext.getId() != null && !ext.getId().equalsIgnoreCase(ext.getName())) {
                extensionMap.putIfAbsent(ext.getId().toLowerCase(), ext);
            }
        }
    }

    /**
     * Must run on the UI thread, because it uses Display.getCurrent. It is called from create
     * before super.create, since the cards read COLOR_COMPOSITE and COLOR_CUSTOM for their badges
     * while the dialog area is built.
     */
    private void initColors() {
        Display display = Display.getCurrent();
        COLOR_STANDARD = new Color(display, 0, 100, 200);
        COLOR_CUSTOM = new Color(display, 230, 120, 0);
        COLOR_COMPOSITE = new Color(display, 128, 0, 128);
        COLOR_DISABLED = new Color(display, 150, 150, 150);
        COLOR_SELECTED_BORDER = new Color(display, 0, 100, 200);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("RISC-V ISA Extension Selector");
        // Size is capped at 1200x800 and kept 40 px inside the primary monitor's client area, but
        // never below 640x480. For example, on an 800x600 client area the size is 760x560; on
        // 600x400 it becomes 640x480.
        Rectangle monitor = newShell.getDisplay().getPrimaryMonitor().getClientArea();
        int w = Math.min(1200, monitor.width - 40);
        int h = Math.min(800, monitor.height - 40);
        newShell.setSize(Math.max(w, 640), Math.max(h, 480));
        newShell.setMinimumSize(640, 480);
    }

    /**
     * Centers the shell over the active workbench window when one exists; otherwise the default
     * placement is kept.
     */
    @Override
    public void create() {
        initColors();
        super.create();
        Shell shell = getShell();
        if (shell != null) {
            org.eclipse.ui.IWorkbenchWindow workwindow =
                                            org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (workwindow != null) {
                Shell parentShell = workwindow.getShell();
                if (parentShell != null) {
                    Rectangle parentBounds = parentShell.getBounds();
                    Rectangle shellBounds = shell.getBounds();
                    shell.setLocation(
                            parentBounds.x + (parentBounds.width - shellBounds.width) / 2,
                            parentBounds.y + (parentBounds.height - shellBounds.height) / 2);
                }
            }
        }
        // Deferred because the scrolled area still reports zero width during creation, and
        // relayoutSections returns early when the width is zero or less. Once the shell is laid
        // out, this pass sets the real wrap widths.
        Display.getCurrent().asyncExec(() -> relayoutSections());
    }

    /**
     * Builds the left side first: arch and core row, search, nav bar, sections, then status. The
     * output panel on the right comes after. The final updatePreview fills the output fields that
     * did not exist when the sections were first refreshed.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        SashForm sashForm = new SashForm(area, SWT.HORIZONTAL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite leftComposite = new Composite(sashForm, SWT.NONE);
        leftComposite.setLayout(new GridLayout(1, false));
        leftComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        createArchitectureLabel(leftComposite);
        createSearchBar(leftComposite);
        createCategoryNavBar(leftComposite);
        createExtensionSections(leftComposite);
        createStatusLabel(leftComposite);

        Composite rightComposite = new Composite(sashForm, SWT.NONE);
        rightComposite.setLayout(new GridLayout(1, false));
        rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createOutputPanel(rightComposite);
        // The left pane gets 65% of the width and the output panel 35%.
        sashForm.setWeights(new int[]{65, 35});

        updatePreview();
        return area;
    }

    /**
     * Five-column row: caption, arch label, series caption, core combo and clear button. When no
     * core is preselected, the arch label shows the constructor's arch string in upper case, or
     * the architecture's display name if that string is empty.
     */
    private void createArchitectureLabel(Composite parent) {
        Composite archComposite = new Composite(parent, SWT.NONE);
        archComposite.setLayout(new GridLayout(5, false));
        archComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        Label label = new Label(archComposite, SWT.NONE);
        label.setText("Target Architecture:");
        archLabel = new Label(archComposite, SWT.NONE);
        String displayArch = archString != null && !archString.isEmpty()
                ? archString.toUpperCase() : currentArchitecture.getDisplayName();
        archLabel.setText(displayArch);
        archLabel.setFont(Display.getCurrent().getSystemFont());
        Label seriesLabel = new Label(archComposite, SWT.NONE);
        seriesLabel.setText("Core Series:");
        coreCombo = new org.eclipse.swt.widgets.Combo(archComposite, SWT.READ_ONLY);
        coreCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        loadCoreList();
        if (coreList != null && !coreList.isEmpty()) {
            // Combo index 0 is "All Series", so core i in coreList sits at combo index i + 1.
            // Every index conversion below subtracts 1 for this.
            String[] items = new String[coreList.size() + 1];
            items[0] = "All Series";
            for (int i = 0; i < coreList.size(); i++) {
                items[i + 1] = coreList.get(i).name + " (" + coreList.get(i).series + ")";
            }
            coreCombo.setItems(items);
            coreCombo.select(0);
        }
        coreCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A user pick clears the previous selection, because the core's arch replaces the
                // base the extensions were chosen for.
                applyCoreSelection(coreCombo.getSelectionIndex(), true);
            }
        });

        // Mouse-wheel over the combo scrolls the extension sections instead of
        // changing the selected core.
        coreCombo.addListener(SWT.MouseVerticalWheel, e -> {
            if (sectionsScrolled != null && !sectionsScrolled.isDisposed()) {
                org.eclipse.swt.widgets.ScrollBar vBar = sectionsScrolled.getVerticalBar();
                if (vBar != null) {
                    int inc = vBar.getIncrement();
                    // e.count is positive when scrolling up. For example, with count 3 and an
                    // increment of 16, the selection moves up by 48 px. It is clamped between the
                    // minimum and maximum minus thumb, so it never scrolls past either end.
                    int sel = vBar.getSelection() - e.count * inc;
                    sel = Math.max(vBar.getMinimum(),
                            Math.min(vBar.getMaximum() - vBar.getThumb(), sel));
                    vBar.setSelection(sel);
                    sectionsScrolled.setOrigin(0, sel);
                }
            }
            // Cancelling the event stops the read-only combo from also stepping to another core.
            e.doit = false;
        });

        // The preselection runs here, before the sections exist. applyCoreSelection is still safe:
        // refreshCards returns on an empty checkButtons map, the output panel is not built yet,
        // and applyFilters returns while sectionsContent is null. Passing false keeps the caller's
        // initial selection, minus the entries the core cannot support.
        if (preselectCoreName != null && !preselectCoreName.isEmpty() && coreList != null) {
            for (int i = 0; i < coreList.size(); i++) {
                if (coreList.get(i).name.equalsIgnoreCase(preselectCoreName)) {
                    coreCombo.select(i + 1);
                    applyCoreSelection(i + 1, false);
                    break;
                }
            }
        }

        Button clearBtn = new Button(archComposite, SWT.PUSH);
        clearBtn.setText("Clear Extensions");
        clearBtn.setToolTipText("Clear all non-base extensions, keep only base arch letters");
        clearBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                clearSelectedExtensions();
            }
        });
    }

    /**
     * Switches the arch, architecture and series to the chosen core, or back to the constructor
     * values for index 0 or an out-of-range index. It then prunes the selection, re-adds the
     * arch-implied extensions and refreshes cards, output, status and filtering. Keys missing from
     * extensionMap are never pruned.
     */
    private void applyCoreSelection(int idx, boolean clearExisting) {
        if (idx > 0 && coreList != null && idx - 1 < coreList.size()) {
            NucleiCore core = coreList.get(idx - 1);
            this.currentSeries = core.series;
            this.archString = core.arch;
            if (archLabel != null && !archLabel.isDisposed()) {
                archLabel.setText(core.arch.toUpperCase());
            }
            // Only the "rv64" prefix is checked. For example, "rv64imafdc" gives RV64 and
            // "rv32emc" gives RV32.
            this.currentArchitecture = core.arch.toLowerCase().startsWith("rv64")
                    ? Architecture.RV64 : Architecture.RV32;
            if (clearExisting) {
                selectedExtensions.clear();
            } else {
                // Drop selections that are no longer valid for the new core's ISA /
                // series; the rest of the user's choices are preserved.
                selectedExtensions.removeIf(key -> {
                    RiscvExtension ext = extensionMap.get(key);
                    return ext != null && (!ext.isSupportedOn(currentArchitecture)
                            || !ext.isAvailableForSeries(currentSeries));
                });
            }
            // Runs after the clear or prune so that letters in the new core's arch, such as the
            // "c" in "rv32imac", come back selected together with their components.
            syncArchImpliedExtensions();
            updatePreview();
            updateStatusLabel();
        } else {
            this.currentSeries = "";
            // Back on the constructor's arch, only extensions the original width cannot support
            // are removed; series no longer filters anything.
            this.archString = initialArchString;
            this.currentArchitecture = initialArchitecture;
            if (archLabel != null && !archLabel.isDisposed()) {
                archLabel.setText(initialArchString != null && !initialArchString.isEmpty()
                        ? initialArchString.toUpperCase() : currentArchitecture.getDisplayName());
            }
            if (extensionMap != null) {
                // With no core to impose a series, only the ISA filter applies; drop
                // selections the base ISA can no longer support and keep the rest.
                selectedExtensions.removeIf(key -> {
                    RiscvExtension ext = extensionMap.get(key);
                    return ext != null && !ext.isSupportedOn(currentArchitecture);
                });
            }
            updatePreview();
            updateStatusLabel();
        }
        // Runs on both paths because the series filter decides which cards are visible.
        applyFilters();
    }

    /** Pre-select a core by name (case-insensitive) when the core combo is built. */
    public void setPreselectCore(String coreName) {
        this.preselectCoreName = coreName;
    }

    /** Core selected in the dropdown, or null for "All Series". */
    public String getSelectedCoreName() {
        // The combo can already be disposed when this is called after the dialog closes; then the
        // index is -1 and the core recorded when OK was pressed is returned.
        int idx = (coreCombo != null && !coreCombo.isDisposed()) ? coreCombo.getSelectionIndex() : -1;
        if (idx > 0 && coreList != null && idx - 1 < coreList.size()) {
            return coreList.get(idx - 1).name;
        }
        return (coreCombo == null || coreCombo.isDisposed()) ? selectedCoreName : null;
    }

    /**
     * Fixed core table: each row is name, arch string, ABI and series. The series is used as the
     * -mtune value and as the availability filter; the ABI becomes -mabi when that core is
     * selected.
     */
    private void loadCoreList() {
        coreList = new ArrayList<>();
        String[][] cores = {
            {"N100E", "rv32ec", "ilp32e", "nuclei-100-series"},
            {"N100EM", "rv32emc", "ilp32e", "nuclei-100-series"},
            {"N100", "rv32ic", "ilp32", "nuclei-100-series"},
            {"N100M", "rv32imc", "ilp32", "nuclei-100-series"},
            {"N200", "rv32imc", "ilp32", "nuclei-200-series"},
            {"N200E", "rv32emc", "ilp32e", "nuclei-200-series"},
            {"N201", "rv32iac", "ilp32", "nuclei-200-series"},
            {"N201E", "rv32eac", "ilp32e", "nuclei-200-series"},
            {"N202", "rv32ic", "ilp32", "nuclei-200-series"},
            {"N202E", "rv32ec", "ilp32e", "nuclei-200-series"},
            {"N203", "rv32imac", "ilp32", "nuclei-200-series"},
            {"N203E", "rv32emac", "ilp32e", "nuclei-200-series"},
            {"N205", "rv32imac", "ilp32", "nuclei-200-series"},
            {"N205E", "rv32emac", "ilp32e", "nuclei-200-series"},
            {"N300E", "rv32emac", "ilp32e", "nuclei-300-series"},
            {"N300", "rv32imac", "ilp32", "nuclei-300-series"},
            {"N300F", "rv32imafc", "ilp32f", "nuclei-300-series"},
            {"N300FD", "rv32imafdc", "ilp32d", "nuclei-300-series"},
            {"N305", "rv32imac", "ilp32", "nuclei-300-series"},
            {"N307", "rv32imafc", "ilp32f", "nuclei-300-series"},
            {"N307FD", "rv32imafdc", "ilp32d", "nuclei-300-series"},
            {"N600", "rv32imac", "ilp32", "nuclei-600-series"},
            {"N600F", "rv32imafc", "ilp32f", "nuclei-600-series"},
            {"N600FD", "rv32imafdc", "ilp32d", "nuclei-600-series"},
            {"U600", "rv32imac", "ilp32", "nuclei-600-series"},
            {"U600F", "rv32imafc", "ilp32f", "nuclei-600-series"},
            {"U600FD", "rv32imafdc", "ilp32d", "nuclei-600-series"},
            {"NX600", "rv64imac", "lp64", "nuclei-600-series"},
            {"NX600F", "rv64imafc", "lp64f", "nuclei-600-series"},
            {"NX600FD", "rv64imafdc", "lp64d", "nuclei-600-series"},
            {"UX600", "rv64imac", "lp64", "nuclei-600-series"},
            {"UX600F", "rv64imafc", "lp64f", "nuclei-600-series"},
            {"UX600FD", "rv64imafdc", "lp64d", "nuclei-600-series"},
            {"N900", "rv32imac", "ilp32", "nuclei-900-series"},
            {"N900F", "rv32imafc", "ilp32f", "nuclei-900-series"},
            {"N900FD", "rv32imafdc", "ilp32d", "nuclei-900-series"},
            {"U900", "rv32imac", "ilp32", "nuclei-900-series"},
            {"U900F", "rv32imafc", "ilp32f", "nuclei-900-series"},
            {"U900FD", "rv32imafdc", "ilp32d", "nuclei-900-series"},
            {"NX900", "rv64imac", "lp64", "nuclei-900-series"},
            {"NX900F", "rv64imafc", "lp64f", "nuclei-900-series"},
            {"NX900FD", "rv64imafdc", "lp64d", "nuclei-900-series"},
            {"UX900", "rv64imac", "lp64", "nuclei-900-series"},
            {"UX900F", "rv64imafc", "lp64f", "nuclei-900-series"},
            {"UX900FD", "rv64imafdc", "lp64d", "nuclei-900-series"},
            {"NX1000", "rv64imac", "lp64", "nuclei-1000-series"},
            {"NX1000F", "rv64imafc", "lp64f", "nuclei-1000-series"},
            {"NX1000FD", "rv64imafdc", "lp64d", "nuclei-1000-series"},
            {"UX1000", "rv64imac", "lp64", "nuclei-1000-series"},
            {"UX1000F", "rv64imafc", "lp64f", "nuclei-1000-series"},
            {"UX1000FD", "rv64imafdc", "lp64d", "nuclei-1000-series"}
        };
        // Rows are built in table order, and this order is the combo order after the "All Series"
        // entry.
        for (String[] row : cores) {
            coreList.add(new NucleiCore(row[0], row[1], row[2], row[3]));
        }
    }

    /**
     * Search filtering is scheduled 150 ms after each edit instead of running inside the modify
     * event, always with the same Runnable instance. Pressing Escape clears the text, which fires
     * another modify and so another filter pass.
     */
    private void createSearchBar(Composite parent) {
        Composite searchComposite = new Composite(parent, SWT.NONE);
        searchComposite.setLayout(new GridLayout(2, false));
        searchComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        Label searchLabel = new Label(searchComposite, SWT.NONE);
        searchLabel.setText("Search: ");
        searchText = new Text(searchComposite, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH);
        searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        searchText.setMessage("Type to filter extensions...");
        Runnable filterTask = () -> applyFilters();
        searchText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                Display.getCurrent().timerExec(150, filterTask);
            }
        });
        searchText.addKeyListener(new org.eclipse.swt.events.KeyAdapter() {
            @Override
            public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
                if (e.keyCode == SWT.ESC) {
                    searchText.setText("");
                }
            }
        });
    }

    /** Category quick-navigation bar (click to jump) showing per-category selected counts. */
    private void createCategoryNavBar(Composite parent) {
        categoryNavBar = new Composite(parent, SWT.NONE);
        org.eclipse.swt.layout.RowLayout rowLayout = new org.eclipse.swt.layout.RowLayout(SWT.HORIZONTAL);
        rowLayout.wrap = true;  // wrap chips to new rows
        rowLayout.spacing = 6;
        rowLayout.marginTop = 2;
        rowLayout.marginBottom = 2;
        categoryNavBar.setLayout(rowLayout);
        categoryNavBar.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    }

    /**
     * Rebuild the nav bar only when the set of visible categories changes;
     * otherwise just refresh each category's selected-count badge.
     */
    private void refreshCategoryNavBar() {
        if (categoryNavBar == null || categoryNavBar.isDisposed()) return;
        List<WebCategoryInfo> visibleCats = new ArrayList<>();
        Map<String, Integer> selectedCounts = new LinkedHashMap<>();
        for (WebCategoryInfo info : getEffectiveWebCategories()) {
            int total = 0, selected = 0;
            for (RiscvExtension ext : getExtensionsForWebCategory(info.id)) {
                // Only the series is checked here, not the search text, so chips stay visible
                // while a search hides every card of a category.
                if (!isExtensionSupportedOnCurrentCore(ext)) continue;
                total++;
                if (selectedExtensions.contains(ext.getName().toLowerCase())) selected++;
            }
            if (total > 0) {
                visibleCats.add(info);
                selectedCounts.put(info.id, selected);
            }
        }
        StringBuilder sig = new StringBuilder();
        for (WebCategoryInfo info : visibleCats) sig.append(info.id).append('|');
        if (!sig.toString().equals(navBarKey)) {
            navBarKey = sig.toString();
            // Disposing the old chips also disposes their badge labels, so both maps are cleared
            // before new chips are added.
            for (Control child : categoryNavBar.getChildren()) child.dispose();
            categoryNavBadges.clear();
            categoryNavItems.clear();
            for (WebCategoryInfo info : visibleCats) {
                createCategoryNavChip(info);
            }
            categoryNavBar.layout(true, true);
            categoryNavBar.getParent().layout(true, true);
        }
        // Refresh the badge selected-counts (always current, even when layout is unchanged).
        for (Map.Entry<String, org.eclipse.swt.widgets.Label> entry : categoryNavBadges.entrySet()) {
            Integer count = selectedCounts.get(entry.getKey());
            int n = count != null ? count : 0;
            entry.getValue().setText(n > 0 ? String.valueOf(n) : "");
        }
        categoryNavBar.layout(true, true);
    }

    /**
     * Each chip is a bordered two-column composite: name and badge. The same click handler is
     * added to the chip and to both labels, because a click on a label does not reach its parent
     * composite.
     */
    private void createCategoryNavChip(WebCategoryInfo info) {
        Composite chip = new Composite(categoryNavBar, SWT.BORDER);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 6;
        layout.marginHeight = 2;
        layout.horizontalSpacing = 4;
        chip.setLayout(layout);
        chip.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
        chip.setToolTipText(info.description != null ? info.description : info.name);

        Label name = new Label(chip, SWT.NONE);
        name.setText(info.name);
        name.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));

        Label badge = new Label(chip, SWT.CENTER);
        badge.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        badge.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
        badge.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));

        org.eclipse.swt.events.MouseAdapter clickHandler = new org.eclipse.swt.events.MouseAdapter() {
            @Override
            public void mouseDown(org.eclipse.swt.events.MouseEvent e) {
                scrollToCategory(info.id);
            }
        };
        chip.addMouseListener(clickHandler);
        name.addMouseListener(clickHandler);
        badge.addMouseListener(clickHandler);

        categoryNavBadges.put(info.id, badge);
        categoryNavItems.put(info.id, chip);
    }

    /**
     * Scrolls so the first visible section with this id starts at the top of the viewport. Its y
     * location is measured inside sectionsContent, which is the scrolled content. A hidden section
     * is not scrolled to; nothing happens.
     */
    private void scrollToCategory(String categoryId) {
        if (sectionsScrolled == null || sectionsScrolled.isDisposed()) return;
        for (WebCategorySection section : categorySections) {
            if (section.info != null && section.info.id.equals(categoryId)
                    && section.sectionComposite != null && !section.sectionComposite.isDisposed()
                    && section.sectionComposite.getVisible()) {
                sectionsScrolled.setOrigin(0, section.sectionComposite.getLocation().y);
                return;
            }
        }
    }

    /**
     * Despite the name, only the series is tested. With no core selected, currentSeries is empty
     * and every extension passes.
     */
    private boolean isExtensionSupportedOnCurrentCore(RiscvExtension ext) {
        if (!currentSeries.isEmpty() && !ext.isAvailableForSeries(currentSeries)) {
            return false;
        }
        return true;
    }

    /**
     * The scrolled content expands on both axes, and its minimum size is recomputed by
     * relayoutSections. The resize listener recomputes wrap widths and the content height whenever
     * the viewport changes. The initial refreshCards and applyFilters set the check states,
     * disabled reasons and visibility on the new cards.
     */
    private void createExtensionSections(Composite parent) {
        Group sectionsGroup = new Group(parent, SWT.NONE);
        sectionsGroup.setText("Available Extensions");
        sectionsGroup.setLayout(new GridLayout(1, false));
        sectionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        sectionsScrolled = new ScrolledComposite(sectionsGroup, SWT.BORDER | SWT.V_SCROLL);
        sectionsScrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sectionsScrolled.setExpandHorizontal(true);
        sectionsScrolled.setExpandVertical(true);
        if (sectionsScrolled.getVerticalBar() != null) {
            // A 16 px step; the combo's wheel handler scrolls by multiples of this increment.
            sectionsScrolled.getVerticalBar().setIncrement(16);
        }

        sectionsContent = new Composite(sectionsScrolled, SWT.NONE);
        sectionsContent.setLayout(new GridLayout(1, false));

        buildSections();

        sectionsScrolled.setContent(sectionsContent);
        sectionsScrolled.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                relayoutSections();
            }
        });
        relayoutSections();
        refreshCards();
        applyFilters();
    }

    /**
     * Sections are built once; later changes only hide or show cards. A category with no
     * extensions gets no section and no entry in categorySections.
     */
    private void buildSections() {
        List<WebCategoryInfo> cats = getEffectiveWebCategories();
        for (WebCategoryInfo info : cats) {
            List<RiscvExtension> exts = getExtensionsForWebCategory(info.id);
            if (exts.isEmpty()) continue;
            createCategorySection(info, exts);
        }
    }

    /**
     * Uses the JSON categories sorted by sortOrder. List.sort is stable, so entries with equal
     * sortOrder keep their JSON order. Without JSON categories, one category is derived per
     * distinct web category of the extensions, in first-seen order. Extensions with no web
     * category go under "other", whose name is the id itself.
     */
    private List<WebCategoryInfo> getEffectiveWebCategories() {
        if (webCategories != null && !webCategories.isEmpty()) {
            List<WebCategoryInfo> sorted = new ArrayList<>(webCategories);
            sorted.sort(Comparator.comparingInt(c -> c.sortOrder));
            return sorted;
        }
        Map<String, WebCategoryInfo> derived = new LinkedHashMap<>();
        for (RiscvExtension ext : allExtensions) {
            String catId = ext.getWebCategory() != null ? ext.getWebCategory() : "other";
            derived.computeIfAbsent(catId, id -> {
                WebCategoryInfo info = new WebCategoryInfo();
                info.id = id;
                info.name = id;
                info.description = "";
                return info;
            });
        }
        return new ArrayList<>(derived.values());
    }

    /**
     * Returns the extensions in the order they were loaded. The null-to-"other" mapping must match
     * getEffectiveWebCategories, or such extensions would never appear in a section.
     */
    private List<RiscvExtension> getExtensionsForWebCategory(String categoryId) {
        List<RiscvExtension> result = new ArrayList<>();
        for (RiscvExtension ext : allExtensions) {
            String catId = ext.getWebCategory() != null ? ext.getWebCategory() : "other";
            if (catId.equals(categoryId)) {
                result.add(ext);
            }
        }
        return result;
    }

    /**
     * Builds a header with title, wrapping description and a Select All button, then a
     * three-column grid with equal-width columns holding one card per extension. The section
     * records its extension keys so select-all and filtering can reach the cards.
     */
    private void createCategorySection(WebCategoryInfo info, List<RiscvExtension> exts) {
        WebCategorySection section = new WebCategorySection();
        section.info = info;

        Composite sectionComposite = new Composite(sectionsContent, SWT.NONE);
        sectionComposite.setLayout(new GridLayout(1, false));
        sectionComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        section.sectionComposite = sectionComposite;

        Composite header = new Composite(sectionComposite, SWT.NONE);
        header.setLayout(new GridLayout(3, false));
        header.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        Label title = new Label(header, SWT.NONE);
        title.setText(info.name);
        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        Label desc = new Label(header, SWT.WRAP);
        desc.setText(info.description != null ? info.description : "");
        desc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
        GridData descGd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // A starting width only; relayoutSections later replaces it with the room left beside the
        // title and button.
        descGd.widthHint = 120;
        desc.setLayoutData(descGd);
        section.titleLabel = title;
        section.descLabel = desc;

        Button selectAllBtn = new Button(header, SWT.PUSH);
        selectAllBtn.setText("Select All");
        // Size the button for the longer of its two labels so it does not
        // truncate when its text is toggled.
        int wSelect = selectAllBtn.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        selectAllBtn.setText("Deselect All");
        int wDeselect = selectAllBtn.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        selectAllBtn.setText("Select All");
        GridData btnGd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        // For example, if "Select All" measures 70 px and "Deselect All" 84 px, the hint is 90 px.
        btnGd.widthHint = Math.max(wSelect, wDeselect) + 6;
        selectAllBtn.setLayoutData(btnGd);
        selectAllBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                toggleSectionSelection(section);
            }
        });
        section.actionButton = selectAllBtn;

        Composite cardsGrid = new Composite(sectionComposite, SWT.NONE);
        cardsGrid.setLayout(new GridLayout(3, true));
        cardsGrid.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        for (RiscvExtension ext : exts) {
            String key = createExtensionCard(cardsGrid, ext);
            section.extKeys.add(key);
        }
        categorySections.add(section);
    }

    /**
     * Builds one card: a bold check box with an optional badge, the description, a Details button
     * when the extension has a URL, and a hidden red reason label. It returns the lowercase name
     * used as the key in all widget maps.
     */
    private String createExtensionCard(Composite parent, RiscvExtension ext) {
        String key = ext.getName().toLowerCase();
        Composite card = new Composite(parent, SWT.BORDER);
        card.setLayout(new GridLayout(1, false));
        card.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The paint listener reads this flag. refreshCards sets it and calls redraw only when the
        // value actually changes.
        card.setData("selected", Boolean.FALSE);
        card.addPaintListener(e -> {
            if (Boolean.TRUE.equals(card.getData("selected")) && COLOR_SELECTED_BORDER != null
                    && !COLOR_SELECTED_BORDER.isDisposed()) {
                Rectangle r = card.getClientArea();
                e.gc.setForeground(COLOR_SELECTED_BORDER);
                e.gc.setLineWidth(2);
                // A 2 px frame inset by 1 px. With width and height reduced by 3, it stays inside
                // the client area and is not clipped at the right or bottom edge.
                e.gc.drawRectangle(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
                e.gc.setLineWidth(1);
            }
        });

        Composite row = new Composite(card, SWT.NONE);
        row.setLayout(new GridLayout(2, false));
        row.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        Button check = new Button(row, SWT.CHECK);
        check.setText(ext.getDisplayName());
        check.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        check.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        check.setToolTipText(buildExtensionTooltip(ext));

        Label badge = new Label(row, SWT.NONE);
        // A composite badge takes precedence over the custom badge. Standard extensions leave the
        // label empty.
        if (ext.isComposite()) {
            badge.setText("[Composite]");
            badge.setForeground(COLOR_COMPOSITE);
        } else if (ext.getExtensionType() == ExtensionType.CUSTOM) {
            badge.setText("[Nuclei]");
            badge.setForeground(COLOR_CUSTOM);
        }
        badge.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

        Label descLabel = new Label(card, SWT.WRAP);
        descLabel.setText(ext.getDescription() != null ? ext.getDescription() : "");
        descLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
        GridData descGd = new GridData(SWT.FILL, SWT.FILL, true, true);
        descGd.widthHint = 80;
        descLabel.setLayoutData(descGd);
        descLabels.put(key, descLabel);

        String docUrl = ext.getUrl();
        if (docUrl != null && !docUrl.isEmpty()) {
            Composite detailsRow = new Composite(card, SWT.NONE);
            detailsRow.setLayout(new GridLayout(1, false));
            detailsRow.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

            Button infoBtn = new Button(detailsRow, SWT.PUSH);
            infoBtn.setText("Details");
            infoBtn.setToolTipText(buildExtensionTooltip(ext));
            infoBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
            infoBtn.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    String url = ext.getUrl();
                    if (url != null && !url.isEmpty()) {
                        Program.launch(url);
                    }
                }
            });
        }

        Label reason = new Label(card, SWT.WRAP);
        reason.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
        GridData reasonGd = new GridData(SWT.FILL, SWT.NONE, true, false);
        reasonGd.widthHint = 80;
        // Hidden and excluded at first, so it takes no space. refreshCards shows it only for an
        // extension that is disabled and not selected.
        reasonGd.exclude = true;
        reason.setLayoutData(reasonGd);
        reason.setVisible(false);

        check.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The handlers may refuse a change (a dialog declined, or an arch dependency not
                // met). In that case the check box is set back, because SWT has already toggled
                // it. The finally block refreshes the preview even if a handler throws, so the
                // cards resync from selectedExtensions.
                boolean checked = check.getSelection();
                try {
                    if (checked) {
                        if (!handleExtensionChecked(ext)) {
                            check.setSelection(false);
                        }
                    } else {
                        if (!handleExtensionUnchecked(ext)) {
                            check.setSelection(true);
                        }
                    }
                } catch (Exception ex) {
                    System.err.println("[ExtensionSelector] Error handling check change: " + ex);
                } finally {
                    updatePreview();
                    updateStatusLabel();
                }
            }
        });

        checkButtons.put(key, check);
        reasonLabels.put(key, reason);
        cardComposites.put(key, card);
        return key;
    }

    /**
     * The text is "name: description", then one line for each non-empty dependency, conflict or
     * base-arch list, and a hint line when a URL exists. This method reads getDependencies,
     * getConflicts and getDependsOnArch without null checks.
     */
    private String buildExtensionTooltip(RiscvExtension ext) {
        StringBuilder tip = new StringBuilder();
        tip.append(ext.getName()).append(": ").append(ext.getDescription());
        if (!ext.getDependencies().isEmpty()) {
            tip.append("\nDependencies: ").append(String.join(", ", ext.getDependencies()));
        }
        if (!ext.getConflicts().isEmpty()) {
            tip.append("\nConflicts: ").append(String.join(", ", ext.getConflicts()));
        }
        if (!ext.getDependsOnArch().isEmpty()) {
            tip.append("\nRequires base ARCH: ").append(String.join(", ", ext.getDependsOnArch()));
        }
        if (ext.getUrl() != null && !ext.getUrl().isEmpty()) {
            tip.append("\nClick to open documentation");
        }
        return tip.toString();
    }

    /** All visible selectable cards become selected; if all selected, clear all. */
    private void toggleSectionSelection(WebCategorySection section) {
        if (isSectionFullySelected(section)) {
            for (String key : section.extKeys) {
                RiscvExtension ext = extensionMap.get(key);
                Composite card = cardComposites.get(key);
                if (ext != null && card != null && card.isVisible()
                        && selectedExtensions.contains(key)) {
                    handleExtensionUnchecked(ext, false);
                }
            }
        } else {
            for (String key : section.extKeys) {
                RiscvExtension ext = extensionMap.get(key);
                Composite card = cardComposites.get(key);
                if (ext != null && card != null && card.isVisible()
                        && !selectedExtensions.contains(key)
                        && getDisabledReason(ext) == null) {
                    handleExtensionChecked(ext);
                }
            }
        }
        updatePreview();
        updateStatusLabel();
    }

    /** True when the category's selectable (visible, enabled) cards are all selected. */
    private boolean isSectionFullySelected(WebCategorySection section) {
        int selectable = 0;
        int selected = 0;
        for (String key : section.extKeys) {
            RiscvExtension ext = extensionMap.get(key);
            Composite card = cardComposites.get(key);
            if (ext == null || card == null || !card.isVisible()) continue;
            boolean deselectable = getDisabledReason(ext) == null
                    || selectedExtensions.contains(key);
            if (!deselectable) continue;
            selectable++;
            if (selectedExtensions.contains(key)) selected++;
        }
        return selectable > 0 && selected == selectable;
    }

    /** Flip each section button between "Select All" and "Deselect All". */
    private void refreshSectionButtons() {
        for (WebCategorySection section : categorySections) {
            Button btn = section.actionButton;
            if (btn == null || btn.isDisposed()) continue;
            String newText = isSectionFullySelected(section) ? "Deselect All" : "Select All";
            if (!newText.equals(btn.getText())) {
                btn.setText(newText);
                // Re-layout the header row so the button keeps its reserved space.
                btn.getParent().layout(true);
            }
        }
    }

    /**
     * Two passes. The first layout sets real widths, then the wrap hints are derived from them:
     * for each section, header width minus title width minus button width minus 40, with a floor
     * of 80. For example, 600 - 100 - 90 - 40 gives 370. The second layout and computeSize then
     * give the content height the scroller needs.
     */
    private void relayoutSections() {
        if (sectionsScrolled == null || sectionsScrolled.isDisposed()) return;
        int width = sectionsScrolled.getClientArea().width;
        if (width <= 0) return;
        Point current = sectionsContent.getSize();
        // The old height is kept while the width is updated, so the first layout is done against
        // the new viewport width.
        sectionsScrolled.setMinSize(new Point(width, Math.max(current.y, 0)));
        sectionsContent.layout(true, true);
        for (WebCategorySection section : categorySections) {
            if (section.descLabel == null || section.descLabel.isDisposed()) continue;
            int inner = section.sectionComposite.getClientArea().width;
            if (inner <= 0) continue;
            int titleW = (section.titleLabel != null && !section.titleLabel.isDisposed())
                    ? section.titleLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x : 0;
            int btnW = (section.actionButton != null && !section.actionButton.isDisposed())
                    ? section.actionButton.getSize().x : 0;
            int hint = inner - titleW - btnW - 40;
            ((GridData) section.descLabel.getLayoutData()).widthHint = Math.max(80, hint);
        }
        // Use the card's actual content width (clientArea) and leave margin so wrapped
        // text never paints into the card's right border / clipped column.
        int cardInnerWidth = 0;
        // The first visible card that has a size is taken as representative, which works because
        // the grids use equal-width columns. If no card is visible, the hints are left as they
        // were.
        for (Composite card : cardComposites.values()) {
            if (!card.isDisposed() && card.isVisible() && card.getSize().x > 0) {
                cardInnerWidth = card.getClientArea().width;
                break;
            }
        }
        if (cardInnerWidth > 0) {
            // For example, a card whose client area is 220 px wide gets description and reason
            // hints of 208 px, and the hint never goes below 80.
            int hint = Math.max(80, cardInnerWidth - 12);
            for (Label l : descLabels.values()) {
                if (!l.isDisposed()) ((GridData) l.getLayoutData()).widthHint = hint;
            }
            for (Label l : reasonLabels.values()) {
                if (!l.isDisposed()) ((GridData) l.getLayoutData()).widthHint = hint;
            }
        }
        sectionsContent.layout(true, true);
        Point size = sectionsContent.computeSize(width, SWT.DEFAULT);
        sectionsScrolled.setMinSize(new Point(width, size.y));
    }

    /**
     * Returns false to reject the check, either because the base arch misses a required letter or
     * because the user declined to replace a conflict. Otherwise it applies, in order: conflict
     * removal, one-of groups, adding the extension, its dependencies, composite components, and
     * C/Zce exclusion. It returns true.
     */
    private boolean handleExtensionChecked(RiscvExtension ext) {
        String extName = ext.getName().toLowerCase();
        if (!ext.getDependsOnArch().isEmpty()) {
            // Only the part before the first '_' counts. For example, with archString
            // "rv32imac_zicsr", "rv32imac" is searched for each required letter. Note that
            // contains also matches letters inside "rv32".
            String baseArch = baseSegmentOf(archString != null ? archString.toLowerCase() : "");
            List<String> missingArchDeps = new ArrayList<>();
            for (String archDep : ext.getDependsOnArch()) {
                if (!baseArch.contains(archDep.toLowerCase())) {
                    missingArchDeps.add(archDep);
                }
            }
            if (!missingArchDeps.isEmpty()) {
                MessageBox dialog = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
                dialog.setText("Architecture Dependency Not Met");
                dialog.setMessage("'" + ext.getDisplayName() + "' requires base ARCH to contain: "
                        + String.join(", ", missingArchDeps)
                        + ".\nCurrent ARCH: " + archString
                        + "\n\nPlease select a Core with the required base extensions first.");
                dialog.open();
                return false;
            }
        }
        Set<String> conflictingSelected = new HashSet<>();
        for (String conflict : ext.getConflicts()) {
            // Conflicts are matched against exact lowercase keys in the selection; id aliases are
            // not resolved here.
            if (selectedExtensions.contains(conflict)) {
                conflictingSelected.add(conflict);
            }
        }
        if (!conflictingSelected.isEmpty()) {
            StringBuilder conflictNames = new StringBuilder();
            for (String conflict : conflictingSelected) {
                if (conflictNames.length() > 0) conflictNames.append(", ");
                RiscvExtension conflictExt = extensionMap.get(conflict);
                if (conflictExt != null) {
                    conflictNames.append(conflictExt.getDisplayName());
                } else {
                    conflictNames.append(conflict);
                }
            }
            MessageBox dialog = new MessageBox(getShell(),
                    SWT.ICON_WARNING | SWT.YES | SWT.NO);
            dialog.setText("Extension Conflict");
            dialog.setMessage("'" + ext.getDisplayName() + "' conflicts with: "
                    + conflictNames.toString()
                    + ".\n\nDo you want to replace the conflicting extension(s) with '"
                    + ext.getDisplayName() + "'?");
            int result = dialog.open();
            if (result != SWT.YES) return false;
            for (String conflict : conflictingSelected) {
                selectedExtensions.remove(conflict);
                updateTreeCheckState(conflict, false);
            }
        }
        // The member just checked stays; the others in its group are unchecked. For example,
        // checking "zvl512b" while "zvl128b" is selected removes "zvl128b".
        for (Set<String> group : SINGLE_SELECT_GROUPS) {
            if (group.contains(extName)) {
                for (String other : group) {
                    if (!other.equals(extName) && selectedExtensions.contains(other)) {
                        selectedExtensions.remove(other);
                        updateTreeCheckState(other, false);
                    }
                }
            }
        }
        selectedExtensions.add(extName);
        // Dependencies are added without calling this handler for them, so their own dependencies
        // and conflicts are not processed.
        for (String dep : ext.getDependencies()) {
            if (!selectedExtensions.contains(dep.toLowerCase())) {
                selectedExtensions.add(dep.toLowerCase());
                updateTreeCheckState(dep, true);
            }
        }
        // Auto-select the composite's component extensions.
        if (ext.isComposite()) {
            List<String> components = getCompositeComponents(ext);
            for (String comp : components) {
                String compKey = comp.toLowerCase();
                if (!selectedExtensions.contains(compKey)) {
                    selectedExtensions.add(compKey);
                    updateTreeCheckState(compKey, true);
                    RiscvExtension compExt = extensionMap.get(compKey);
                    if (compExt != null && compExt.isComposite()) {
                        // Recurses only into nested composites that were not already selected. Its
                        // return value is ignored, so a refused nested check leaves that component
                        // key selected.
                        handleExtensionChecked(compExt);
                    }
                }
            }
        }

        // C and Zce are mutually exclusive: selecting one drops the other and its
        // exclusive parts.
        if ("c".equals(extName)) {
            for (String k : new String[] {"zce", "zcb", "zcmp", "zcmt"}) {
                if (selectedExtensions.remove(k)) {
                    updateTreeCheckState(k, false);
                }
            }
        } else if ("zce".equals(extName)) {
            if (selectedExtensions.remove("c")) {
                updateTreeCheckState("c", false);
            }
            if (selectedExtensions.remove("zcd")) {
                updateTreeCheckState("zcd", false);
            }
        }

        // Called last, so the card reflects the final state even when one of the steps above
        // unchecked and rechecked its button.
        updateTreeCheckState(extName, true);
        return true;
    }

    private boolean handleExtensionUnchecked(RiscvExtension ext) {
        return handleExtensionUnchecked(ext, true);
    }

    /**
     * Collects the selected composites containing this extension (by name or id), the selected
     * extensions that list it as a dependency, and, when it is the last vector compute extension,
     * the vector-only dependents. If anything was collected and confirm is true, a Yes/No dialog
     * can abort with false. Otherwise the dependents are removed, then the extension, then its own
     * components when it is a composite.
     */
    private boolean handleExtensionUnchecked(RiscvExtension ext, boolean confirm) {
        String extName = ext.getName().toLowerCase();
        List<String> parentComposites = new ArrayList<>();
        for (String selected : selectedExtensions) {
            RiscvExtension selectedExt = extensionMap.get(selected);
            if (selectedExt != null && selectedExt.isComposite()) {
                for (String comp : getCompositeComponents(selectedExt)) {
                    if (comp.toLowerCase().equals(extName)
                            || comp.toLowerCase().equals(ext.getId().toLowerCase())) {
                        parentComposites.add(selectedExt.getDisplayName());
                        break;
                    }
                }
            }
        }
        List<String> dependentExts = new ArrayList<>();
        for (String selected : selectedExtensions) {
            RiscvExtension selectedExt = extensionMap.get(selected);
            // The dependency lists are compared against the lowercase name only, so a dependency
            // written with different case or as an id does not match.
            if (selectedExt != null && selectedExt.getDependencies().contains(extName)) {
                dependentExts.add(selectedExt.getDisplayName());
            }
        }
        // Removing the last vector computation extension (V / Zve*) also drops the
        // crypto-vector extensions and Zvl*b lengths.
        List<String> vectorDependentKeys = new ArrayList<>();
        // For example, with {v, zvl256b, zvkned} selected, where zvkned is in the crypto-vector
        // category, unchecking v with no other vector extension left collects zvl256b and zvkned
        // for removal.
        if (VECTOR_COMPUTE_EXTS.contains(extName)) {
            boolean otherVectorRemains = false;
            for (String vc : VECTOR_COMPUTE_EXTS) {
                if (!vc.equals(extName) && selectedExtensions.contains(vc)) {
                    otherVectorRemains = true;
                    break;
                }
            }
            if (!otherVectorRemains) {
                for (String selected : selectedExtensions) {
                    RiscvExtension selectedExt = extensionMap.get(selected);
                    if (selectedExt != null && "crypto-vector".equals(selectedExt.getWebCategory())) {
                        vectorDependentKeys.add(selected);
                        dependentExts.add(selectedExt.getDisplayName());
                    }
                    if (isVectorLengthExtension(selected)) {
                        vectorDependentKeys.add(selected);
                        RiscvExtension zvlExt = extensionMap.get(selected);
                        dependentExts.add(zvlExt != null ? zvlExt.getDisplayName() : selected);
                    }
                }
            }
        }
        if (!parentComposites.isEmpty() || !dependentExts.isEmpty()) {
            if (confirm) {
                StringBuilder msg = new StringBuilder();
                if (!parentComposites.isEmpty()) {
                    msg.append("'").append(ext.getDisplayName())
                            .append("' is a component of composite extension(s): ")
                            .append(String.join(", ", parentComposites)).append(".\n");
                }
                if (!dependentExts.isEmpty()) {
                    msg.append("'").append(ext.getDisplayName())
                            .append("' is required by: ")
                            .append(String.join(", ", dependentExts)).append(".\n");
                }
                msg.append("\nDeselecting it will also deselect the dependent/composite "
                        + "extension(s). Continue?");
                MessageBox dialog = new MessageBox(getShell(),
                        SWT.ICON_WARNING | SWT.YES | SWT.NO);
                dialog.setText("Dependency Warning");
                dialog.setMessage(msg.toString());
                int result = dialog.open();
                if (result != SWT.YES) return false;
            }
            // Iterates over a copy because the loop removes entries from selectedExtensions.
            for (String selected : new ArrayList<>(selectedExtensions)) {
                RiscvExtension selectedExt = extensionMap.get(selected);
                if (selectedExt != null && selectedExt.isComposite()) {
                    for (String comp : getCompositeComponents(selectedExt)) {
                        if (comp.toLowerCase().equals(extName)
                                || comp.toLowerCase().equals(ext.getId().toLowerCase())) {
                            selectedExtensions.remove(selected);
                            updateTreeCheckState(selected, false);
                            break;
                        }
                    }
                }
            }
            for (String depName : dependentExts) {
                for (String selected : new ArrayList<>(selectedExtensions)) {
                    RiscvExtension selectedExt = extensionMap.get(selected);
                    if (selectedExt != null && selectedExt.getDisplayName().equals(depName)) {
                        selectedExtensions.remove(selected.toLowerCase());
                        updateTreeCheckState(selected.toLowerCase(), false);
                    }
                }
            }
            // Remove vector-family dependents (crypto-vector / Zvl*b) whose vector base was removed.
            for (String key : vectorDependentKeys) {
                selectedExtensions.remove(key);
                updateTreeCheckState(key, false);
            }
        }
        selectedExtensions.remove(extName);
        updateTreeCheckState(extName, false);
        // Components are removed without checking whether another selected composite also contains
        // them.
        if (ext.isComposite()) {
            for (String comp : getCompositeComponents(ext)) {
                String compKey = comp.toLowerCase();
                if (selectedExtensions.remove(compKey)) {
                    updateTreeCheckState(compKey, false);
                }
            }
        }
        return true;
    }

    /**
     * Updates only the check box. The card frame, enabled state and reason label wait for the next
     * refreshCards. A key with no card is ignored.
     */
    private void updateTreeCheckState(String extName, boolean checked) {
        Button btn = checkButtons.get(extName.toLowerCase());
        if (btn != null && !btn.isDisposed()) {
            btn.setSelection(checked);
        }
    }

    private void createStatusLabel(Composite parent) {
        statusLabel = new Label(parent, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        statusLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        updateStatusLabel();
    }

    /**
     * The load failure takes precedence. Otherwise the count is the raw size of the selection,
     * including arch letters and component keys such as zca. For example, {c, zca} reads "2
     * extension(s) selected.".
     */
    private void updateStatusLabel() {
        if (statusLabel == null || statusLabel.isDisposed()) return;
        if (extensionsLoadFailed) {
            statusLabel.setText("Could not load riscv_extensions.json - no extensions available.");
            return;
        }
        int count = selectedExtensions.size();
        if (count == 0) {
            statusLabel.setText("No extensions selected.");
        } else {
            statusLabel.setText(count + " extension(s) selected.");
        }
    }

    /**
     * A card is visible when its series matches (or no core is selected) and the trimmed,
     * lowercased search text is a substring of its name or display name. For example, "zb" shows
     * zba, zbb and zbs. A section with no visible card is hidden, and exclude is set alongside
     * visibility so hidden controls take no grid space.
     */
    private void applyFilters() {
        if (sectionsContent == null || sectionsContent.isDisposed()) return;
        String filter = searchText != null ? searchText.getText().trim().toLowerCase() : "";
        for (WebCategorySection section : categorySections) {
            boolean anyVisible = false;
            for (String key : section.extKeys) {
                RiscvExtension ext = extensionMap.get(key);
                Composite card = cardComposites.get(key);
                if (ext == null || card == null || card.isDisposed()) continue;
                boolean visible = (currentSeries.isEmpty() || ext.isAvailableForSeries(currentSeries))
                        && (filter.isEmpty()
                        || ext.getName().toLowerCase().contains(filter)
                        || ext.getDisplayName().toLowerCase().contains(filter));
                card.setVisible(visible);
                ((GridData) card.getLayoutData()).exclude = !visible;
                anyVisible |= visible;
            }
            section.sectionComposite.setVisible(anyVisible);
            ((GridData) section.sectionComposite.getLayoutData()).exclude = !anyVisible;
        }
        sectionsContent.layout(true, true);
        relayoutSections();
        refreshCategoryNavBar();
    }

    /**
     * Pushes selectedExtensions into every card: check state, frame flag, enabled state and reason
     * text. The full layout runs only when a reason label changes visibility. The section buttons
     * and nav badges are refreshed last because they read the states just set.
     */
    private void refreshCards() {
        if (checkButtons.isEmpty()) return;
        boolean layoutNeeded = false;
        for (RiscvExtension ext : allExtensions) {
            String key = ext.getName().toLowerCase();
            Button btn = checkButtons.get(key);
            if (btn == null || btn.isDisposed()) continue;
            boolean selected = selectedExtensions.contains(key);
            btn.setSelection(selected);
            Composite card = cardComposites.get(key);
            if (card != null && !card.isDisposed()) {
                if (Boolean.TRUE.equals(card.getData("selected")) != selected) {
                    card.setData("selected", selected);
                    card.redraw();
                }
            }
            String reason = getDisabledReason(ext);
            // A selected extension stays enabled even when a rule now disables it, so the user can
            // still uncheck it.
            btn.setEnabled(reason == null || selected);
            Label reasonLabel = reasonLabels.get(key);
            if (reasonLabel != null && !reasonLabel.isDisposed()) {
                boolean showReason = reason != null && !selected;
                reasonLabel.setText(showReason ? reason : "");
                if (reasonLabel.getVisible() != showReason) {
                    layoutNeeded = true;
                    reasonLabel.setVisible(showReason);
                    ((GridData) reasonLabel.getLayoutData()).exclude = !showReason;
                }
            }
        }
        if (layoutNeeded && sectionsContent != null && !sectionsContent.isDisposed()) {
            sectionsContent.layout(true, true);
            relayoutSections();
        }
        refreshSectionButtons();
        refreshCategoryNavBar();
    }

    private String getDisabledReason(RiscvExtension ext) {
        return getDisabledReason(ext, true);
    }

    /**
     * Returns the first rule that blocks selecting the extension, or null when none does. The
     * order is: architecture, Zmmul, C/Zce, base-arch letters, Zfinx conflicts, missing
     * dependencies, vector requirements, declared conflicts, then components. A composite is
     * checked against each component with checkComponents false, which stops recursion after one
     * level.
     */
    private String getDisabledReason(RiscvExtension ext, boolean checkComponents) {
        String base = baseSegmentOf(archString != null ? archString.toLowerCase() : "");
        Set<String> baseLetters = extractBaseLetters(base);
        String key = ext.getName().toLowerCase();
        if (!ext.isSupportedOn(currentArchitecture)) {
            Architecture need = ext.getArchitecture();
            // For example, an RV64-only extension on an RV32 base reads "Only valid on RV64
            // architecture", assuming Architecture names its constants that way.
            return "Only valid on " + (need != null ? need.name() : "the other") + " architecture";
        }
        // Zmmul is only offered on cores whose base ISA has no M extension.
        if ("zmmul".equals(key) && baseLetters.contains("m")) {
            return "Only for cores without M extension";
        }
        // C and Zce are mutually exclusive; to enable one, the other must be off.
        if ("c".equals(key) && isEffectivelySelected("zce")
                || "zce".equals(key) && isEffectivelySelected("c")) {
            return "Conflicts with "
                    + ("c".equals(key) ? "Zce" : "C") + " extension";
        }
        if (!ext.getDependsOnArch().isEmpty()) {
            List<String> missing = new ArrayList<>();
            for (String dep : ext.getDependsOnArch()) {
                if (!base.contains(dep.toLowerCase())) {
                    missing.add(dep);
                }
            }
            if (!missing.isEmpty()) {
                return "Requires base ARCH to contain: " + String.join(", ", missing);
            }
        }
        boolean isZfinxFamily = key.equals("zfinx") || key.equals("zdinx")
                || key.equals("zhinx") || key.equals("zhinxmin");
        // The Zfinx family is blocked when F or D is in the base or Zfa/Zfbfmin is selected. The
        // next rule blocks those FPU extensions while any Zfinx-family member is selected.
        // Together they keep the two register models from being mixed.
        if (isZfinxFamily && (baseLetters.contains("f") || baseLetters.contains("d")
                || selectedExtensions.contains("zfa") || selectedExtensions.contains("zfbfmin"))) {
            return "Conflicts with standard FPU extensions (F/D/Zfa/BF16)";
        }
        if (!isZfinxFamily && (key.equals("zfa") || key.equals("zfbfmin") || key.equals("zfh")
                || key.equals("zfhmin") || "bf16".equals(ext.getWebCategory()))
                && (selectedExtensions.contains("zfinx") || selectedExtensions.contains("zdinx")
                || selectedExtensions.contains("zhinx") || selectedExtensions.contains("zhinxmin"))) {
            return "Conflicts with Zfinx (float in integer registers)";
        }
        List<String> missingDeps = new ArrayList<>();
        for (String dep : ext.getDependencies()) {
            // Uses the alias-aware lookup, so a dependency written as an id is satisfied by the
            // selected name.
            if (!isEffectivelySelected(dep)) {
                missingDeps.add(dep);
            }
        }
        if (!missingDeps.isEmpty()) {
            return "Requires extension: " + String.join(", ", missingDeps);
        }
        if ((key.equals("zvfbfmin") || key.equals("xxlvfbf"))
                && !selectedExtensions.contains("zve32f") && !selectedExtensions.contains("zve64f")
                && !selectedExtensions.contains("zve64d") && !selectedExtensions.contains("v")) {
            return "Requires Vector extension level >= zve32f";
        }
        if ("crypto-vector".equals(ext.getWebCategory()) && !isAnyVectorComputeSelected()) {
            return "Depends on Vector extension (V or Zve*)";
        }
        if (isVectorLengthExtension(key) && !isAnyVectorComputeSelected()) {
            return "Depends on Vector extension (V or Zve*)";
        }
        // A conflict can also be with a base letter. For example, an extension that conflicts with
        // "c" is disabled on "rv32imac" even when c is not in the selection.
        for (String conf : ext.getConflicts()) {
            String ck = conf.toLowerCase();
            if (baseLetters.contains(ck) || isEffectivelySelected(ck)) {
                return "Conflicts with " + conf;
            }
        }
        if (checkComponents && ext.isComposite()) {
            for (String comp : getCompositeComponents(ext)) {
                RiscvExtension compExt = extensionMap.get(comp.toLowerCase());
                if (compExt == null) continue;
                String compReason = getDisabledReason(compExt, false);
                if (compReason != null) {
                    return "Component " + compExt.getDisplayName() + ": " + compReason;
                }
            }
        }
        return null;
    }

    /**
     * True when the key itself is selected, or when it is an id alias whose extension is selected
     * under its name. Unknown keys that are not selected give false.
     */
    private boolean isEffectivelySelected(String nameOrId) {
        String lk = nameOrId.toLowerCase();
        if (selectedExtensions.contains(lk)) return true;
        RiscvExtension target = extensionMap.get(lk);
        if (target != null && selectedExtensions.contains(target.getName().toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * The vector compute levels. Zvl*b lengths and crypto-vector extensions need at least one of
     * them, and removing the last one drops those dependents.
     */
    private static final Set<String> VECTOR_COMPUTE_EXTS = new HashSet<>(
            Arrays.asList("v", "zve32x", "zve32f", "zve64x", "zve64f", "zve64d"));

    private boolean isAnyVectorComputeSelected() {
        for (String vc : VECTOR_COMPUTE_EXTS) {
            if (selectedExtensions.contains(vc)) return true;
        }
        return false;
    }

    private static boolean isVectorLengthExtension(String key) {
        // For example, "zvl256b" qualifies; "zve32f" and null do not.
        return key != null && key.startsWith("zvl") && key.endsWith("b");
    }

    /**
     * Card state is refreshed before the flags are recomputed. Both steps read selectedExtensions
     * directly, so the order only affects what is repainted first.
     */
    private void updatePreview() {
        refreshCards();
        updateOutputPanel();
    }

    /**
     * Joins the base letters with the selection, folds subsets into their composites, sorts single
     * letters into the prefix and appends the rest with '_'. For example, base "rv32imac" with {c,
     * zca, zbb} gives "rv32imac_zbb", since c hides zca. A null arch string falls back to "rv32i".
     */
    private String computeMarchString() {
        String baseArch = (archString != null) ? archString.toLowerCase() : "rv32i";
        Set<String> baseLetters = extractBaseLetters(baseSegmentOf(baseArch));
        Set<String> all = new HashSet<>(baseLetters);
        all.addAll(selectedExtensions);
        Set<String> output = applyFoldingRules(all);
        // When zcmp or zcmt is present, c is removed; C and those Zce parts are never emitted
        // together.
        if (output.contains("zcmp") || output.contains("zcmt")) {
            output.remove("c");
        }
        boolean zceReplacesC = output.contains("zcmp") || output.contains("zcmt");
        if (selectedExtensions.contains("c") && !output.contains("c") && !zceReplacesC) {
            output.add("c");
        }
        // When c is emitted, its subset extensions zca, zcf and zcd are dropped as redundant.
        if (output.contains("c")) {
            output.remove("zca");
            output.remove("zcf");
            output.remove("zcd");
        }
        List<String> single = new ArrayList<>();
        List<String> multi = new ArrayList<>();
        for (String ext : output) {
            if (ext.length() == 1) {
                single.add(ext);
            } else {
                multi.add(ext);
            }
        }
        single.sort((a, b) -> {
            int idxA = CANONICAL_ORDER.indexOf(a);
            int idxB = CANONICAL_ORDER.indexOf(b);
            if (idxA == -1) idxA = 999;
            if (idxB == -1) idxB = 999;
            return Integer.compare(idxA, idxB);
        });
        List<String> sortedMulti = sortMultiLetterExtensions(multi);
        String prefix = buildArchPrefix(baseArch, single);
        StringBuilder sb = new StringBuilder(prefix);
        for (String ext : sortedMulti) {
            sb.append("_").append(ext);
        }
        return sb.toString();
    }

    /**
     * Strips one leading "rv32" or "rv64" and keeps only the characters found in CANONICAL_ORDER.
     * For example, "rv64imafdc" gives {i, m, a, f, d, c}, and a null argument gives an empty set.
     */
    private Set<String> extractBaseLetters(String arch) {
        Set<String> letters = new HashSet<>();
        if (arch == null) return letters;
        String suffix = arch.replaceAll("^rv32", "").replaceAll("^rv64", "");
        for (char c : suffix.toCharArray()) {
            String s = String.valueOf(c);
            if (CANONICAL_ORDER.contains(s)) {
                letters.add(s);
            }
        }
        return letters;
    }

    /**
     * For example, "rv32imac_zicsr" gives "rv32imac". A string without '_' is returned unchanged,
     * and null gives "".
     */
    private String baseSegmentOf(String arch) {
        if (arch == null) return "";
        int sep = arch.indexOf('_');
        return sep >= 0 ? arch.substring(0, sep) : arch;
    }

    /**
     * Only c, v and b are synced, and only when the extension data defines them. This keeps those
     * cards checked whenever the base arch already contains the letter, including after a clear or
     * a core switch.
     */
    private void syncArchImpliedExtensions() {
        Set<String> baseLetters = extractBaseLetters(baseSegmentOf(
                archString != null ? archString.toLowerCase() : ""));
        for (String key : new String[] {"c", "v", "b"}) {
            if (baseLetters.contains(key) && extensionMap != null && extensionMap.containsKey(key)) {
                selectedExtensions.add(key);
                expandCompositeComponents(key);
            }
        }
    }

    /**
     * Components are added as lowercase keys without checking their own rules. A key that is not a
     * composite is ignored.
     */
    private void expandCompositeComponents(String compositeKey) {
        RiscvExtension ext = extensionMap != null ? extensionMap.get(compositeKey) : null;
        if (ext == null || !ext.isComposite()) return;
        for (String comp : getCompositeComponents(ext)) {
            selectedExtensions.add(comp.toLowerCase());
        }
    }

    /**
     * Keeps "rv32" or "rv64" and appends each output letter in canonical order. If the arch has
     * neither prefix, the whole base string is kept and letters are appended after it. For
     * example, ("rv32imac", [i, m, a, c, b]) gives "rv32imacb".
     */
    private String buildArchPrefix(String baseArch, List<String> outputSingleLetters) {
        Set<String> outputSet = new HashSet<>(outputSingleLetters);
        String prefix;
        if (baseArch.startsWith("rv32")) {
            prefix = "rv32";
        } else if (baseArch.startsWith("rv64")) {
            prefix = "rv64";
        } else {
            prefix = baseArch;
        }
        for (String ext : CANONICAL_ORDER) {
            if (outputSet.contains(ext)) {
                prefix += ext;
            }
        }
        return prefix;
    }

    /**
     * Orders the multi-letter part as: unknown prefixes, then z-extensions alphabetically, then
     * the Zc subsets in their fixed order, then x-extensions alphabetically. The Zc check comes
     * first so zca never lands in the z group. For example, [xxldsp, zcb, zba, zca, zicsr] gives
     * zba, zicsr, zca, zcb, xxldsp.
     */
    private List<String> sortMultiLetterExtensions(List<String> extensions) {
        List<String> zcOrder = Arrays.asList("zca", "zcb", "zcf", "zcd", "zcmp", "zcmt");
        List<String> zc = new ArrayList<>();
        List<String> zOther = new ArrayList<>();
        List<String> xExts = new ArrayList<>();
        List<String> other = new ArrayList<>();
        for (String ext : extensions) {
            if (zcOrder.contains(ext)) {
                zc.add(ext);
            } else if (ext.startsWith("x")) {
                xExts.add(ext);
            } else if (ext.startsWith("z")) {
                zOther.add(ext);
            } else {
                other.add(ext);
            }
        }
        zc.sort((a, b) -> Integer.compare(zcOrder.indexOf(a), zcOrder.indexOf(b)));
        zOther.sort(String::compareTo);
        other.sort(String::compareTo);
        xExts.sort(String::compareTo);
        List<String> result = new ArrayList<>();
        result.addAll(other);
        result.addAll(zOther);
        result.addAll(zc);
        result.addAll(xExts);
        return result;
    }

    /**
     * Works on a copy, so the live selection is unchanged. When a composite key is present, its
     * listed parts are removed; for example, {zkn, zknd, zkne, zbkb} becomes {zkn}. Zk takes
     * precedence over Zkn, and Zkn is removed under it.
     */
    private Set<String> applyFoldingRules(Set<String> selected) {
        Set<String> result = new HashSet<>(selected);
        // Entries with an "ext_" prefix are synthetic helpers and never go into -march.
        result.removeIf(key -> key != null && key.startsWith("ext_"));
        boolean hasZkComposite = result.contains("zk");
        boolean hasZknComposite = result.contains("zkn");
        boolean hasZksComposite = result.contains("zks");
        if (hasZkComposite) {
            result.remove("zbkb");
            result.remove("zbkc");
            result.remove("zbkx");
            result.remove("zknd");
            result.remove("zkne");
            result.remove("zknh");
            result.remove("zkr");
            result.remove("zkt");
            result.remove("zkn");
            result.add("zk");
        } else if (hasZknComposite) {
            result.remove("zbkb");
            result.remove("zbkc");
            result.remove("zbkx");
            result.remove("zknd");
            result.remove("zkne");
            result.remove("zknh");
            result.add("zkn");
        }
        if (hasZksComposite) {
            result.remove("zbkb");
            result.remove("zbkc");
            result.remove("zbkx");
            result.remove("zksed");
            result.remove("zksh");
            result.add("zks");
        }
        boolean hasBComposite = result.contains("b");
        if (hasBComposite) {
            result.remove("zba");
            result.remove("zbb");
            result.remove("zbs");
            result.add("b");
        }
        if (result.contains("zfh")) {
            result.remove("zfhmin");
        }
        // Zhinx covers Zhinxmin and Zfinx; Zhinxmin and Zdinx each cover Zfinx. Only the first
        // matching case in this chain is applied.
        boolean hasZhinx = result.contains("zhinx");
        boolean hasZhinxmin = result.contains("zhinxmin");
        boolean hasZdinx = result.contains("zdinx");
        if (hasZhinx) {
            result.remove("zfinx");
            result.remove("zhinxmin");
            result.add("zhinx");
        } else if (hasZhinxmin) {
            result.remove("zfinx");
        } else if (hasZdinx) {
            result.remove("zfinx");
            result.add("zdinx");
        }
        if (result.contains("zvknhb")) {
            result.remove("zvknha");
        }
        if (result.contains("zvkn")) {
            result.remove("zvkned");
            result.remove("zvknhb");
            result.remove("zvkb");
            result.remove("zvkt");
            result.add("zvkn");
        }
        if (result.contains("zvknc")) {
            result.remove("zvkned");
            result.remove("zvknhb");
            result.remove("zvkb");
            result.remove("zvkt");
            result.remove("zvbc");
            result.add("zvknc");
        }
        if (result.contains("zvkng")) {
            result.remove("zvkned");
            result.remove("zvknhb");
            result.remove("zvkb");
            result.remove("zvkt");
            result.remove("zvkg");
            result.add("zvkng");
        }
        if (result.contains("zvks")) {
            result.remove("zvksed");
            result.remove("zvksh");
            result.remove("zvkb");
            result.remove("zvkt");
            result.add("zvks");
        }
        if (result.contains("zvksc")) {
            result.remove("zvksed");
            result.remove("zvksh");
            result.remove("zvkb");
            result.remove("zvkt");
            result.remove("zvbc");
            result.add("zvksc");
        }
        if (result.contains("zvksg")) {
            result.remove("zvksed");
            result.remove("zvksh");
            result.remove("zvkb");
            result.remove("zvkt");
            result.remove("zvkg");
            result.add("zvksg");
        }
        // Only the last level present in this list survives. For example, {xxldsp, xxldspn2x}
        // becomes {xxldspn2x}.
        String[] dspLevels = {"xxldsp", "xxldspn1x", "xxldspn2x", "xxldspn3x"};
        String highestDsp = null;
        for (String dsp : dspLevels) {
            if (result.contains(dsp)) {
                highestDsp = dsp;
            }
        }
        if (highestDsp != null) {
            for (String dsp : dspLevels) {
                if (!dsp.equals(highestDsp)) {
                    result.remove(dsp);
                }
            }
        }
        // Zce itself is never emitted; its component extensions are.
        result.remove("zce");
        return result;
    }

    /**
     * C and Zce get computed components that depend on the base: F adds zcf on RV32 only, and D
     * adds zcd for C. For example, RV32 with base "rv32imafdc" gives C = [zca, zcf, zcd]. Every
     * other composite returns the list stored in the data.
     */
    private List<String> getCompositeComponents(RiscvExtension ext) {
        String extId = ext.getId().toLowerCase();
        String extName = ext.getName().toLowerCase();
        String base = baseSegmentOf(archString != null ? archString.toLowerCase() : "");
        if ("ext_zce".equals(extId) || "zce".equals(extName)) {
            List<String> comps = new ArrayList<>(Arrays.asList("zca", "zcb", "zcmp", "zcmt"));
            if (currentArchitecture == Architecture.RV32 && base.contains("f")) {
                comps.add("zcf");
            }
            return comps;
        }
        if ("ext_c".equals(extId) || "c".equals(extName)) {
            List<String> comps = new ArrayList<>(Arrays.asList("zca"));
            if (currentArchitecture == Architecture.RV32 && base.contains("f")) {
                comps.add("zcf");
            }
            if (base.contains("d")) {
                comps.add("zcd");
            }
            return comps;
        }
        return ext.getComponents();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,
                false);
    }

    /**
     * Stores the full -march string, then a second result holding only the single letters that are
     * not in the core's own base, followed by the multi-letter suffix. For example, with arch
     * "rv32imacb" and initial extensions "b", the core base becomes "rv32imac". A preview of
     * "rv32imacb_zicsr" then yields "b_zicsr".
     */
    @Override
    protected void okPressed() {
        // Resyncs the widgets with selectedExtensions before the strings are computed, in the same
        // way the check handler does after every change.
        updatePreview();
        String fullPreview = computeMarchString();
        resultMarch = fullPreview;
        String baseArch = (archString != null)
                ? archString.toLowerCase()
                : currentArchitecture.getDisplayName().toLowerCase();
        String coreBaseArch = baseArch;
        // Only an exact suffix match is stripped; otherwise the full arch string is used as the
        // core base.
        if (!initialExtensionsRaw.isEmpty() && coreBaseArch.endsWith(initialExtensionsRaw)) {
            coreBaseArch = coreBaseArch.substring(0, coreBaseArch.length() - initialExtensionsRaw.length());
        }
        Set<String> baseLetters = extractBaseLetters(baseSegmentOf(coreBaseArch));
        int sep = fullPreview.indexOf('_');
        String marchBase = sep >= 0 ? fullPreview.substring(0, sep) : fullPreview;
        String marchSuffix = sep >= 0 ? fullPreview.substring(sep) : "";
        Set<String> marchLetters = extractBaseLetters(marchBase);
        StringBuilder sb = new StringBuilder();
        // When no letter is new, the result starts directly with the '_' suffix, or is empty when
        // there is no suffix either.
        for (String ext : CANONICAL_ORDER) {
            if (marchLetters.contains(ext) && !baseLetters.contains(ext)) {
                sb.append(ext);
            }
        }
        sb.append(marchSuffix);
        result = sb.toString();
        NucleiCore chosenCore = getSelectedCore();
        selectedCoreName = chosenCore != null ? chosenCore.name : null;
        super.okPressed();
    }

    private String result;

    private String resultMarch;

    private String selectedCoreName;

    /**
     * Empty until OK is pressed, so a cancelled dialog returns "".
     */
    public String getSelectedExtensions() {
        return result != null ? result : "";
    }

    /**
     * Null until OK is pressed.
     */
    public String getMarchString() {
        return resultMarch;
    }

    /**
     * Category metadata read from the JSON webCategories array. A missing name falls back to the
     * id, a missing description to "", and a missing sortOrder to 0.
     */
    private static class WebCategoryInfo {
        String id;
        String name;
        String description;
        int sortOrder;
    }

    /**
     * Widgets of one built category section, plus the lowercase keys of its cards in build order.
     */
    private static class WebCategorySection {
        WebCategoryInfo info;
        Composite sectionComposite;
        Label titleLabel;
        Label descLabel;
        Button actionButton;
        final List<String> extKeys = new ArrayList<>();
    }

    /**
     * One row of the core table: name, arch string, ABI and series. The arch replaces archString
     * when the core is chosen; the ABI and series become -mabi and -mtune.
     */
    private static class NucleiCore {
        final String name;
        final String arch;
        final String abi;
        final String series;

        NucleiCore(String name, String arch, String abi, String series) {
            this.name = name;
            this.arch = arch;
            this.abi = abi;
            this.series = series;
        }
    }

    private List<RiscvExtension> createExtensionList() {
        return loadExtensionsFromJson();
    }

    /**
     * Load extensions from riscv_extensions.json. Tries the stream provided by
     * {@link ExtensionDataUpdateService} first and falls back to the bundled file.
     * Only the v2 format with "webCategories" is accepted.
     */
    private List<RiscvExtension> loadExtensionsFromJson() {
        // Preferred: the stream chosen by the update service.
        try {
            ExtensionDataUpdateService updateService = new ExtensionDataUpdateService();
            java.io.InputStream is = updateService.getEffectiveInputStream();
            if (is != null) {
                List<RiscvExtension> updated = loadFromStream(is);
                if (updated != null && !updated.isEmpty()) {
                    System.out.println("[ExtensionSelector] Loaded " + updated.size()
                            + " extensions from update service (remote cache preferred)");
                    return updated;
                }
            }
        } catch (Exception e) {
            // Update service failed — fall through to direct bundled load.
            System.err.println("[ExtensionSelector] Update service failed: " + e.getMessage());
        }

        // Fallback: load bundled JSON directly from the plugin bundle.
        List<RiscvExtension> bundled = loadFromStream(getBundledInputStream());
        if (bundled != null && !bundled.isEmpty()) {
            System.out.println("[ExtensionSelector] Loaded " + bundled.size()
                    + " extensions from bundled JSON");
            return bundled;
        }

        System.err.println("[ExtensionSelector] Warning: Could not load riscv_extensions.json from any source");
        extensionsLoadFailed = true;
        return new ArrayList<>();
    }

    /** Open the bundled riscv_extensions.json from the plugin bundle. */
    private java.io.InputStream getBundledInputStream() {
        try {
            org.osgi.framework.Bundle bundle = org.osgi.framework.FrameworkUtil.getBundle(this.getClass());
            if (bundle != null) {
                java.net.URL url = bundle.getEntry("resources/riscv_extensions.json");
                if (url != null) return url.openStream();
            }
        } catch (Exception e) {
            // ignore
        }
        return this.getClass().getResourceAsStream("/resources/riscv_extensions.json");
    }

    /** Parse a JSON stream into the extension list, or null if it is not valid v2 data. */
    private List<RiscvExtension> loadFromStream(java.io.InputStream is) {
        if (is == null) return null;
        try (java.io.InputStream stream = is) {
            JsonObject root = JsonParser.parseReader(new java.io.InputStreamReader(stream,
                    java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.has("extensions") && root.has("categories") && root.has("webCategories")) {
                com.google.gson.JsonArray categoriesJson = root.getAsJsonArray("categories");
                com.google.gson.JsonArray extensionsJson = root.getAsJsonArray("extensions");
                Map<String, ExtensionCategory> categoryMap = ExtensionCategory.loadFromJson(categoriesJson);
                List<RiscvExtension> rawList = RiscvExtension.loadFromJson(extensionsJson, categoryMap);
                if (root.has("webCategories") && root.get("webCategories").isJsonArray()) {
                    List<WebCategoryInfo> cats = new ArrayList<>();
                    for (JsonElement el : root.getAsJsonArray("webCategories")) {
                        JsonObject c = el.getAsJsonObject();
                        if (!c.has("id") || c.get("id").isJsonNull()) continue;
                        WebCategoryInfo info = new WebCategoryInfo();
                        info.id = c.get("id").getAsString();
                        info.name = (c.has("name") && !c.get("name").isJsonNull())
                                ? c.get("name").getAsString() : info.id;
                        info.description = (c.has("description") && !c.get("description").isJsonNull())
                                ? c.get("description").getAsString() : "";
                        info.sortOrder = (c.has("sortOrder") && !c.get("sortOrder").isJsonNull())
                                ? c.get("sortOrder").getAsInt() : 0;
                        cats.add(info);
                    }
                    if (!cats.isEmpty()) {
                        webCategories = cats;
                    }
                }
                return mergeArchitectureDuplicates(rawList);
            }
            System.err.println("[ExtensionSelector] JSON missing 'extensions', 'categories' or 'webCategories' array (not v2 format)");
        } catch (Exception e) {
            System.err.println("[ExtensionSelector] Failed to parse JSON stream: " + e.getMessage());
        }
        return null;
    }

    /**
     * Entries sharing a lowercase name become one. The first occurrence keeps every field except
     * the supported series, which become the union in first-seen order; one constructor argument
     * is passed as null. The web category is copied separately through its setter. For example,
     * two "zba" entries for different series become one entry listing both series.
     */
    private List<RiscvExtension> mergeArchitectureDuplicates(List<RiscvExtension> rawList) {
        Map<String, RiscvExtension> merged = new LinkedHashMap<>();
        for (RiscvExtension ext : rawList) {
            String key = ext.getName().toLowerCase();
            RiscvExtension existing = merged.get(key);
            if (existing == null) {
                merged.put(key, ext);
                continue;
            }
            List<String> series = new ArrayList<>(existing.getSupportedSeries());
            for (String s : ext.getSupportedSeries()) {
                if (!series.contains(s)) {
                    series.add(s);
                }
            }
            RiscvExtension combined = new RiscvExtension(
                    existing.getId(),
                    existing.getName(),
                    existing.getDisplayName(),
                    existing.getDescription(),
                    null,
                    existing.getCategory(),
                    existing.getDependencies(),
                    existing.getConflicts(),
                    existing.getUrl(),
                    existing.isComposite(),
                    existing.getComponents(),
                    existing.getDependsOnArch(),
                    series,
                    existing.getExtensionType()
            );
            combined.setWebCategory(existing.getWebCategory());
            merged.put(key, combined);
        }
        return new ArrayList<>(merged.values());
    }

    /**
     * Four read-only fields that updateOutputPanel rewrites after every change. The "&&" in the
     * group title shows a single '&', because SWT uses a lone '&' as a mnemonic marker.
     */
    private void createOutputPanel(Composite parent) {
        Group outputGroup = new Group(parent, SWT.NONE);
        outputGroup.setText("Compile && Run Options");
        outputGroup.setLayout(new GridLayout(1, false));
        outputGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        marchText = createOptionRow(outputGroup, "ISA Architecture (-march)");
        mabiText = createOptionRow(outputGroup, "ABI (-mabi)");
        mtuneText = createOptionRow(outputGroup, "Micro-architecture (-mtune)");
        gccText = createOptionRow(outputGroup, "Full GCC Options");
    }

    private Text createOptionRow(Composite parent, String labelText) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(labelText);
        label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        Text text = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.verticalIndent = 2;
        text.setLayoutData(gd);
        return text;
    }

    /**
     * With a core selected, the ABI and -mtune come from the core table; otherwise the ABI is
     * derived from the computed -march and -mtune is left out. The combined line repeats the same
     * three values separated by spaces.
     */
    private void updateOutputPanel() {
        if (marchText == null || marchText.isDisposed()) return;
        String march = computeMarchString();
        NucleiCore core = getSelectedCore();
        String mabi;
        String mtune;
        if (core != null) {
            mabi = core.abi;
            mtune = core.series;
        } else {
            mabi = deriveAbiFromMarch(march);
            mtune = "";
        }
        marchText.setText("-march=" + march);
        mabiText.setText("-mabi=" + mabi);
        mtuneText.setText(mtune.isEmpty() ? "(select a core for -mtune)" : "-mtune=" + mtune);
        StringBuilder gcc = new StringBuilder();
        gcc.append("-march=").append(march).append(" -mabi=").append(mabi);
        if (!mtune.isEmpty()) gcc.append(" -mtune=").append(mtune);
        gccText.setText(gcc.toString());
    }

    /**
     * RV64 gives lp64d, lp64f or lp64 depending on D, then F. Everything else is treated as
     * 32-bit, where E is checked first. For example, "rv32emc" gives ilp32e and "rv64imafdc_zba"
     * gives lp64d.
     */
    private String deriveAbiFromMarch(String march) {
        String arch = march != null ? march.toLowerCase() : "";
        Set<String> letters = extractBaseLetters(baseSegmentOf(arch));
        if (arch.startsWith("rv64")) {
            if (letters.contains("d")) return "lp64d";
            if (letters.contains("f")) return "lp64f";
            return "lp64";
        }
        if (letters.contains("e")) return "ilp32e";
        if (letters.contains("d")) return "ilp32d";
        if (letters.contains("f")) return "ilp32f";
        return "ilp32";
    }

    private NucleiCore getSelectedCore() {
        int idx = coreCombo != null && !coreCombo.isDisposed() ? coreCombo.getSelectionIndex() : -1;
        if (idx > 0 && coreList != null && idx - 1 < coreList.size()) {
            return coreList.get(idx - 1);
        }
        return null;
    }

    /**
     * Keeps only selected keys that are base letters, then re-adds the arch-implied c, v and b
     * with their components. For example, on "rv32imac" with {c, zca, zba}, the result is {c,
     * zca}.
     */
    private void clearSelectedExtensions() {
        String baseArch = (archString != null) ? archString.toLowerCase() : "";
        Set<String> baseLetters = extractBaseLetters(baseSegmentOf(baseArch));
        selectedExtensions.retainAll(baseLetters);
        syncArchImpliedExtensions();
        updatePreview();
        updateStatusLabel();
    }

    @Override
    public boolean close() {
        // Colours are disposed before super.close disposes the shell. The isDisposed guards make a
        // second close harmless.
        disposeColors();
        return super.close();
    }

    private void disposeColors() {
        if (COLOR_STANDARD != null && !COLOR_STANDARD.isDisposed()) COLOR_STANDARD.dispose();
        if (COLOR_CUSTOM != null && !COLOR_CUSTOM.isDisposed()) COLOR_CUSTOM.dispose();
        if (COLOR_COMPOSITE != null && !COLOR_COMPOSITE.isDisposed()) COLOR_COMPOSITE.dispose();
        if (COLOR_DISABLED != null && !COLOR_DISABLED.isDisposed()) COLOR_DISABLED.dispose();
        if (COLOR_SELECTED_BORDER != null && !COLOR_SELECTED_BORDER.isDisposed()) COLOR_SELECTED_BORDER.dispose();
    }
}
