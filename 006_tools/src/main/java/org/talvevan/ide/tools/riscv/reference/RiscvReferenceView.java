/*
 * Builds a workbench view with five tabs: instruction query, CSR query, iRegion query, batch
 * import and decoder. It works over three in-memory tables that loadData fills once, after
 * createPartControl has built every tab. Each query tab filters its table from text boxes and
 * decodes register bit fields from a typed value. Pasted or clipboard text is matched by regular
 * expressions against the loaded tables and routed to a tab through asyncExec tasks, which select
 * tabs by hard-coded indices 0 to 4 matching creation order. Batch import rows are string maps
 * whose keys ("type", "selected", "matchStatus", "matched…") carry all state shared by its two
 * tables and detail pane.
 */
package org.talvevan.ide.tools.riscv.reference;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * RISC-V 指令/CSR/iRegion 参考视图
 * 用于查询 RISC-V 指令集、CSR 寄存器和内存映射寄存器的编码和语义
 */
public class RiscvReferenceView extends ViewPart {
    
    /**
     * Public identifier string that other code can use to refer to this view; nothing in this
     * class reads it.
     */
    public static final String ID = "org.talvevan.ide.tools.riscv.reference.view";
    
    /**
     * Tabs are added in a fixed order: 0 instructions, 1 CSR, 2 iRegion, 3 batch import, 4
     * decoder. Many methods call setSelection with these numbers, so reordering the create calls
     * changes which tab those calls reach.
     */
    private TabFolder tabFolder;
    private TableViewer instructionsViewer;
    private TableViewer csrViewer;
    private TableViewer iregionViewer;
    private TableViewer batchImportViewer;
    private TableViewer importResultTableViewer;
    private TableViewer selectedItemsViewer;
    /**
     * Holds "All Extensions" followed by each distinct extension. filterInstructions compares its
     * text with that same literal to mean no filter, so both spellings must stay identical.
     */
    private ReadOnlyDropDown extensionCombo;
    private Text opcodeText;
    private Text searchText;  // 指令名称搜索框
    
    /**
     * 多行文本输入对话框
     */
    private static class MultiLineInputDialog extends Dialog {
        /**
         * Window title and prompt are given to the constructor and applied when the shell and
         * dialog area are created.
         */
        private String title;
        private String message;
        /**
         * Starts as an empty string, so the first open shows an empty box. Only okPressed
         * overwrites it, so after Cancel getValue still returns the empty string.
         */
        private String value = "";
        private Text textArea;
        
        public MultiLineInputDialog(Shell parentShell, String title, String message) {
            super(parentShell);
            this.title = title;
            this.message = message;
        }
        
        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText(title);
        }
        
        @Override
        protected org.eclipse.swt.layout.GridLayout getLayout() {
            GridLayout layout = new GridLayout(1, false);
            layout.marginWidth = 10;
            layout.marginHeight = 10;
            return layout;
        }
        
        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }
        
        /**
         * Lays out a wrapping prompt label above a scrollable multi-line box with width and height
         * hints of 500 and 300 pixels. The box takes the grabbed space and is seeded from value.
         */
        @Override
        protected Control createDialogArea(Composite parent) {
            Composite composite = (Composite) super.createDialogArea(parent);
            
            GridLayout layout = new GridLayout(1, false);
            composite.setLayout(layout);
            composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            
            Label label = new Label(composite, SWT.WRAP);
            label.setText(message);
            label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
            
            textArea = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            gd.widthHint = 500;
            gd.heightHint = 300;
            textArea.setLayoutData(gd);
            
            // 设置初始值
            textArea.setText(value);
            
            return composite;
        }
        
        /**
         * Copies the text before super.okPressed closes the dialog, because the widgets are
         * disposed once it closes and getValue must still work afterwards.
         */
        @Override
        protected void okPressed() {
            value = textArea.getText();
            super.okPressed();
        }
        
        public String getValue() {
            return value;
        }
    }

    // 操作码输入的延迟过滤任务
    private final Runnable opcodeFilterRunnable = () -> {
        // Runs later from a display timer, so the view may have been closed by then. The dispose
        // check keeps filterInstructions from touching disposed widgets.
        if (!opcodeText.isDisposed()) {
            filterInstructions();
        }
    };

    /**
     * Rebuilds the visible instruction list by applying extension, opcode and mnemonic filters
     * together; an entry must pass all three. When the opcode box holds a parsable hex word, every
     * kept entry also gets the disassembly of that word, and otherwise its disasm is cleared.
     */
    private void filterInstructions() {
        // The same list object is reused as the viewer input, so it is cleared in place rather
        // than replaced.
        instructionEntries.clear();
        String selectedExt = extensionCombo.getText();
        String opcodeKeyword = opcodeText.getText().trim().toLowerCase();
        String searchKeyword = searchText.getText().trim().toLowerCase();

        // Parsed once before the loop. It is null when the box is empty or not hex, which also
        // leaves decoder null so the disassembly column is blanked. When present, a fresh decoder
        // is built over the full instruction list on every filter run.
        Long opcodeValue = parseOpcodeValue(opcodeKeyword);
        RiscvEncoderDecoder decoder = opcodeValue == null ? null : new RiscvEncoderDecoder(allInstructionEntries);
        
        for (InstructionEntry entry : allInstructionEntries) {
            boolean match = true;
            
            // 按扩展名过滤
            if (!"All Extensions".equals(selectedExt) && !selectedExt.equals(entry.getExtension())) {
                match = false;
            }
            
            // 按操作码过滤（支持掩码匹配）
            if (!opcodeKeyword.isEmpty()) {
                // The keyword is already lower-cased, so "0x33" becomes "33" before hex parsing.
                String cleanOpcode = opcodeKeyword;
                if (cleanOpcode.startsWith("0x") || cleanOpcode.startsWith("0X")) {
                    cleanOpcode = cleanOpcode.substring(2);
                }
                
                // Both the input and the entry's mask and match must be hex. If the entry's own
                // mask or match cannot be parsed, the catch below falls back to substring matching
                // for that entry even though the input was numeric.
                try {
                    // 尝试将输入转换为数字
                    long inputValue = Long.parseLong(cleanOpcode, 16);
                    
                    // 获取掩码和匹配值
                    String maskStr = entry.getMask().toLowerCase();
                    String matchStr = entry.getMatch().toLowerCase();
                    
                    // 清理并转换为数字
                    if (maskStr.startsWith("0x")) {
                        maskStr = maskStr.substring(2);
                    }
                    if (matchStr.startsWith("0x")) {
                        matchStr = matchStr.substring(2);
                    }
                    
                    // Parsing into long lets 32-bit words such as ffffffff parse without overflow.
                    // Mask or match text beyond the signed 64-bit range throws and drops to text
                    // matching.
                    long maskValue = Long.parseLong(maskStr, 16);
                    // Example: input 0x00b50533 ANDed with mask 0xfe00707f gives 0x00000033, so an
                    // entry whose match is 0x33 is kept and others with that mask are dropped.
                    long matchValue = Long.parseLong(matchStr, 16);
                    
                    // 应用掩码：input & mask == match
                    if ((inputValue & maskValue) != matchValue) {
                        match = false;
                    }
                } catch (NumberFormatException e) {
                    // 如果无法转换为数字，使用文本匹配
                    String mask = entry.getMask().toLowerCase();
                    String matchValue = entry.getMatch().toLowerCase();
                    // Text fallback: the raw keyword, including any 0x prefix, must appear inside
                    // the lower-cased mask or match string of the entry.
                    if (!mask.contains(opcodeKeyword) && !matchValue.contains(opcodeKeyword)) {
                        match = false;
                    }
                }
            }
            
            // 按指令名称过滤
            if (!searchKeyword.isEmpty()) {
                // Substring match, so the keyword "add" also keeps "addi", "addw" and any other
                // mnemonic containing it.
                String mnemonic = entry.getMnemonic().toLowerCase();
                if (!mnemonic.contains(searchKeyword)) {
                    match = false;
                }
            }
            
            if (match) {
                // opcodeValue is already masked to 32 bits, so intValue keeps every bit of the
                // word. The disasm text is stored on the shared entry object, which
                // allInstructionEntries and instructionEntries both hold.
                entry.setDisasm(decoder == null ? "" : decoder.disassemble(entry, opcodeValue.intValue()));
                instructionEntries.add(entry);
            }
        }
        
        instructionsViewer.setInput(instructionEntries);
        instructionsViewer.refresh();
    }

    /**
     * Returns the opcode box as an unsigned 32-bit number, or null when the text is empty or not
     * hex. Bits above 31 are dropped: "100000033" parses to 0x100000033 and becomes 0x00000033.
     */
    private Long parseOpcodeValue(String opcodeKeyword) {
        if (opcodeKeyword.isEmpty()) {
            return null;
        }
        String cleanOpcode = opcodeKeyword;
        if (cleanOpcode.startsWith("0x") || cleanOpcode.startsWith("0X")) {
            cleanOpcode = cleanOpcode.substring(2);
        }
        try {
            return Long.parseLong(cleanOpcode, 16) & 0xFFFFFFFFL;
        } catch (NumberFormatException e) {
            return null;
        }
    }
    private Label importDetailTitleLabel;  // 导入详情标题
    private Label importDetailInfoLabel;  // 导入详情信息
    private TableViewer importFieldsViewer;  // 导入字段表格
    // 字段列表中"非零"值的高亮背景色
    private Color nonZeroValueColor;

    // 当前值的 nibble 网格显示
    private Composite nibblesComposite;
    private Label nibblesPrefixLabel;
    /**
     * Indexed left to right, so element 0 is the most significant hex digit. Its length doubles as
     * the current cell count and decides when updateNibblesDisplay must rebuild the grid.
     */
    private Canvas[] nibbleCells = new Canvas[0];
    /**
     * Created lazily by getNibbleIndexFont and released in dispose.
     */
    private Font nibbleIndexFont;
    private Text importCurrentValueText;  // 导入当前值文本框
    private boolean isUpdatingValueText = false; // 防止程序设置文本时触发监听器的处理
    /**
     * Created in createCsrTab and reused by the iRegion, batch import and nibble widgets, so
     * createCsrTab must run before those tabs are built. dispose releases it.
     */
    private Font boldFont;

    /**
     * Filter text matched as a case-insensitive substring of each CSR address string, not compared
     * as a number.
     */
    private Text csrAddressText;
    private Text csrNameText;
    
    // CSR 详情面板组件
    private Label csrDetailTitleLabel;
    private Label csrDetailInfoLabel;
    private TableViewer csrFieldsViewer;
    /**
     * Typed register value for the CSR detail pane. Each change refreshes the field table, whose
     * label providers parse this text directly on every cell.
     */
    private Text csrCurrentValueText;

    // iRegion 查询面板组件
    private Text iregionModuleText;
    private Text iregionRegNameText;
    private Label iregionDetailTitleLabel;
    private Label iregionDetailInfoLabel;
    private TableViewer iregionFieldsViewer;
    /**
     * Typed register value for the iRegion detail pane, read the same way as csrCurrentValueText
     * by its own label providers.
     */
    private Text iregionCurrentValueText;

    // Encoder/Decoder
    private Text decodeInputText;
    /**
     * Table of DecodeBatchItem rows. It is filled only by displayDecodeResults and emptied by
     * clearDecodeResults.
     */
    private TableViewer decodeBatchTableViewer;

    // 数据
    private List<InstructionEntry> allInstructionEntries = new ArrayList<>();
    /**
     * Lazily built alternation of every mnemonic. parseInstructionData sets it to null so the next
     * getInstructionMnemonicPattern call rebuilds it from the fresh list.
     */
    private Pattern instructionMnemonicPattern;
    /**
     * Matches listing lines: a hex address with optional 0x, an optional <symbol>, a colon or
     * dash, then an 8- or 4-digit hex word not followed by more hex. Group 1 is the address and
     * group 2 the instruction word. Example: "0x80000000 <_start>: 00000033" gives 80000000 and
     * 00000033.
     */
    private static final Pattern ANALYZE_LST_PATTERN = Pattern.compile(
        "(?:0x|0X)?([0-9A-Fa-f]+)\\s*(?:<[^>]+>)?\\s*[:\\-]\\s*(?:0x|0X)?([0-9A-Fa-f]{8}|[0-9A-Fa-f]{4})(?![0-9A-Fa-f])");
    /**
     * Standalone 8- or 4-digit hex word, with optional 0x, between word boundaries and not
     * followed by a dot and a word character; group 1 holds the digits. It runs after listing
     * lines have been blanked out, so it only sees leftover text.
     */
    private static final Pattern ANALYZE_HEX_PATTERN = Pattern.compile(
        "\\b(?:0x|0X)?([0-9A-Fa-f]{8}|[0-9A-Fa-f]{4})\\b(?!\\.\\w)");
    /**
     * Filtered subset shown in the instruction table, rebuilt in place by filterInstructions.
     */
    private List<InstructionEntry> instructionEntries = new ArrayList<>();
    /**
     * Full CSR list copied from CsrDataService. The CSR table is given a new filtered list each
     * time, so this list is never the viewer input.
     */
    private List<CsrEntry> csrEntries = new ArrayList<>();
    /**
     * Every parsed register across all units in file order. Only parseIRegionRegs appends to it.
     */
    private List<IRegionEntry> iregionEntries = new ArrayList<>();
    
    /**
     * Zero margins and spacing let the tab folder fill the whole view. Tabs are created in the
     * order that fixes their indices, and loadData runs last because its filter calls read the
     * text boxes and viewers built here.
     */
    @Override
    public void createPartControl(Composite parent) {
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        parent.setLayout(layout);
        
        tabFolder = new TabFolder(parent, SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        createInstructionsTab();
        // Must come before the iRegion and batch import tabs, because it creates boldFont, which
        // their title labels and the nibble prefix use.
        createCsrTab();
        createIRegionTab();
        createBatchImportTab();
        createEncoderDecoderTab();
        
        loadData();
    }

    /**
     * Builds the filter row (extension drop-down, opcode box, name box, Search button) above an
     * eight-column table. Extension changes filter at once, the opcode box filters after a short
     * pause, and the name box filters only on Search.
     */
    private void createInstructionsTab() {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText("Instruction Query");

        Composite container = new Composite(tabFolder, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Filter bar
        Composite filterComposite = new Composite(container, SWT.NONE);
        // Seven columns hold the three label and field pairs plus the button on one row.
        filterComposite.setLayout(new GridLayout(7, false));
        filterComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        Label extLabel = new Label(filterComposite, SWT.NONE);
        extLabel.setText("Filter by Extension:");

        extensionCombo = new ReadOnlyDropDown(filterComposite, SWT.READ_ONLY | SWT.BORDER);
        GridData extComboGd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        extComboGd.widthHint = 200;
        extensionCombo.setLayoutData(extComboGd);

        // Opcode filter
        Label opcodeLabel = new Label(filterComposite, SWT.NONE);
        opcodeLabel.setText("Filter by Opcode (Hex):");

        opcodeText = new Text(filterComposite, SWT.BORDER);
        opcodeText.setMessage("e.g., 0x00000033");
        opcodeText.setLayoutData(new GridData(150, SWT.DEFAULT));

        // Search filter
        Label searchLabel = new Label(filterComposite, SWT.NONE);
        searchLabel.setText("Search Instruction:");

        searchText = new Text(filterComposite, SWT.BORDER | SWT.SEARCH);
        searchText.setMessage("e.g., add");
        searchText.setLayoutData(new GridData(120, SWT.DEFAULT));

        Button searchButton = new Button(filterComposite, SWT.PUSH);
        searchButton.setText("Search");
        searchButton.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false));

        // Add listeners
        extensionCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                filterInstructions();
            }
        });
        
        // Opcode text change listener (debounced)
        opcodeText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Cancelling any pending run with -1 and rescheduling it 200 ms ahead debounces
                // typing. Entering "0x33" quickly filters once, 200 ms after the last keystroke,
                // instead of four times.
                Display display = opcodeText.getDisplay();
                display.timerExec(-1, opcodeFilterRunnable);
                display.timerExec(200, opcodeFilterRunnable);
            }
        });

        searchButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                filterInstructions();
            }
        });

        // Table
        instructionsViewer = new TableViewer(container, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        // MULTI selection lets Copy Row copy several rows at once.
        Table table = instructionsViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Create columns
        TableViewerColumn mnemonicColumn = new TableViewerColumn(instructionsViewer, SWT.NONE);
        mnemonicColumn.getColumn().setText("Mnemonic");
        mnemonicColumn.getColumn().setWidth(120);
        mnemonicColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((InstructionEntry) element).getMnemonic();
            }
        });

        TableViewerColumn archColumn = new TableViewerColumn(instructionsViewer, SWT.NONE);
        archColumn.getColumn().setText("Arch");
        archColumn.getColumn().setWidth(100);
        archColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((InstructionEntry) element).getArchitecture();
            }
        });

        TableViewerColumn extColumn = new TableViewerColumn(instructionsViewer, SWT.NONE);
        extColumn.getColumn().setText("Extension");
        extColumn.getColumn().setWidth(80);
        extColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((InstructionEntry) element).getExtension();
            }
        });
        
        TableViewerColumn maskColumn = new TableViewerColumn(instructionsViewer, SWT.NONE);
        maskColumn.getColumn().setText("Mask");
        maskColumn.getColumn().setWidth(120);
        maskColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((InstructionEntry) element).getMask();
            }
        });
        
        TableViewerColumn matchColumn = new TableViewerColumn(instructionsViewer, SWT.NONE);
        matchColumn.getColumn().setText("Match");
        matchColumn.getColumn().setWidth(120);
        matchColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((InstructionEntry) element).getMatch();
            }
        });
        
        // Shows getUnrated, which parseInstructionData sets to an empty string for every entry it
        // builds.
        TableViewerColumn unratedColumn = new TableViewerColumn(instructionsViewer, SWT.NONE);
        unratedColumn.getColumn().setText("Unratified");
        unratedColumn.getColumn().setWidth(100);
        unratedColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((InstructionEntry) element).getUnrated();
            }
        });
        
        TableViewerColumn formatColumn = new TableViewerColumn(instructionsViewer, SWT.NONE);
        formatColumn.getColumn().setText("Format");
        formatColumn.getColumn().setWidth(100);
        formatColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((InstructionEntry) element).getFormat();
            }
        });
        
        // Filled by filterInstructions only while the opcode box holds a parsable hex value;
        // otherwise the column is blank.
        TableViewerColumn disasmColumn = new TableViewerColumn(instructionsViewer, SWT.NONE);
        disasmColumn.getColumn().setText("Disassembly");
        disasmColumn.getColumn().setWidth(250);
        disasmColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((InstructionEntry) element).getDisasm();
            }
        });

        instructionsViewer.setContentProvider(new ArrayContentProvider());

        // Context Menu
        Menu menu = new Menu(table);
        // The same Copy Row and Analyze Selection menu is built on all three query tables, each
        // bound to its own table.
        table.setMenu(menu);

        // Copy Row Menu Item
        MenuItem copyRowItem = new MenuItem(menu, SWT.PUSH);
        copyRowItem.setText("Copy Row");
        copyRowItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                copySelectedRow(table);
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        // Analyze Selection Menu Item
        MenuItem analyzeItem = new MenuItem(menu, SWT.PUSH);
        analyzeItem.setText("Analyze Selection");
        // Analyses whatever text is on the system clipboard. The table selection is not read by
        // this action.
        analyzeItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                analyzeSelectedText();
            }
        });

        tabItem.setControl(container);
    }

    /**
     * Copy selected row to clipboard as tab-separated values
     */
    private void copySelectedRow(Table table) {
        // Get selected items
        TableItem[] selectedItems = table.getSelection();
        // Nothing is copied and the clipboard is left unchanged when no row is selected.
        if (selectedItems.length == 0) {
            return; // No items selected
        }
        
        // Build tab-separated text from all columns
        int columnCount = table.getColumnCount();
        // Reads the rendered cell text, so the copy matches what the label providers show. Cells
        // are tab-separated and rows newline-separated with no trailing newline. Example: two
        // selected rows of three columns give a TAB b TAB c NEWLINE d TAB e TAB f.
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < selectedItems.length; i++) {
            TableItem item = selectedItems[i];
            for (int j = 0; j < columnCount; j++) {
                sb.append(item.getText(j));
                if (j < columnCount - 1) {
                    sb.append("\t"); // Tab separator
                }
            }
            if (i < selectedItems.length - 1) {
                sb.append("\n"); // New line between rows
            }
        }
        
        // Copy to system clipboard
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        TextTransfer textTransfer = TextTransfer.getInstance();
        // Display.getCurrent is used to create the clipboard, so this must run on the UI thread,
        // as menu handlers do. The clipboard handle is created per call and disposed right after
        // the contents are set.
        clipboard.setContents(new Object[] { sb.toString() }, new Transfer[] { textTransfer });
        clipboard.dispose();
    }

    /**
     * Builds a filter row over a vertical split, with the CSR list on top and a detail pane below.
     * The detail pane holds a title, description, hex value box and field table. Selecting a row
     * fills the pane, and typing a value re-decodes and recolours the field table.
     */
    private void createCsrTab() {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText("CSR Query");

        Composite container = new Composite(tabFolder, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Filter bar
        Composite filterComposite = new Composite(container, SWT.NONE);
        // Five columns: two label and text pairs and the Search button. Filtering runs only when
        // Search is pressed.
        filterComposite.setLayout(new GridLayout(5, false));
        filterComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        Label addrLabel = new Label(filterComposite, SWT.NONE);
        addrLabel.setText("Filter by Address (Hex):");

        csrAddressText = new Text(filterComposite, SWT.BORDER);
        csrAddressText.setMessage("e.g., 0x300");
        csrAddressText.setLayoutData(new GridData(150, SWT.DEFAULT));

        Label nameLabel = new Label(filterComposite, SWT.NONE);
        nameLabel.setText("Search CSR:");

        csrNameText = new Text(filterComposite, SWT.BORDER);
        csrNameText.setMessage("e.g., mstatus");
        csrNameText.setLayoutData(new GridData(150, SWT.DEFAULT));

        Button searchButton = new Button(filterComposite, SWT.PUSH);
        searchButton.setText("Search");
        searchButton.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false));

        searchButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                filterCSR();
            }
        });

        // 创建垂直分割器（上方表格 + 下方详情）
        SashForm sashForm = new SashForm(container, SWT.VERTICAL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // 上方：CSR 列表
        Composite tableComposite = new Composite(sashForm, SWT.NONE);
        tableComposite.setLayout(new GridLayout(1, false));

        // Table
        csrViewer = new TableViewer(tableComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        Table table = csrViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Create columns
        TableViewerColumn addressColumn = new TableViewerColumn(csrViewer, SWT.NONE);
        addressColumn.getColumn().setText("Address");
        addressColumn.getColumn().setWidth(100);
        addressColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((CsrEntry) element).getAddress();
            }
        });

        TableViewerColumn nameColumn = new TableViewerColumn(csrViewer, SWT.NONE);
        nameColumn.getColumn().setText("Name");
        nameColumn.getColumn().setWidth(150);
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((CsrEntry) element).getName();
            }
        });

        TableViewerColumn privColumn = new TableViewerColumn(csrViewer, SWT.NONE);
        privColumn.getColumn().setText("Privilege");
        privColumn.getColumn().setWidth(80);
        privColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((CsrEntry) element).getPrivilege();
            }
        });

        // Shows a fixed marker text when isXinlai is true and stays blank otherwise.
        TableViewerColumn xinlaiColumn = new TableViewerColumn(csrViewer, SWT.NONE);
        xinlaiColumn.getColumn().setText("Acme Custom");
        xinlaiColumn.getColumn().setWidth(100);
        xinlaiColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                CsrEntry entry = (CsrEntry) element;
                return entry.isXinlai() ? "Acme" : "";
            }
        });

        TableViewerColumn descColumn = new TableViewerColumn(csrViewer, SWT.NONE);
        descColumn.getColumn().setText("Description");
        descColumn.getColumn().setWidth(300);
        descColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((CsrEntry) element).getDescription();
            }
        });

        csrViewer.setContentProvider(new ArrayContentProvider());

        // Context Menu for table
        Menu menu = new Menu(table);
        table.setMenu(menu);

        // Copy Row Menu Item
        MenuItem copyRowItem = new MenuItem(menu, SWT.PUSH);
        copyRowItem.setText("Copy Row");
        copyRowItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                copySelectedRow(table);
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        // Analyze Selection Menu Item
        MenuItem analyzeItem = new MenuItem(menu, SWT.PUSH);
        analyzeItem.setText("Analyze Selection");
        analyzeItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                analyzeSelectedText();
            }
        });

        // Detail panel - 下方字段详情
        Composite detailComposite = new Composite(sashForm, SWT.BORDER);
        detailComposite.setLayout(new GridLayout(1, false));

        // 创建加粗字体
        boldFont = new org.eclipse.swt.graphics.Font(Display.getCurrent(), "Arial", 10, SWT.BOLD);

        // 详情标题（名称）
        csrDetailTitleLabel = new Label(detailComposite, SWT.NONE);
        // boldFont, created just above with a fixed face and size, is reused by later tabs and
        // released in dispose.
        csrDetailTitleLabel.setFont(boldFont);
        csrDetailTitleLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        // 详情信息（描述）
        csrDetailInfoLabel = new Label(detailComposite, SWT.NONE);
        csrDetailInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        // 当前值输入（十六进制）
        Composite currentValueComposite = new Composite(detailComposite, SWT.NONE);
        currentValueComposite.setLayout(new GridLayout(2, false));
        currentValueComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        Label currentValueLabel = new Label(currentValueComposite, SWT.NONE);
        currentValueLabel.setText("Current Value (Hex):");
        
        csrCurrentValueText = new Text(currentValueComposite, SWT.BORDER);
        csrCurrentValueText.setMessage("Enter hex value");
        csrCurrentValueText.setLayoutData(new GridData(200, SWT.DEFAULT));
        
        // Only refreshes the field table. QueryFieldColumnLabelProvider computes the decoded
        // values from this box's text each time a cell is drawn.
        csrCurrentValueText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                updateFieldValues();
            }
        });

        // 字段详情表格（Bits, Field Name, Type, Description, Value）
        csrFieldsViewer = new TableViewer(detailComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        Table fieldsTable = csrFieldsViewer.getTable();
        fieldsTable.setHeaderVisible(true);
        fieldsTable.setLinesVisible(true);
        fieldsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // 创建字段列
        String[] fieldTitles = {"Bits", "Field Name", "Type", "Description", "Value"};
        // Column order must match the case indices in QueryFieldColumnLabelProvider.getText, 0 for
        // bits through 4 for the decoded value.
        int[] fieldBounds = {80, 100, 80, 350, 100};
        
        for (int i = 0; i < fieldTitles.length; i++) {
            TableViewerColumn column = new TableViewerColumn(csrFieldsViewer, SWT.NONE);
            column.getColumn().setText(fieldTitles[i]);
            column.getColumn().setWidth(fieldBounds[i]);
            
            // Captured per column so each label provider knows which field property it renders.
            final int colIndex = i;
            column.setLabelProvider(new QueryFieldColumnLabelProvider(colIndex, csrCurrentValueText));
        }

        csrFieldsViewer.setContentProvider(new ArrayContentProvider());

        // 设置分割比例：表格 60%，详情 40%
        sashForm.setWeights(new int[]{60, 40});

        // Selection listener to show details
        table.addSelectionListener(new SelectionAdapter() {
            // Fires on mouse or keyboard selection only. Programmatic setSelection does not fire
            // it, which is why selectCsrEntry calls showCsrDetail itself.
            @Override
            public void widgetSelected(SelectionEvent e) {
                showCsrDetail();
            }
        });

        tabItem.setControl(container);
    }

    /**
     * Mirrors the CSR tab for iRegion registers. It has module and register-name filters, and a
     * list of module, name, combined offset, permission and description. Its detail pane decodes
     * fields from a typed value. It reuses boldFont, so it must be created after createCsrTab.
     */
    private void createIRegionTab() {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText("iRegion Query");

        Composite container = new Composite(tabFolder, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Filter bar
        Composite filterComposite = new Composite(container, SWT.NONE);
        filterComposite.setLayout(new GridLayout(5, false));
        filterComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        Label moduleLabel = new Label(filterComposite, SWT.NONE);
        moduleLabel.setText("Module:");

        iregionModuleText = new Text(filterComposite, SWT.BORDER);
        iregionModuleText.setMessage("e.g., debug");
        iregionModuleText.setLayoutData(new GridData(150, SWT.DEFAULT));

        Label regNameLabel = new Label(filterComposite, SWT.NONE);
        regNameLabel.setText("RegisterSearch:");

        iregionRegNameText = new Text(filterComposite, SWT.BORDER);
        iregionRegNameText.setMessage("Enter register name...");
        iregionRegNameText.setLayoutData(new GridData(150, SWT.DEFAULT));

        Button searchButton = new Button(filterComposite, SWT.PUSH);
        searchButton.setText("Search");
        searchButton.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false));

        searchButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                filterIRegion();
            }
        });

        // 创建垂直分割器（上方表格 + 下方详情）
        SashForm sashForm = new SashForm(container, SWT.VERTICAL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // 上方：寄存器列表
        Composite tableComposite = new Composite(sashForm, SWT.NONE);
        tableComposite.setLayout(new GridLayout(1, false));

        // Table
        iregionViewer = new TableViewer(tableComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        Table table = iregionViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Create columns
        TableViewerColumn moduleColumn = new TableViewerColumn(iregionViewer, SWT.NONE);
        moduleColumn.getColumn().setText("Module");
        moduleColumn.getColumn().setWidth(120);
        moduleColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((IRegionEntry) element).getModule();
            }
        });

        TableViewerColumn nameColumn = new TableViewerColumn(iregionViewer, SWT.NONE);
        nameColumn.getColumn().setText("Register");
        nameColumn.getColumn().setWidth(150);
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((IRegionEntry) element).getName();
            }
        });

        TableViewerColumn offsetColumn = new TableViewerColumn(iregionViewer, SWT.NONE);
        offsetColumn.getColumn().setText("Offset");
        offsetColumn.getColumn().setWidth(120);
        offsetColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((IRegionEntry) element).getOffset();
            }
        });

        TableViewerColumn permColumn = new TableViewerColumn(iregionViewer, SWT.NONE);
        permColumn.getColumn().setText("Permission");
        permColumn.getColumn().setWidth(80);
        permColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((IRegionEntry) element).getPermission();
            }
        });

        TableViewerColumn descColumn = new TableViewerColumn(iregionViewer, SWT.NONE);
        descColumn.getColumn().setText("Description");
        descColumn.getColumn().setWidth(300);
        descColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((IRegionEntry) element).getDescription();
            }
        });

        iregionViewer.setContentProvider(new ArrayContentProvider());

        // Context Menu for table
        Menu menu = new Menu(table);
        table.setMenu(menu);

        // Copy Row Menu Item
        MenuItem copyRowItem = new MenuItem(menu, SWT.PUSH);
        copyRowItem.setText("Copy Row");
        copyRowItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                copySelectedRow(table);
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        // Analyze Selection Menu Item
        MenuItem analyzeItem = new MenuItem(menu, SWT.PUSH);
        analyzeItem.setText("Analyze Selection");
        analyzeItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                analyzeSelectedText();
            }
        });

        // Detail panel - 下方字段详情
        Composite detailComposite = new Composite(sashForm, SWT.BORDER);
        detailComposite.setLayout(new GridLayout(1, false));

        // 详情标题（寄存器名称）
        iregionDetailTitleLabel = new Label(detailComposite, SWT.NONE);
        iregionDetailTitleLabel.setFont(boldFont);
        iregionDetailTitleLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        // 详情信息（描述）
        iregionDetailInfoLabel = new Label(detailComposite, SWT.NONE);
        iregionDetailInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        // 当前值输入（十六进制）
        Composite currentValueComposite = new Composite(detailComposite, SWT.NONE);
        currentValueComposite.setLayout(new GridLayout(2, false));
        currentValueComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        Label currentValueLabel = new Label(currentValueComposite, SWT.NONE);
        currentValueLabel.setText("Current Value (Hex):");
        
        iregionCurrentValueText = new Text(currentValueComposite, SWT.BORDER);
        iregionCurrentValueText.setMessage("Enter hex value");
        iregionCurrentValueText.setLayoutData(new GridData(200, SWT.DEFAULT));
        
        iregionCurrentValueText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                updateIRegionFieldValues();
            }
        });

        // 字段详情表格（Bits, Field Name, Type, Description, Value）
        iregionFieldsViewer = new TableViewer(detailComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        Table fieldsTable = iregionFieldsViewer.getTable();
        fieldsTable.setHeaderVisible(true);
        fieldsTable.setLinesVisible(true);
        fieldsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // 创建字段列
        String[] fieldTitles = {"Bits", "Field Name", "Type", "Description", "Value"};
        int[] fieldBounds = {80, 100, 80, 350, 100};
        
        for (int i = 0; i < fieldTitles.length; i++) {
            TableViewerColumn column = new TableViewerColumn(iregionFieldsViewer, SWT.NONE);
            column.getColumn().setText(fieldTitles[i]);
            column.getColumn().setWidth(fieldBounds[i]);
            
            final int colIndex = i;
            // Bound to the iRegion value box, so its Value column decodes from that text rather
            // than from the CSR box.
            column.setLabelProvider(new QueryFieldColumnLabelProvider(colIndex, iregionCurrentValueText));
        }

        iregionFieldsViewer.setContentProvider(new ArrayContentProvider());

        // 设置分割比例：表格 60%，详情 40%
        sashForm.setWeights(new int[]{60, 40});

        // Selection listener to show details
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showIRegionDetail();
            }
        });

        tabItem.setControl(container);
    }

    /**
     * Loads instructions, CSRs and iRegion registers independently. Each loader swallows its own
     * failures, so a missing file leaves only that tab empty.
     */
    private void loadData() {
        // Load instruction data
        loadInstructionData();
        
        // Load CSR data
        loadCsrData();
        
        // Load iRegion data
        loadIRegionData();
    }
    
    /**
     * Load content of a data file
     */
    private String loadDataFile(String fileName) {
        // Asks RemoteDataUpdateService which URL to read for this name. A null URL or any read
        // error gives null, which every caller treats as no data.
        RemoteDataUpdateService updateService = new RemoteDataUpdateService();
        URL fileUrl = updateService.getEffectiveFileUrl(fileName);
        if (fileUrl == null) {
            return null;
        }
        
        StringBuilder content = new StringBuilder();
        // Reads with the platform default charset and rebuilds the text with a newline after every
        // line, including the last one.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(fileUrl.openStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
        } catch (Exception e) {
            return null;
        }
        return content.toString();
    }
    
    /**
     * Parsing must come before populateFilterOptions, which collects extensions from
     * allInstructionEntries. filterInstructions comes last so the first view shows every entry
     * under "All Extensions". An exception stops the sequence silently, possibly after some
     * entries were already added.
     */
    private void loadInstructionData() {
        try {
            String content = loadDataFile("riscv_disasm_data.js");
            if (content == null) {
                return;
            }

            parseInstructionData(content);
            populateFilterOptions();
            filterInstructions();  // Populate with initial data

        } catch (Exception e) {
            // Silent fail
        }
    }
    
    /**
     * A TreeSet sorts the extensions and drops duplicates, and null or empty extensions are
     * skipped. "All Extensions" is added first and selected, which filterInstructions treats as no
     * extension filter.
     */
    private void populateFilterOptions() {
        // Extract unique extensions from instruction data
        java.util.Set<String> extensions = new java.util.TreeSet<>();
        
        for (InstructionEntry entry : allInstructionEntries) {
            if (entry.getExtension() != null && !entry.getExtension().isEmpty()) {
                extensions.add(entry.getExtension());
            }
        }
        
        // Update combo
        extensionCombo.add("All Extensions");
        for (String ext : extensions) {
            extensionCombo.add(ext);
        }
        extensionCombo.setText("All Extensions"); // 默认选中第一个选项
    }

    /**
     * Finds each brace-delimited object that mentions "name" and reads its fields with
     * extractJsonField. Objects with an empty name are dropped. Extensions are upper-cased so the
     * drop-down and the filter compare the same form.
     */
    private void parseInstructionData(String jsContent) {
        // Pattern to match each instruction entry
        Pattern pattern = Pattern.compile(
            "\\{[^}]*\"name\"[^}]*\\}",
            Pattern.DOTALL
        );

        // The pattern runs from an opening brace to the first closing brace after it, so each
        // instruction object must be flat for all its fields to be captured.
        Matcher matcher = pattern.matcher(jsContent);
        int parsedCount = 0;
        
        while (matcher.find()) {
            String obj = matcher.group();
            String name = extractJsonField(obj, "name");
            String extension = extractJsonField(obj, "extension");
            String arch = extractJsonField(obj, "arch");
            String format = extractJsonField(obj, "format");
            String mask = extractJsonField(obj, "mask");
            String match = extractJsonField(obj, "match");
            // Unratified status is not read from the file; every entry gets an empty string.
            String unrated = "";
            String description = extractJsonField(obj, "description");
            String formatType = extractJsonField(obj, "format_type");
            
            if (!name.isEmpty()) {
                InstructionEntry entry = new InstructionEntry(
                    name,
                    arch,
                    extension.toUpperCase(),
                    mask,
                    match,
                    unrated,
                    format,
                    "", // disasm not in data file
                    description
                );
                entry.setFormatType(formatType);
                
                allInstructionEntries.add(entry);
                parsedCount++;
            }
        }

        // Clears the cached mnemonic pattern so getInstructionMnemonicPattern rebuilds it with the
        // entries just added.
        instructionMnemonicPattern = null;
    }
    
    /**
     * Tries five key and value quoting styles in turn and returns the first captured value, or ""
     * if none match. The field name is inserted into the regex unquoted, so it must not contain
     * regex metacharacters, and a value cannot contain its own quote character.
     */
    private String extractJsonField(String content, String fieldName) {
        // Try pattern with double quotes on both key and value
        Pattern pattern1 = Pattern.compile("\"" + fieldName + "\"\\s*:\\s*\"([^\"]*)\"");
        Matcher matcher1 = pattern1.matcher(content);
        if (matcher1.find()) {
            return matcher1.group(1);
        }
        
        // Try pattern with single quotes on key and value
        Pattern pattern2 = Pattern.compile("'" + fieldName + "'\\s*:\\s*'([^']*)'");
        Matcher matcher2 = pattern2.matcher(content);
        if (matcher2.find()) {
            return matcher2.group(1);
        }
        
        // Try pattern with single quotes on key but double quotes on value
        Pattern pattern3 = Pattern.compile("'" + fieldName + "'\\s*:\\s*\"([^\"]*)\"");
        Matcher matcher3 = pattern3.matcher(content);
        if (matcher3.find()) {
            return matcher3.group(1);
        }
        
        // Try pattern with no quotes on key but double quotes on value
        Pattern pattern4 = Pattern.compile("(?<!['\"])" + fieldName + "(?!['\"])\\s*:\\s*\"([^\"]*)\"");
        // Bare keys: the lookarounds reject a quote directly before or after the name, so quoted
        // keys handled above are not matched again here.
        Matcher matcher4 = pattern4.matcher(content);
        if (matcher4.find()) {
            return matcher4.group(1);
        }
        
        // Try pattern with no quotes on key but single quotes on value
        Pattern pattern5 = Pattern.compile("(?<!['\"])" + fieldName + "(?!['\"])\\s*:\\s*'([^']*)'");
        Matcher matcher5 = pattern5.matcher(content);
        if (matcher5.find()) {
            return matcher5.group(1);
        }
        
        return "";
    }

    /**
     * Copies entries from the shared CsrDataService only when it reports ready. Otherwise the CSR
     * tab stays empty, since nothing here retries. filterCSR then shows the full list because both
     * filter boxes are still empty.
     */
    private void loadCsrData() {
        try {
            CsrDataService service = CsrDataService.getInstance();
            if (!service.isReady()) {
                return;
            }

            csrEntries.clear();
            csrEntries.addAll(service.getAllEntries());

            filterCSR(); // Populate with initial data

        } catch (Exception e) {
            // Silent fail
        }
    }

    /**
     * Scans forward from an opening brace, counting nesting depth, and returns the index of the
     * brace that brings depth back to zero, or -1 if the text ends first. Braces inside quoted
     * strings are counted too. Example: in "{a{b}c}" from 0, depth goes 1, 2, 1, 0 and the result
     * is 6.
     */
    private int findMatchingBrace(String content, int startPos) {
        int depth = 1;
        int pos = startPos + 1;

        while (pos < content.length() && depth > 0) {
            char c = content.charAt(pos);
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
            }
            pos++;
        }

        return depth == 0 ? pos - 1 : -1;
    }

    /**
     * Parses the entered value: null/blank → null (shown as "-");
     * accepts hex (0x.. or bare), binary (0b..), optional sign, '_' separators.
     */
    private Long parseQueryValue(String text) {
        if (text == null) {
            return null;
        }
        String v = text.trim();
        if (v.isEmpty()) {
            return null;
        }
        // Text with any other characters, such as "0x12 34", is rejected and shown as "-" instead
        // of reaching parseRegisterValue, which turns bad text into 0. Unprefixed digits are read
        // as hex there, so "10" means 16.
        if (!v.matches("[+-]?(?:0[xX][0-9a-fA-F_]+|0[bB][01_]+|[0-9a-fA-F_]+)")) {
            return null;
        }
        return parseRegisterValue(v);
    }

    /**
     * Extracts a field value from a register value, according to a
     * "bits" definition (single bit "4" or bit range "31:24").
     */
    private Long extractFieldValue(String bits, long value) {
        if (bits == null) {
            return null;
        }

        try {
            // Range form is high:low. The register value is shifted so the low bit lands at bit 0,
            // then masked to the field width. Example: bits "7:4" of 0xA5 gives (0xA5 >> 4) & 0xF
            // = 0xA.
            if (bits.contains(":")) {
                String[] parts = bits.split(":");
                int high = Integer.parseInt(parts[0].trim());
                int low = Integer.parseInt(parts[1].trim());

                int width = high - low + 1;
                // A reversed range such as "4:7" gives width 0 or less and yields null, as does a
                // low bit outside 0 to 63.
                if (width <= 0 || low < 0 || low > 63) {
                    return null;
                }

                // In Java, 1L << 64 wraps to 1, so a full 64-bit width needs the explicit all-ones
                // mask instead of the shift formula.
                long mask = width >= 64 ? -1L : ((1L << width) - 1L);
                // The shift is arithmetic, so a negative value fills the top with ones, but the
                // mask cuts them off unless the field reaches bit 63.
                return (value >> low) & mask;
            } else {
                // Non-numeric bit text, including an empty string or a range with a missing side
                // like ":5", throws and becomes null through the catch.
                int bit = Integer.parseInt(bits.trim());
                if (bit < 0 || bit > 63) {
                    return null;
                }
                return (value >> bit) & 1L;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Format a CSR/iRegion field's decoded value for the Value column.
     * Returns "-" when no current value is entered.
     */
    private String formatQueryFieldValue(CsrField field, Text valueText) {
        Long regValue = parseQueryValue(valueText.getText());
        if (regValue == null) {
            return "-";
        }

        Long fieldValue = extractFieldValue(field.getBits(), regValue);
        if (fieldValue == null) {
            return "-";
        }

        // Example: a field value of 10 is shown as "0xA (10)". A negative field value, possible
        // only for fields reaching bit 63, prints as 16 hex digits.
        return "0x" + Long.toHexString(fieldValue).toUpperCase() + " (" + fieldValue + ")";
    }

    /**
     * True only when a current value was entered AND this field decodes to a non-zero value.
     */
    private boolean isNonZeroQueryField(CsrField field, Text valueText) {
        // Parses the text again for every row background, just as getText does for the Value
        // column; nothing is cached between calls.
        Long regValue = parseQueryValue(valueText.getText());
        if (regValue == null) {
            return false;
        }

        Long fieldValue = extractFieldValue(field.getBits(), regValue);
        return fieldValue != null && fieldValue != 0;
    }

    /**
     * 通用字段表格标签提供者，统一处理 CSR 和 iRegion 字段的显示
     */
    private class QueryFieldColumnLabelProvider extends ColumnLabelProvider {
        /**
         * Column this provider renders, in the order Bits, Field Name, Type, Description, Value.
         */
        private final int columnIndex;
        /**
         * Value box whose text is parsed on every call, so refreshing the viewer is enough to pick
         * up a new value.
         */
        private final Text valueText;

        QueryFieldColumnLabelProvider(int columnIndex, Text valueText) {
            this.columnIndex = columnIndex;
            this.valueText = valueText;
        }

        @Override
        public String getText(Object element) {
            CsrField field = (CsrField) element;
            switch (columnIndex) {
                case 0: return field.getBits();
                case 1: return field.getName();
                case 2: return field.getType();
                case 3: return field.getDescription();
                case 4: return formatQueryFieldValue(field, valueText);
                default: return "";
            }
        }

        @Override
        public Color getBackground(Object element) {
            // Rows whose field decodes to non-zero get the shared highlight colour and all others
            // white; the foreground below is fixed to black.
            if (isNonZeroQueryField((CsrField) element, valueText)) {
                return getNonZeroValueColor();
            }
            return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
        }

        @Override
        public Color getForeground(Object element) {
            return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
        }
    }

    /**
     * Called from the CSR value box listener. It does nothing once the table is disposed.
     */
    private void updateFieldValues() {
        if (csrFieldsViewer != null && !csrFieldsViewer.getTable().isDisposed()) {
            csrFieldsViewer.refresh();
        }
    }

    /**
     * 显示 CSR 详情
     */
    private void showCsrDetail() {
        IStructuredSelection selection = (IStructuredSelection) csrViewer.getSelection();
        // An empty selection clears the pane instead of keeping the last CSR shown.
        if (selection.isEmpty()) {
            csrDetailTitleLabel.setText("");
            csrDetailInfoLabel.setText("");
            csrFieldsViewer.setInput(new ArrayList<>());
            return;
        }

        CsrEntry entry = (CsrEntry) selection.getFirstElement();
        if (entry == null) {
            return;
        }

        // 更新详情标题
        csrDetailTitleLabel.setText(entry.getName().toUpperCase() + 
                                  "  -  Address: " + entry.getAddress() + 
                                  "  |  Privilege: " + entry.getPrivilege() + 
                                  "  |  Field Count: " + entry.getFields().size());

        // 更新详情信息
        csrDetailInfoLabel.setText(entry.getDescription());

        // 更新字段表格
        csrFieldsViewer.setInput(entry.getFields());
        csrFieldsViewer.refresh();
    }

    /**
     * Keeps CSRs whose address and name both contain the typed keywords, ignoring case; an empty
     * keyword matches everything. A new list is set as input each call, which filterCsrByAddress
     * and lookupCsrByRegisterInfo read back through getInput. Example: address "30" keeps both
     * 0x300 and 0x305.
     */
    private void filterCSR() {
        List<CsrEntry> filteredEntries = new ArrayList<>();
        String addressKeyword = csrAddressText.getText().trim().toLowerCase();
        String nameKeyword = csrNameText.getText().trim().toLowerCase();

        for (CsrEntry entry : csrEntries) {
            boolean match = true;

            if (!addressKeyword.isEmpty()) {
                String addr = entry.getAddress().toLowerCase();
                if (!addr.contains(addressKeyword)) {
                    match = false;
                }
            }

            if (!nameKeyword.isEmpty()) {
                String name = entry.getName().toLowerCase();
                if (!name.contains(nameKeyword)) {
                    match = false;
                }
            }

            if (match) {
                filteredEntries.add(entry);
            }
        }

        csrViewer.setInput(filteredEntries);
        csrViewer.refresh();
    }

    /**
     * Reads iregion.js, parses every unit into iregionEntries and shows the unfiltered list;
     * failures leave the tab empty.
     */
    private void loadIRegionData() {
        try {
            String content = loadDataFile("iregion.js");
            if (content == null) {
                return;
            }

            parseIRegionData(content);
            filterIRegion(); // Populate with initial data

        } catch (Exception e) {
            // Silent fail
        }
    }

    /**
     * Locates the literal text "allUnits = [" and walks each top-level brace object in that array
     * as one unit. Each unit's name and base offset come from its unit and offset keys, and its
     * regs array goes to parseIRegionRegs. A missing marker or unbalanced bracket returns early,
     * keeping units already added.
     */
    private void parseIRegionData(String jsContent) {
        // Parse JS array: allUnits = [...]
        int startIndex = jsContent.indexOf("allUnits = [");
        if (startIndex == -1) {
            return;
        }

        // Searches from just past "allUnits = ", so the bracket found is the one that opens the
        // array in the marker.
        int arrayStart = jsContent.indexOf('[', startIndex + "allUnits = ".length());
        if (arrayStart == -1) {
            return;
        }

        int arrayEnd = findMatchingBracket(jsContent, arrayStart, '[', ']');
        if (arrayEnd == -1) {
            return;
        }

        // Contents between the outer brackets, excluding them; indices below are relative to this
        // substring.
        String unitsContent = jsContent.substring(arrayStart + 1, arrayEnd);

        // Parse each unit
        int pos = 0;
        while (pos < unitsContent.length()) {
            int braceStart = unitsContent.indexOf('{', pos);
            if (braceStart == -1) {
                break;
            }

            // findMatchingBrace skips nested braces, so a unit's regs and their field objects stay
            // inside unitContent.
            int braceEnd = findMatchingBrace(unitsContent, braceStart);
            if (braceEnd == -1) {
                break;
            }

            String unitContent = unitsContent.substring(braceStart + 1, braceEnd);
            // extractField returns the first match anywhere in the unit text, so the unit's own
            // offset key must appear before any register offset for unitOffset to be the base.
            String unitName = extractField(unitContent, "unit");
            String unitOffset = extractField(unitContent, "offset");

            // Parse regs array
            int regsArrayStart = unitContent.indexOf("regs:");
            // Only the bare key spelling "regs:" is recognised; a unit without it contributes no
            // registers.
            if (regsArrayStart != -1) {
                // Find the actual array start '['
                int regsBracketStart = unitContent.indexOf('[', regsArrayStart);
                if (regsBracketStart != -1) {
                    int regsBracketEnd = findMatchingBracket(unitContent, regsBracketStart, '[', ']');
                    if (regsBracketEnd != -1) {
                        String regsContent = unitContent.substring(regsBracketStart + 1, regsBracketEnd);
                        parseIRegionRegs(unitName, unitOffset, regsContent);
                    }
                }
            }

            // Resumes after the unit's closing brace so objects nested inside it are not treated
            // as new units.
            pos = braceEnd + 1;
        }
    }

    /**
     * Same depth scan as findMatchingBrace for any open and close pair. It returns the index of
     * the balancing closer or -1. Example: "[a[b]]" from 0 returns 5.
     */
    private int findMatchingBracket(String content, int startPos, char openChar, char closeChar) {
        int depth = 1;
        int pos = startPos + 1;

        while (pos < content.length() && depth > 0) {
            char c = content.charAt(pos);
            if (c == openChar) {
                depth++;
            } else if (c == closeChar) {
                depth--;
            }
            pos++;
        }

        return depth == 0 ? pos - 1 : -1;
    }

    /**
     * Walks each top-level object in a unit's regs text and builds an IRegionEntry for those with
     * both a name and an offset. It attaches the parsed fields and returns how many entries it
     * added. The stored offset is already the unit base plus the register offset.
     */
    private int parseIRegionRegs(String unitName, String unitOffset, String regsContent) {
        int count = 0;
        int pos = 0;

        while (pos < regsContent.length()) {
            // Find the start of a register object
            int objStart = regsContent.indexOf('{', pos);
            if (objStart == -1) {
                break;
            }

            // Find the end of the register object
            int objEnd = findMatchingBrace(regsContent, objStart);
            if (objEnd == -1) {
                break;
            }

            // Extract register object content
            String regContent = regsContent.substring(objStart + 1, objEnd);
            
            // Extract register information
            String regName = extractField(regContent, "name");
            String regOffset = extractField(regContent, "offset");
            String permission = extractField(regContent, "permission");
            String description = extractField(regContent, "description");

            // Registers missing a name or an offset are skipped silently and not counted.
            if (!regName.isEmpty() && !regOffset.isEmpty()) {
                // Calculate total offset: unit offset + register offset
                String totalOffset = calculateTotalOffset(unitOffset, regOffset);
                
                IRegionEntry entry = new IRegionEntry(
                    unitName,
                    regName,
                    totalOffset,
                    permission,
                    description
                );
                
                // 解析字段详情
                List<CsrField> fields = parseIRegionFields(regContent);
                entry.setFields(fields);
                
                iregionEntries.add(entry);
                count++;
            }

            // Move to next register
            pos = objEnd + 1;
        }

        return count;
    }

    /**
     * 解析 iRegion 寄存器的字段信息
     * 复用 CSR 的 CsrField 类来表示字段
     */
    private List<CsrField> parseIRegionFields(String regContent) {
        List<CsrField> fields = new ArrayList<>();
        
        // 查找 fields 数组
        int fieldsStart = -1;
        // Three literal key spellings are tried, each with exactly one space after the colon. Any
        // other spacing finds no fields and returns an empty list.
        if (regContent.contains("\"fields\": [")) {
            fieldsStart = regContent.indexOf("\"fields\": [") + "\"fields\": [".length();
        } else if (regContent.contains("'fields': [")) {
            fieldsStart = regContent.indexOf("'fields': [") + "'fields': [".length();
        } else if (regContent.contains("fields: [")) {
            fieldsStart = regContent.indexOf("fields: [") + "fields: [".length();
        }
        
        if (fieldsStart == -1) {
            return fields;
        }
        
        // 找到 fields 数组的结束位置
        int bracketDepth = 1;
        // The scan starts at depth 1 because fieldsStart is just past the opening bracket. Nested
        // arrays raise the depth, so only the bracket matching the fields array ends it.
        int arrayEnd = -1;
        for (int i = fieldsStart; i < regContent.length() && bracketDepth > 0; i++) {
            char c = regContent.charAt(i);
            if (c == '[') {
                bracketDepth++;
            } else if (c == ']') {
                bracketDepth--;
                if (bracketDepth == 0) {
                    arrayEnd = i;
                    break;
                }
            }
        }
        
        if (arrayEnd == -1) {
            return fields;
        }
        
        String arrayContent = regContent.substring(fieldsStart, arrayEnd);
        
        // 逐个解析字段对象
        int pos = 0;
        while (pos < arrayContent.length()) {
            int objStart = arrayContent.indexOf('{', pos);
            if (objStart == -1) {
                break;
            }
            
            int objEnd = findMatchingBrace(arrayContent, objStart);
            if (objEnd == -1) {
                break;
            }
            
            String fieldContent = arrayContent.substring(objStart + 1, objEnd);
            
            // 提取字段信息
            String bits = extractField(fieldContent, "bits");
            String name = extractField(fieldContent, "name");
            String type = extractField(fieldContent, "type");
            String description = extractField(fieldContent, "description");
            
            // Fields without a name are dropped. Bits, type and description may be empty strings,
            // and empty bits decode as "-" or 0 later.
            if (!name.isEmpty()) {
                fields.add(new CsrField(bits, name, type, description));
            }
            
            pos = objEnd + 1;
        }
        
        return fields;
    }

    /**
     * Adds the unit base to the register offset and formats the sum as at least 8 upper-case hex
     * digits. Any parse failure returns the register offset text unchanged.
     */
    private String calculateTotalOffset(String unitOffset, String regOffset) {
        try {
            // Parse unit offset (e.g., "0x6000_0000" -> 0x60000000L)
            String cleanUnitOffset = unitOffset.replace("_", "");
            // Underscores are removed and the first two characters are taken as the 0x prefix and
            // dropped before hex parsing.
            long unitVal = Long.parseLong(cleanUnitOffset.substring(2), 16);
            
            // Parse register offset
            if (regOffset.contains("*")) {
                // Array pattern: "0x0 + 4 * i"
                Matcher match = Pattern.compile("0x([0-9A-Fa-f_]+)\\s*\\+\\s*(\\d+)\\s*\\*").matcher(regOffset);
                // Array form keeps its step. Example: unit 0x6000_0000 with "0x10 + 4 * i" yields
                // "0x60000010 + 4×i".
                if (match.find()) {
                    String baseOffsetStr = match.group(1).replace("_", "");
                    long baseOffset = Long.parseLong(baseOffsetStr, 16);
                    int step = Integer.parseInt(match.group(2));
                    
                    // Calculate base + unit offset
                    long totalBase = unitVal + baseOffset;
                    
                    // Return pattern string for display
                    return String.format("0x%08X + %d×i", totalBase, step);
                }
            }
            
            // Simple pattern: "0x3C"
            String cleanRegOffset = regOffset.replace("_", "");
            // Simple form example: unit 0x1000 plus register 0x3C gives "0x0000103C".
            long regVal = Long.parseLong(cleanRegOffset.substring(2), 16);
            long total = unitVal + regVal;
            return String.format("0x%08X", total);
            
        } catch (Exception e) {
            // Fallback: return original offset
            return regOffset;
        }
    }

    /**
     * 当前值变化时刷新 iRegion 字段值
     */
    private void updateIRegionFieldValues() {
        if (iregionFieldsViewer != null && !iregionFieldsViewer.getTable().isDisposed()) {
            iregionFieldsViewer.refresh();
        }
    }

    /**
     * Same as showCsrDetail for the iRegion table. An empty selection clears the pane. Otherwise
     * the pane shows the first selected register's module, combined offset, permission, field
     * count and field list.
     */
    private void showIRegionDetail() {
        IStructuredSelection selection = (IStructuredSelection) iregionViewer.getSelection();
        if (selection.isEmpty()) {
            iregionDetailTitleLabel.setText("");
            iregionDetailInfoLabel.setText("");
            iregionFieldsViewer.setInput(new ArrayList<>());
            return;
        }

        IRegionEntry entry = (IRegionEntry) selection.getFirstElement();
        if (entry == null) {
            return;
        }

        // 更新详情标题
        iregionDetailTitleLabel.setText(entry.getName().toUpperCase() + 
                                      "  -  Module: " + entry.getModule() + 
                                      "  |  Offset: " + entry.getOffset() + 
                                      "  |  Permission: " + entry.getPermission() + 
                                      "  |  Field Count: " + entry.getFields().size());

        // 更新详情信息
        iregionDetailInfoLabel.setText(entry.getDescription());

        // 更新字段表格
        iregionFieldsViewer.setInput(entry.getFields());
        iregionFieldsViewer.refresh();
    }

    /**
     * Keeps registers whose module contains the module keyword and whose name contains the name
     * keyword. Failing the name test, a register is still kept when its array base name matches.
     * Example: "ctrl[3]" is not inside "ctrl[n]", but both strip to "ctrl". "debug.ctrl[3]"
     * likewise matches a register in module debug.
     */
    private void filterIRegion() {
        List<IRegionEntry> filteredEntries = new ArrayList<>();
        String moduleKeyword = iregionModuleText.getText().trim().toLowerCase();
        String regNameKeyword = iregionRegNameText.getText().trim().toLowerCase();

        for (IRegionEntry entry : iregionEntries) {
            boolean match = true;

            if (!moduleKeyword.isEmpty()) {
                String module = entry.getModule().toLowerCase();
                if (!module.contains(moduleKeyword)) {
                    match = false;
                }
            }

            // Match by register name (search by register name, not offset)
            if (!regNameKeyword.isEmpty()) {
                String name = entry.getName().toLowerCase();
                if (!name.contains(regNameKeyword)) {
                    // 数组寄存器：按去掉 [n] 后缀的基名匹配
                    String keyBase = stripArraySuffix(regNameKeyword);
                    String entryBase = stripArraySuffix(name);
                    // stripArraySuffix returns null for names without a trailing bracket suffix,
                    // which makes baseMatch false, so plain names rely on substring matching
                    // alone.
                    boolean baseMatch = keyBase != null && entryBase != null && (entryBase.equals(keyBase) 
                            || (entry.getModule().toLowerCase() + "." + entryBase).equals(keyBase));
                    if (!baseMatch) {
                        match = false;
                    }
                }
            }

            if (match) {
                filteredEntries.add(entry);
            }
        }

        iregionViewer.setInput(filteredEntries);
        iregionViewer.refresh();
    }

    /**
     * Reads the field name followed directly by a colon and a quoted value. The key must be bare,
     * and the value stops at the first quote of either kind. Returns "" if absent. A longer key
     * that ends with the field name, such as base_offset for offset, also matches.
     */
    private String extractField(String content, String fieldName) {
        // Pattern: fieldName: "value" or fieldName: 'value'
        Pattern pattern = Pattern.compile(fieldName + ":\\s*['\"]([^'\"]*)['\"]");
        Matcher matcher = pattern.matcher(content);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Context-menu entry point. It analyses the current system clipboard text and shows a report.
     * Every exception is swallowed, so the action never reports an error.
     */
    private void analyzeSelectedText() {
        try {
            // 获取系统剪贴板内容
            Clipboard clipboard = new Clipboard(Display.getCurrent());
            // getContents yields null when the clipboard holds no text, which the check below
            // turns into an early return.
            String text = (String) clipboard.getContents(TextTransfer.getInstance());
            clipboard.dispose();
            
            if (text == null || text.trim().isEmpty()) {
                return;
            }
            
            // 解析文本内容
            AnalyzeResult result = parseTextContent(text);
            
            // 显示分析结果
            showAnalyzeResult(result);
            
        } catch (Exception e) {
            // 忽略错误
        }
    }

    /**
     * Scans free text for five kinds of clues: 0x numbers, name and value pairs, fixed-list
     * mnemonics, fixed-list CSR names, and module names. Words are searched in a lower-cased copy,
     * so case does not matter. Results keep discovery order, and addresses and assignments may
     * repeat.
     */
    private AnalyzeResult parseTextContent(String text) {
        AnalyzeResult result = new AnalyzeResult();
        result.originalText = text;
        
        // 匹配 0x 开头的十六进制地址
        Pattern addressPattern = Pattern.compile("0x([0-9A-Fa-f_]+)");
        Matcher addressMatcher = addressPattern.matcher(text);
        while (addressMatcher.find()) {
            // Underscores are removed so "0x8000_0000" is stored as "0x80000000", the form later
            // compared with CSR address strings.
            String hexAddr = addressMatcher.group(0).replace("_", "");
            result.addresses.add(hexAddr);
        }
        
        // 匹配寄存器赋值模式：
        // 1. register Name = Value (如 register dcsr = 0x900000)
        // 2. Name(Value) (如 t0(0x10))
        // 3. Name : Value (如 dcsr : 0x900000)
        // 4. Name = Value
        // 5. Name - Value (如 dcsr - 0x900000)
        Pattern assignmentPattern = Pattern.compile("(?:register\\s+['\"]?(\\w+)['\"]?\\s*=\\s*([+-]?(?:0x[0-9a-fA-F_]+|0b[01_]+|\\d[\\d_]*))|(\\w+)\\s*(?:[:=\\(\\-])\\s*([+-]?(?:0x[0-9a-fA-F_]+|0b[01_]+|\\d[\\d_]*))\\s*\\)?)");
        // Groups 1 and 2 come from the register-keyword form and groups 3 and 4 from the separator
        // form. The 0x and 0b prefixes here are lower-case only. Example: "dcsr : 0x900000" yields
        // name dcsr and value 0x900000.
        Matcher assignmentMatcher = assignmentPattern.matcher(text);
        while (assignmentMatcher.find()) {
            // group(1)/(2): 第一种格式；group(3)/(4): 其余格式
            String name = assignmentMatcher.group(1) != null ? assignmentMatcher.group(1) : assignmentMatcher.group(3);
            String value = assignmentMatcher.group(2) != null ? assignmentMatcher.group(2) : assignmentMatcher.group(4);
            if (name != null && value != null) {
                result.registerAssignments.add(new RegisterAssignment(name, value));
            }
        }

        // 匹配常见 RISC-V 指令（单词边界匹配）
        // 支持带点的指令名（如 c.add, fence.i）
        String[] commonInstructions = {"add", "sub", "and", "or", "xor", "slt", "sltu",
                                       "addi", "andi", "ori", "xori", "slti", "sltiu",
                                       "slli", "srli", "srai", "lb", "lh", "lw", "lbu", "lhu", "ld",
                                       "sb", "sh", "sw", "sd",
                                       "beq", "bne", "blt", "bge", "bltu", "bgeu",
                                       "jal", "jalr", "j", "ret", "auipc", "lui",
                                       "ecall", "ebreak", "nop",
                                       "csrrw", "csrrs", "csrrc", "csrrwi", "csrrsi", "csrrci",
                                       "fence", "fence.i",
                                       "addw", "subw", "sllw", "srlw", "sraw",
                                       "c.add", "c.addi", "c.addi4spn", "c.lw", "c.sw", "c.j", "c.jal",
                                       "c.beqz", "c.bnez",
                                       "flw", "fsw", "fld", "fsd",
                                       "fmadd", "fmsub", "fnmadd", "fnmsub",
                                       "fadd", "fsub", "fmul", "fdiv", "fsqrt",
                                       "fsgnj", "fsgnjn", "fsgnjx",
                                       "fmin", "fmax", "fcvt", "fmv", "fclass",
                                       "feq", "flt", "fle"};
        String lowerText = text.toLowerCase();
        for (String instr : commonInstructions) {
            // 使用单词边界匹配，支持带点的指令名
            Pattern instrPattern = Pattern.compile("\\b" + Pattern.quote(instr) + "\\b");
            // A dot acts as a word boundary, so "c.add a0,a1" reports both c.add and add.
            if (instrPattern.matcher(lowerText).find()) {
                result.instructions.add(instr);
            }
        }
        
        // 匹配常见 CSR 名称
        String[] commonCSRs = {"mstatus", "mie", "mtvec", "mscratch", "mepc",
                               "mcause", "mtval", "mip",
                               "pmpcfg0", "pmpcfg1", "pmpcfg2", "pmpcfg3",
                               "pmpaddr0", "pmpaddr1", "pmpaddr2", "pmpaddr3",
                               "tselect", "tdata1", "tdata2", "tdata3",
                               "dcsr", "dpc", "dscratch", "dscratch1",
                               "sstatus", "sedeleg", "sideleg", "sie",
                               "stvec", "scounteren", "sscratch", "sepc",
                               "scause", "stval", "sip", "satp",
                               "mvendorid", "marchid", "mimpid", "mhartid", "mconfigptr",
                               "cycle", "time", "instret",
                               "hstatus", "hedeleg", "hideleg", "hie",
                               "htimedelta", "htimedeltah", "hcounteren",
                               "vsstatus", "vsie", "vstvec",
                               "vsscratch", "vsepc", "vscause", "vstval", "vsip", "vsatp"};
        for (String csr : commonCSRs) {
            Pattern csrPattern = Pattern.compile("\\b" + Pattern.quote(csr) + "\\b");
            if (csrPattern.matcher(lowerText).find()) {
                result.csrs.add(csr);
            }
        }

        // 从寄存器赋值中提取 CSR 名称（如 register dcsr = 0x900000 或 dcsr : 0x900000）
        for (RegisterAssignment assignment : result.registerAssignments) {
            // Assignment names missing from csrs are added only when they equal a knownCsrs entry
            // ignoring case, so a name like t0 never becomes a CSR.
            String name = assignment.name.toLowerCase();
            // 仅处理尚未加入 CSR 列表的名称
            if (!result.csrs.contains(name)) {
                // 检查是否是常见的 CSR 名称（如 mstatus, mepc, mcause, dcsr 等）
                String[] knownCsrs = {"mstatus", "mie", "mtvec", "mscratch", "mepc", "mcause", "mtval", "mip",
                                       "pmpcfg0", "pmpcfg1", "pmpcfg2", "pmpcfg3", "pmpaddr0", "pmpaddr1", "pmpaddr2", "pmpaddr3",
                                       "tselect", "tdata1", "tdata2", "tdata3", "dcsr", "dpc", "dscratch", "dscratch1",
                                       "sstatus", "sedeleg", "sideleg", "sie", "stvec", "scounteren", "sscratch", "sepc", "scause", "stval", "sip", "satp",
                                       "mvendorid", "marchid", "mimpid", "mhartid", "mconfigptr",
                                       "cycle", "time", "instret",
                                       "hstatus", "hedeleg", "hideleg", "hie", "htimedelta", "htimedeltah", "hcounteren",
                                       "vsstatus", "vsie", "vstvec", "vsscratch", "vsepc", "vscause", "vstval", "vsip", "vsatp"};
                for (String csr : knownCsrs) {
                    if (csr.equalsIgnoreCase(name)) {
                        result.csrs.add(name);
                        break;
                    }
                }
            }
        }

        // 匹配常见 iRegion 模块名
        String[] commonModules = {"debug", "plic", "clint", "uart", "gpio", "spi", "i2c",
                                  "timer", "interrupt", "memory", "cache", "mmu", "fpu", "vpu",
                                  "dsp", "crypto"};
        // Module names are fixed words and are not checked against the loaded iRegion modules.
        for (String module : commonModules) {
            Pattern modulePattern = Pattern.compile("\\b" + Pattern.quote(module) + "\\b");
            if (modulePattern.matcher(lowerText).find()) {
                result.modules.add(module);
            }
        }

        return result;
    }

    /**
     * Builds a text report of every clue. For each match it queues an asyncExec that switches tab
     * and runs the matching filter. The tasks run in queue order after this method returns, so the
     * last one decides the tab left visible. The report dialog is queued last.
     */
    private void showAnalyzeResult(AnalyzeResult result) {
        StringBuilder sb = new StringBuilder();
        sb.append("=== Analysis result ===\n\n");
        sb.append("Original Text:\n").append(result.originalText).append("\n\n");
        
        boolean found = false;
        
        // 显示找到的地址
        if (!result.addresses.isEmpty()) {
            found = true;
            sb.append("Found Address:\n");
            for (String addr : result.addresses) {
                sb.append("  - ").append(addr).append("\n");
                // 尝试匹配 CSR
                for (CsrEntry csr : csrEntries) {
                    // Addresses are compared as text ignoring case, so "0x300" matches only a
                    // stored address written with exactly those digits.
                    if (csr.getAddress().equalsIgnoreCase(addr)) {
                        sb.append("    -> 匹配 CSR: ").append(csr.getName()).append(" (").append(csr.getDescription()).append(")\n");
                        // 自动查询该 CSR
                        Display.getDefault().asyncExec(() -> {
                            // Runs later on the UI thread. When several addresses match, each task
                            // reselects a CSR and the last one queued wins.
                            tabFolder.setSelection(1);
                            filterCSR();
                            selectCsrEntry(csr);
                        });
                        break;
                    }
                }
            }
            sb.append("\n");
        }
        
        // 显示找到的寄存器赋值，并尝试匹配 CSR 名称
        if (!result.registerAssignments.isEmpty()) {
            found = true;
            sb.append("Found Register Assignment:\n");
            for (RegisterAssignment assignment : result.registerAssignments) {
                sb.append("  - ").append(assignment.name).append(" = ").append(assignment.value).append("\n");
                // 尝试匹配 CSR 名称
                for (CsrEntry csr : csrEntries) {
                    if (csr.getName().equalsIgnoreCase(assignment.name)) {
                        sb.append("    -> 匹配 CSR: ").append(csr.getName()).append(" (Address: ").append(csr.getAddress()).append(")\n");
                        // 自动查询该 CSR 并填入当前值
                        Display.getDefault().asyncExec(() -> {
                            // Sets the name filter to the assignment name, then fills the value
                            // box, whose modify listener re-decodes the field table for the
                            // selected CSR.
                            tabFolder.setSelection(1);
                            csrNameText.setText(assignment.name);
                            filterCSR();
                            selectCsrEntry(csr);
                            // 填入当前值
                            csrCurrentValueText.setText(assignment.value);
                        });
                        break;
                    }
                }
            }
            sb.append("\n");
        }

        // 显示找到的指令
        if (!result.instructions.isEmpty()) {
            found = true;
            sb.append("Found Instruction:\n");
            for (String instr : result.instructions) {
                sb.append("  - ").append(instr).append("\n");
                // 自动查询该指令
                final String instrName = instr;
                // Each instruction queues its own search, so with several instructions the search
                // box ends up showing the last one.
                Display.getDefault().asyncExec(() -> {
                    tabFolder.setSelection(0);
                    searchText.setText(instrName);
                    filterInstructions();
                });
            }
            sb.append("\n");
        }
        
        // 显示找到的 CSR
        if (!result.csrs.isEmpty()) {
            found = true;
            sb.append("Found CSR:\n");
            for (String csrName : result.csrs) {
                sb.append("  - ").append(csrName).append("\n");
                // 自动查询该 CSR
                Display.getDefault().asyncExec(() -> {
                    tabFolder.setSelection(1);
                    csrNameText.setText(csrName);
                    filterCSR();
                    // 如果找到了匹配项，选中第一个
                    for (CsrEntry csr : csrEntries) {
                        if (csr.getName().equalsIgnoreCase(csrName)) {
                            selectCsrEntry(csr);
                            break;
                        }
                    }
                });
            }
            sb.append("\n");
        }
        
        // 显示找到的 iRegion 模块
        if (!result.modules.isEmpty()) {
            found = true;
            sb.append("Found Module:\n");
            for (String module : result.modules) {
                sb.append("  - ").append(module).append("\n");
                // 自动查询该模块
                Display.getDefault().asyncExec(() -> {
                    tabFolder.setSelection(2);
                    iregionModuleText.setText(module);
                    filterIRegion();
                });
            }
            sb.append("\n");
        }
        
        if (!found) {
            sb.append("No matching instruction, CSR, or iRegion information found.\n");
        }
        
        // 显示结果对话框
        Display.getDefault().asyncExec(() -> {
            // Queued after all tab-switching tasks, so the dialog opens once the tabs are updated.
            // Its message is the full report, including the original text.
            MessageDialog.openInformation(
                Display.getDefault().getActiveShell(),
                "Analysis result",
                sb.toString()
            );
        });
    }

    /**
     * Plain holder filled by parseTextContent or parseImportText. Its lists keep discovery order
     * and start empty, never null.
     */
    static class AnalyzeResult {
        String originalText;
        List<String> addresses = new ArrayList<>();
        List<String> instructions = new ArrayList<>();
        List<String> csrs = new ArrayList<>();
        List<String> modules = new ArrayList<>();
        List<RegisterAssignment> registerAssignments = new ArrayList<>();
    }

    // 寄存器赋值项（可匹配 CSR 或 iRegion 寄存器；含当前值）
    static class RegisterAssignment {
        String name;                  // 寄存器名称
        String value;                 // 当前值
        String title;                 // 原始输入文本
        String matchedTarget;         // 匹配的 CSR 名称或 module.reg
        CsrEntry matchedCsr;          // 匹配的 CSR 条目
        IRegionEntry matchedIRegion;  // 匹配的 iRegion 条目
        String fieldName;
        
        RegisterAssignment(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Setting the viewer selection does not fire the table's selection listener, so the detail
     * pane is refreshed here. An entry missing from the current filtered input cannot be selected,
     * which leaves the selection empty and the pane cleared.
     */
    private void selectCsrEntry(CsrEntry entry) {
        if (csrViewer != null && !csrViewer.getTable().isDisposed()) {
            csrViewer.setSelection(new StructuredSelection(entry));
            showCsrDetail();
        }
    }

    /**
     * Public entry for other code. It switches to tab 0, puts the name in the search box and
     * filters. The work runs through asyncExec, so it can be queued from any thread.
     */
    public void searchInstruction(String instructionName) {
        if (searchText != null && !searchText.isDisposed()) {
            Display.getDefault().asyncExec(() -> {
                tabFolder.setSelection(0);
                searchText.setText(instructionName);
                filterInstructions();
            });
        }
    }

    /**
     * Switches to the CSR tab and applies a name filter without selecting any row.
     */
    public void searchCsr(String csrName) {
        if (csrNameText != null && !csrNameText.isDisposed()) {
            Display.getDefault().asyncExec(() -> {
                tabFolder.setSelection(1);
                csrNameText.setText(csrName);
                filterCSR();
            });
        }
    }

    /**
     * After filterCSR the viewer input is the freshly filtered list, so its first element is the
     * first matching CSR in service order. Nothing is selected when the filter finds none.
     */
    public void filterCsrByAddress(String address) {
        if (csrAddressText != null && !csrAddressText.isDisposed()) {
            Display.getDefault().asyncExec(() -> {
                tabFolder.setSelection(1);
                csrAddressText.setText(address);
                filterCSR();
                // 选中第一个匹配项
                List<CsrEntry> filtered = (List<CsrEntry>) csrViewer.getInput();
                if (filtered != null && !filtered.isEmpty()) {
                    CsrEntry firstMatch = filtered.get(0);
                    selectCsrEntry(firstMatch);
                }
            });
        }
    }

    /**
     * Look up a CSR by its register name in the CSR Query tab, optionally pre-filling the
     * current value.
     *
     * @param regName  register name (e.g. "mstatus"); the name filter is left unchanged when null/empty
     * @param regValue hex value text to pre-fill the Current Value field, or null/empty to leave unchanged
     */
    public void lookupCsrByRegisterInfo(String regName, String regValue) {
        if (csrAddressText != null && !csrAddressText.isDisposed()) {
            Display.getDefault().asyncExec(() -> {
                tabFolder.setSelection(1);
                // Clears the address filter so an earlier address search cannot hide the named
                // CSR.
                csrAddressText.setText("");
                if (regName != null && !regName.isEmpty()) {
                    csrNameText.setText(regName);
                }
                // Matching is by substring, so a short name also keeps every CSR containing it,
                // and the first one in list order is selected.
                filterCSR();
                @SuppressWarnings("unchecked")
                List<CsrEntry> filtered = (List<CsrEntry>) csrViewer.getInput();
                if (filtered != null && !filtered.isEmpty()) {
                    CsrEntry firstMatch = filtered.get(0);
                    selectCsrEntry(firstMatch);
                } else {
                    // 未找到对应 CSR：清空详情并提示
                    csrDetailTitleLabel.setText("No CSR found matching name: " + regName);
                    csrDetailInfoLabel.setText("");
                    csrFieldsViewer.setInput(new ArrayList<CsrField>());
                }
                // The value is written after selection so the modify listener refreshes the fields
                // of the CSR now shown.
                if (regValue != null && !regValue.isEmpty()) {
                    // Remove 0x/0X
                    String cleanValue = regValue.replace("0x", "").replace("0X", "");
                    // Every "0x" and "0X" anywhere in the text was removed, not just a prefix. The
                    // remaining digits are read as hex by parseRegisterValue.
                    csrCurrentValueText.setText(cleanValue);
                }
            });
        }
    }

    public void searchIRegionModule(String moduleName) {
        if (iregionModuleText != null && !iregionModuleText.isDisposed()) {
            Display.getDefault().asyncExec(() -> {
                tabFolder.setSelection(2);
                iregionModuleText.setText(moduleName);
                filterIRegion();
            });
        }
    }

    /**
     * Returns the live list, not a copy; changes made by callers alter what this view filters.
     */
    public List<InstructionEntry> getAllInstructions() {
        return allInstructionEntries;
    }

    /**
     * Live list; dispose empties it, which callers still holding it will see.
     */
    public List<CsrEntry> getAllCsrs() {
        return csrEntries;
    }

    public List<IRegionEntry> getAllIRegions() {
        return iregionEntries;
    }

    @Override
    public void setFocus() {
        if (tabFolder != null && !tabFolder.isDisposed()) {
            tabFolder.setFocus();
        }
    }

    /**
     * Releases the two fonts this view created and empties the data lists before the part goes
     * away. nonZeroValueColor is released separately by its table's dispose listener.
     */
    @Override
    public void dispose() {
        if (boldFont != null && !boldFont.isDisposed()) {
            boldFont.dispose();
        }
        if (nibbleIndexFont != null && !nibbleIndexFont.isDisposed()) {
            nibbleIndexFont.dispose();
        }
        instructionEntries.clear();
        csrEntries.clear();
        iregionEntries.clear();
        super.dispose();
    }

    // Data model classes
    public static class InstructionEntry {
        private String mnemonic;
        private String architecture;
        private String extension;
        private String mask;
        private String match;
        /**
         * Always empty for entries built by parseInstructionData.
         */
        private String unrated;
        private String format;
        /**
         * Mutable: filterInstructions overwrites it with the disassembly of the typed opcode, or
         * with an empty string.
         */
        private String disasm;
        /**
         * Defaults to "" and setFormatType turns null into "", so getFormatType never returns
         * null.
         */
        private String formatType = "";
        private String description;
        
        public InstructionEntry(String mnemonic, String architecture, String extension, 
                               String mask, String match, String unrated, String format, 
                               String disasm, String description) {
            this.mnemonic = mnemonic;
            this.architecture = architecture;
            this.extension = extension;
            this.mask = mask;
            this.match = match;
            this.unrated = unrated;
            this.format = format;
            this.disasm = disasm;
            this.description = description;
        }
        
        public String getMnemonic() {
            return mnemonic;
        }
        
        public String getArchitecture() {
            return architecture;
        }
        
        public String getExtension() {
            return extension;
        }
        
        public String getMask() {
            return mask;
        }
        
        public String getMatch() {
            return match;
        }
        
        public String getUnrated() {
            return unrated;
        }
        
        public String getFormat() {
            return format;
        }
        
        public String getDisasm() {
            return disasm;
        }

        public String getFormatType() {
            return formatType;
        }
        
        public String getDescription() {
            return description;
        }
        
        public void setDisasm(String disasm) {
            this.disasm = disasm;
        }

        public void setFormatType(String formatType) {
            this.formatType = formatType != null ? formatType : "";
        }
    }
    
    public static class CsrEntry {
        private String name;
        private String address;
        private String privilege;
        /**
         * Flag shown as a marker in the CSR table; it is set only through the constructor.
         */
        private boolean xinlai;
        private String description;
        /**
         * Starts as an empty list, so getFields is non-null unless setFields is given null. The
         * detail title prints its size.
         */
        private List<CsrField> fields = new ArrayList<>();
        
        public CsrEntry(String name, String address, String privilege, boolean xinlai, String description) {
            this.name = name;
            this.address = address;
            this.privilege = privilege;
            this.xinlai = xinlai;
            this.description = description;
        }
        
        public String getName() {
            return name;
        }
        
        public String getAddress() {
            return address;
        }
        
        public String getPrivilege() {
            return privilege;
        }
        
        public boolean isXinlai() {
            return xinlai;
        }
        
        public String getDescription() {
            return description;
        }
        
        public List<CsrField> getFields() {
            return fields;
        }
        
        public void setFields(List<CsrField> fields) {
            this.fields = fields;
        }
    }
    
    /**
     * Exact, case-sensitive match returning the first CSR with that name or null; "MSTATUS" will
     * not find "mstatus".
     */
    private CsrEntry findCsrByName(String name) {
        if (name == null || csrEntries == null) {
            return null;
        }
        for (CsrEntry entry : csrEntries) {
            if (name.equals(entry.getName())) {
                return entry;
            }
        }
        return null;
    }
    
    /**
     * 模糊匹配CSR名称（支持部分匹配、包含匹配和编辑距离匹配）
     * 用于处理寄存器名称简写、不规范命名等情况
     * @param name 用户输入的名称
     * @param maxDistance 最大编辑距离阈值（0表示精确匹配，1表示允许1个字符差异）
     * @return 匹配到的CsrEntry，无匹配返回null
     */
    private CsrEntry findCsrByFuzzyName(String name, int maxDistance) {
        if (name == null || csrEntries == null || csrEntries.isEmpty()) {
            return null;
        }
        
        String normalizedName = name.toLowerCase();
        CsrEntry bestMatch = null;
        int bestDistance = Integer.MAX_VALUE;
        
        for (CsrEntry entry : csrEntries) {
            String entryName = entry.getName().toLowerCase();
            
            // 精确匹配（忽略大小写）
            if (entryName.equals(normalizedName)) {
                // Returns at the first exact hit in list order without looking further.
                return entry;
            }
            
            // 包含匹配：用户输入是CSR名称的子串，或CSR名称是用户输入的子串
            if (entryName.contains(normalizedName) || normalizedName.contains(entryName)) {
                // Returns at the first containment hit in list order, so very short input such as
                // "m" returns the first CSR whose name contains it. Closer edit-distance matches
                // are never considered in that case.
                return entry;
            }
            
            // 编辑距离匹配（容错不规范命名）
            int distance = calculateEditDistance(normalizedName, entryName);
            // Reached only when neither containment test hits. The strict less-than keeps the
            // earliest entry among equal distances.
            if (distance <= maxDistance && distance < bestDistance) {
                bestDistance = distance;
                bestMatch = entry;
            }
        }
        
        return bestMatch;
    }
    
    /**
     * 模糊匹配iRegion寄存器名称（支持简写和不规范命名）
     * 检查寄存器简写名称和模块.寄存器全名两种形式
     * @param name 用户输入的名称
     * @param maxDistance 最大编辑距离阈值
     * @return 匹配到的IRegionEntry，无匹配返回null
     */
    private IRegionEntry findIRegionByFuzzyName(String name, int maxDistance) {
        if (name == null || iregionEntries == null || iregionEntries.isEmpty()) {
            return null;
        }
        
        String normalizedName = name.toLowerCase();
        IRegionEntry bestMatch = null;
        int bestDistance = Integer.MAX_VALUE;
        
        for (IRegionEntry entry : iregionEntries) {
            // 寄存器简写名称
            String entryName = entry.getName().toLowerCase();
            // 模块.寄存器全名
            String fullName = (entry.getModule() + "." + entry.getName()).toLowerCase();
            
            // 精确匹配
            if (entryName.equals(normalizedName) || fullName.equals(normalizedName)) {
                return entry;
            }

            // Array base match: "ctrl[2]" finds an entry "ctrl[n]", and "debug.ctrl[2]" finds one
            // in module debug, by comparing the text before the brackets.
            String nameBase = stripArraySuffix(normalizedName);
            String entryBase = stripArraySuffix(entryName);
            if (nameBase != null && entryBase != null
                    && (nameBase.equals(entryBase) || nameBase.equals(entry.getModule().toLowerCase() + "." + entryBase))) {
                return entry;
            }
            
            // 包含匹配
            if (entryName.contains(normalizedName) || normalizedName.contains(entryName)
                    || fullName.contains(normalizedName) || normalizedName.contains(fullName)) {
                // Containment is tested on both the short name and module.name, in both
                // directions.
                return entry;
            }
            
            // 编辑距离匹配
            int distanceName = calculateEditDistance(normalizedName, entryName);
            int distanceFull = calculateEditDistance(normalizedName, fullName);
            // The smaller of the two distances counts, so input close to either form of the name
            // is accepted.
            int distance = Math.min(distanceName, distanceFull);
            if (distance <= maxDistance && distance < bestDistance) {
                bestDistance = distance;
                bestMatch = entry;
            }
        }
        
        return bestMatch;
    }
    
    /**
     * 查找所有可能匹配的CSR候选项（用于显示不确定匹配项）
     * @param name 用户输入的名称
     * @param maxDistance 最大编辑距离阈值
     * @return 所有匹配的CSR条目列表
     */
    private List<CsrEntry> findCsrCandidates(String name, int maxDistance) {
        List<CsrEntry> candidates = new ArrayList<>();
        if (name == null || csrEntries == null || csrEntries.isEmpty()) {
            return candidates;
        }
        
        String normalizedName = name.toLowerCase();
        
        for (CsrEntry entry : csrEntries) {
            String entryName = entry.getName().toLowerCase();
            
            // 精确匹配优先
            if (entryName.equals(normalizedName)) {
                // Exact matches go to the front, so the editor's drop-down lists them right after
                // Unmatched; other candidates keep list order.
                candidates.add(0, entry); // 添加到列表开头
                continue;
            }
            
            // 包含匹配
            if (entryName.contains(normalizedName) || normalizedName.contains(entryName)) {
                candidates.add(entry);
                continue;
            }
            
            // 编辑距离匹配
            int distance = calculateEditDistance(normalizedName, entryName);
            // With the threshold of 3 the editor uses, names up to three edits away are offered.
            // Example: "mstatis" is one substitution from "mstatus".
            if (distance <= maxDistance) {
                candidates.add(entry);
            }
        }
        
        return candidates;
    }
    
    /**
     * 查找所有可能匹配的iRegion候选项（用于显示不确定匹配项）
     * @param name 用户输入的名称
     * @param maxDistance 最大编辑距离阈值
     * @return 所有匹配的IRegionEntry列表
     */
    private List<IRegionEntry> findIRegionCandidates(String name, int maxDistance) {
        List<IRegionEntry> candidates = new ArrayList<>();
        if (name == null || iregionEntries == null || iregionEntries.isEmpty()) {
            return candidates;
        }
        
        String normalizedName = name.toLowerCase();
        
        for (IRegionEntry entry : iregionEntries) {
            String entryName = entry.getName().toLowerCase();
            String fullName = (entry.getModule() + "." + entry.getName()).toLowerCase();
            
            // 精确匹配优先
            if (entryName.equals(normalizedName) || fullName.equals(normalizedName)) {
                // Exact short or full name matches go to the front, as for CSRs.
                candidates.add(0, entry);
                continue;
            }

            // Containment against either name form adds the entry without computing distances.
            if (entryName.contains(normalizedName) || normalizedName.contains(entryName)
                    || fullName.contains(normalizedName) || normalizedName.contains(fullName)) {
                candidates.add(entry);
                continue;
            }
            
            // 编辑距离匹配
            int distanceName = calculateEditDistance(normalizedName, entryName);
            int distanceFull = calculateEditDistance(normalizedName, fullName);
            int distance = Math.min(distanceName, distanceFull);
            if (distance <= maxDistance) {
                candidates.add(entry);
            }
        }
        
        return candidates;
    }
    
    /**
     * 计算两个字符串之间的编辑距离（Levenshtein距离）
     * 用于衡量字符串相似度，容错不规范命名
     * @param s1 字符串1
     * @param s2 字符串2
     * @return 编辑距离（插入、删除、替换的最少操作次数）
     */
    private int calculateEditDistance(String s1, String s2) {
        // A null or empty first string costs the second's length, or 0 if that is null. An empty
        // or null second string costs the first's length.
        if (s1 == null || s1.isEmpty()) {
            return s2 == null ? 0 : s2.length();
        }
        if (s2 == null || s2.isEmpty()) {
            return s1.length();
        }
        
        // Only two rows of the table are kept because each row depends only on the one above, so
        // memory grows with len2 alone.
        int len1 = s1.length();
        int len2 = s2.length();
        
        // 使用一维数组优化空间复杂度（动态规划）
        int[] prev = new int[len2 + 1];
        int[] curr = new int[len2 + 1];
        
        // 初始化第一行（空字符串到目标字符串）
        for (int j = 0; j <= len2; j++) {
            prev[j] = j;
        }
        
        // 填充DP表
        for (int i = 1; i <= len1; i++) {
            curr[0] = i; // 源字符串到空字符串
            
            for (int j = 1; j <= len2; j++) {
                // 字符相同则代价为0，否则为1
                int cost = (s1.charAt(i - 1) == s2.charAt(j - 1)) ? 0 : 1;
                
                // 三种操作取最小值：
                // 1. curr[j-1] + 1: 插入操作
                // 2. prev[j] + 1: 删除操作
                // 3. prev[j-1] + cost: 替换操作
                curr[j] = Math.min(
                    Math.min(curr[j - 1] + 1, prev[j] + 1),
                    prev[j - 1] + cost
                );
            }
            
            // 交换prev和curr数组
            int[] temp = prev;
            // After the swap prev holds the row just filled, which is why the final answer is read
            // from prev.
            prev = curr;
            curr = temp;
        }
        
        // Example: "kitten" to "sitting" ends at 3, from two substitutions and one insertion.
        return prev[len2];
    }

    public static class CsrField {
        /**
         * Either a single bit number like "4" or a high:low range like "31:24". extractFieldValue
         * gives null for anything else, shown as "-" in the query tabs and 0 in the import panel.
         */
        private String bits;
        private String name;
        /**
         * In the batch import panel the Type column shows the register's privilege or permission
         * instead of this value.
         */
        private String type;
        private String description;

        public CsrField(String bits, String name, String type, String description) {
            this.bits = bits;
            this.name = name;
            this.type = type;
            this.description = description;
        }

        public String getBits() {
            return bits;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }
    }
    
    public static class IRegionEntry {
        private String module;
        private String name;
        /**
         * Already the unit base plus register offset as formatted by calculateTotalOffset, or the
         * raw register offset when that failed.
         */
        private String offset;
        private String permission;
        private String description;
        private List<CsrField> fields = new ArrayList<>();
        
        public IRegionEntry(String module, String name, String offset, 
                           String permission, String description) {
            this.module = module;
            this.name = name;
            this.offset = offset;
            this.permission = permission;
            this.description = description;
        }
        
        public String getModule() {
            return module;
        }
        
        public String getName() {
            return name;
        }
        
        public String getOffset() {
            return offset;
        }
        
        public String getPermission() {
            return permission;
        }
        
        public String getDescription() {
            return description;
        }
        
        public List<CsrField> getFields() {
            return fields;
        }
        
        public void setFields(List<CsrField> fields) {
            this.fields = fields;
        }
    }
    
    /**
     * 创建批量导入标签页
     */
    private void createBatchImportTab() {
        // The whole tab build is inside one try. An exception anywhere is swallowed, leaving the
        // tab with whatever widgets were made up to that point.
        try {
            TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
            tabItem.setText("Batch Import");
            
            Composite container = new Composite(tabFolder, SWT.NONE);
            container.setLayout(new GridLayout(1, false));
            container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            
            // The control is attached before its contents are built; children added afterwards
            // still appear in the tab.
            tabItem.setControl(container);
        
        // 使用 SashForm 分割左右两侧
        SashForm mainSash = new SashForm(container, SWT.HORIZONTAL);
        // Left side lists every parsed row with a drawn checkbox. Right side lists only checked
        // rows above a detail pane.
        mainSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // 左侧：解析结果列表
        Composite leftComposite = new Composite(mainSash, SWT.NONE);
        leftComposite.setLayout(new GridLayout(1, false));
        
        Label resultLabel = new Label(leftComposite, SWT.NONE);
        resultLabel.setText("Parse Result:");
        resultLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        // 解析结果表格
        importResultTableViewer = new TableViewer(leftComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        Table resultTable = importResultTableViewer.getTable();
        resultTable.setHeaderVisible(true);
        resultTable.setLinesVisible(true);
        resultTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // 创建结果列
        String[] resultTitles = {"Input", "Name", "Value", "Match target"};
        // Row maps supply these columns from the keys title, name, value and matchedTarget.
        int[] resultBounds = {250, 120, 120, 150};
        
        for (int i = 0; i < resultTitles.length; i++) {
            TableViewerColumn column = new TableViewerColumn(importResultTableViewer, SWT.NONE);
            column.getColumn().setText(resultTitles[i]);
            column.getColumn().setWidth(resultBounds[i]);
            
            final int colIndex = i;
            // The first column is owner-drawn because the checked state lives in the row map under
            // "selected", not in the SWT table.
            if (colIndex == 0) {
                // Title 列 - 使用 checkbox 渲染
                column.setLabelProvider(new OwnerDrawLabelProvider() {
                    @Override
                    protected void measure(Event event, Object element) {
                        if (element instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, String> row = (Map<String, String>) element;
                            String title = row.get("title");
                            if (title != null) {
                                GC gc = new GC(event.display);
                                // Width is 18 pixels for the box plus the text width and 5 pixels
                                // of padding. Height is at least 20 pixels.
                                org.eclipse.swt.graphics.Point textSize = gc.textExtent(title);
                                gc.dispose();
                                // 复选框区域 18px + 文字宽度 + 右边距
                                event.width = 18 + textSize.x + 5;
                                event.height = Math.max(textSize.y + 2, 20);
                            }
                        }
                    }
                    
                    @Override
                    protected void paint(Event event, Object element) {
                        if (element instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, String> row = (Map<String, String>) element;
                            String title = row.get("title");
                            String selected = row.get("selected");
                            String matchStatus = row.get("matchStatus");
                            boolean isSelected = "true".equals(selected);
                            boolean isUnmatched = "unmatched".equals(matchStatus);
                            
                            // The 13-pixel box is centred vertically. Example: a 20-pixel row
                            // gives boxY = y + 3.
                            int boxSize = 13;
                            int boxY = event.y + (event.height - boxSize) / 2;

                            // Rows whose matchStatus is "unmatched" are drawn grey, and the click
                            // handler refuses to toggle them. Rows without matchStatus draw as
                            // normal.
                            if (isUnmatched) {
                                // 未匹配项：绘制灰色禁用复选框
                                event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_GRAY));
                                event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                            } else {
                                // 正常项：绘制复选框边框
                                event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_BLACK));
                                event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_WHITE));
                            }
                            event.gc.fillRectangle(event.x + 2, boxY, boxSize, boxSize);
                            event.gc.drawRectangle(event.x + 2, boxY, boxSize, boxSize);
                            
                            // 勾选项：绘制对勾标记
                            if (isSelected) {
                                event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_BLACK));
                                // Two line segments form the tick inside the box, placed relative
                                // to its top-left corner.
                                event.gc.drawLine(event.x + 4, boxY + 6, event.x + 7, boxY + 9);
                                event.gc.drawLine(event.x + 7, boxY + 9, event.x + 11, boxY + 4);
                            }

                            if (title != null) {
                                if (isUnmatched) {
                                    event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_GRAY));
                                } else {
                                    event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_BLACK));
                                }
                                // Text starts 20 pixels in, past the box, and is drawn with a
                                // transparent background.
                                event.gc.drawText(title, event.x + 20, event.y + 2, true);
                            }
                        }
                    }
                });
            } else {
                column.setLabelProvider(new ColumnLabelProvider() {
                    @Override
                    public String getText(Object element) {
                        if (element instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, String> row = (Map<String, String>) element;
                            String value = null;
                            // Column 0 is painted above, so only columns 1 to 3 are mapped here; a
                            // missing key shows as empty text.
                            switch (colIndex) {
                                case 1: value = row.get("name"); break;
                                case 2: value = row.get("value"); break;
                                case 3: value = row.get("matchedTarget"); break;
                            }
                            return value != null ? value : "";
                        }
                        return "";
                    }
                });
            }
        }

        importResultTableViewer.setContentProvider(new ArrayContentProvider());

        // 单击首列切换勾选状态
        resultTable.addListener(SWT.MouseDown, event -> {
            // Toggles only when the click lands inside the first column's bounds; clicks elsewhere
            // just select the row. The map changes in place, so both tables reflect the new state
            // after the refresh and updateSelectedItemsList.
            TableItem item = resultTable.getItem(new org.eclipse.swt.graphics.Point(event.x, event.y));
            if (item != null) {
                Rectangle rect = item.getBounds(0);
                if (rect.contains(event.x, event.y)) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> row = (Map<String, String>) item.getData();
                    if (row != null) {
                        // 未匹配项不可勾选，不更新选中状态
                        if ("unmatched".equals(row.get("matchStatus"))) {
                            return;
                        }
                        // 切换选中状态
                        boolean currentState = "true".equals(row.get("selected"));
                        // Stored as the strings "true" and "false". Every reader compares with
                        // "true", so any other value counts as unchecked.
                        row.put("selected", String.valueOf(!currentState));
                        importResultTableViewer.refresh();
                        // 更新右侧选中项列表
                        updateSelectedItemsList();
                    }
                }
            }
        });

        // 按钮组：全选、取消全选、清除、添加
        Composite buttonComposite = new Composite(leftComposite, SWT.NONE);
        buttonComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
        buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        // 全选按钮
        Button selectAllButton = new Button(buttonComposite, SWT.PUSH);
        selectAllButton.setText("Select All");
        // Sets "selected" on every row, including unmatched ones that a click cannot toggle.
        selectAllButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                @SuppressWarnings("unchecked")
                List<Map<String, String>> allItems = (List<Map<String, String>>) importResultTableViewer.getInput();
                if (allItems != null) {
                    for (Map<String, String> row : allItems) {
                        row.put("selected", "true");
                    }
                    importResultTableViewer.refresh();
                    updateSelectedItemsList();
                }
            }
        });

        // 取消全选按钮
        Button deselectAllButton = new Button(buttonComposite, SWT.PUSH);
        deselectAllButton.setText("Deselect All");
        deselectAllButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                @SuppressWarnings("unchecked")
                List<Map<String, String>> allItems = (List<Map<String, String>>) importResultTableViewer.getInput();
                if (allItems != null) {
                    for (Map<String, String> row : allItems) {
                        row.put("selected", "false");
                    }
                    importResultTableViewer.refresh();
                    updateSelectedItemsList();
                }
            }
        });

        // 清除按钮
        Button clearAllButton = new Button(buttonComposite, SWT.PUSH);
        clearAllButton.setText("Clear All");
        // Replaces the input with an empty list, which also empties the checked list. The detail
        // pane keeps showing the last item.
        clearAllButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<Map<String, String>> emptyList = new ArrayList<>();
                importResultTableViewer.setInput(emptyList);
                importResultTableViewer.refresh();
                updateSelectedItemsList();
            }
        });

        // 添加按钮
        Button addButton = new Button(buttonComposite, SWT.PUSH);
        addButton.setText("Add");
        // Parses pasted text with parseImportText and appends the resulting rows to the current
        // list without the duplicate check used by addToBatchImport.
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // 显示多行输入对话框
                MultiLineInputDialog inputDialog = new MultiLineInputDialog(
                    Display.getCurrent().getActiveShell(),
                    "Add Items",
                    "Paste text to parse and add to the list:"
                );
                
                if (inputDialog.open() == Window.OK) {
                    String inputText = inputDialog.getValue();
                    if (inputText == null || inputText.trim().isEmpty()) {
                        return;
                    }
                    
                    // 解析输入内容
                    AnalyzeResult result = parseImportText(inputText);
                    
                    // 获取当前表格数据
                    @SuppressWarnings("unchecked")
                    List<Map<String, String>> currentItems = (List<Map<String, String>>) importResultTableViewer.getInput();
                    if (currentItems == null) {
                        currentItems = new ArrayList<>();
                    }
                    
                    // 添加指令项
                    for (String instr : result.instructions) {
                        Map<String, String> row = new HashMap<>();
                        row.put("type", "Instruction");
                        row.put("title", instr);
                        row.put("name", instr);
                        row.put("value", "-");
                        row.put("matchedTarget", "-");
                        row.put("selected", "true"); // 默认勾选
                        currentItems.add(row);
                    }
                    
                    // 添加 CSR 项
                    for (String csr : result.csrs) {
                        Map<String, String> row = new HashMap<>();
                        CsrEntry csrEntry = findCsrByName(csr);
                        String csrAddress = csrEntry != null ? csrEntry.getAddress() : "-";
                        row.put("type", "CSR");
                        row.put("title", csr + " (" + csrAddress + ")");
                        row.put("name", csr);
                        row.put("value", csrAddress);
                        row.put("matchedTarget", "-");
                        row.put("selected", "true"); // 默认勾选
                        currentItems.add(row);
                    }
                    
                    // 添加 iRegion 项
                    for (String module : result.modules) {
                        Map<String, String> row = new HashMap<>();
                        row.put("type", "iRegion");
                        row.put("title", module);
                        row.put("name", module);
                        row.put("value", "-");
                        row.put("matchedTarget", "-");
                        row.put("selected", "true"); // 默认勾选
                        currentItems.add(row);
                    }
                    
                    // 添加寄存器赋值
                    for (RegisterAssignment assignment : result.registerAssignments) {
                        Map<String, String> row = new HashMap<>();
                        // parseImportText sets title to the matched source text. The fallback
                        // builds "name= value" when none is present.
                        String title = assignment.title != null ? assignment.title : assignment.name + "= " + assignment.value;
                        row.put("type", "Register Assignment");
                        row.put("title", title);
                        row.put("name", assignment.name);
                        row.put("value", assignment.value);
                        // matchedTarget 在 parseImportText 中已设置
                        row.put("matchedTarget", assignment.matchedTarget != null ? assignment.matchedTarget : "-");
                        // Every assignment from parseImportText carries a CSR or iRegion match, so
                        // no matchStatus is stored and the row draws and toggles as matched.
                        row.put("selected", "true"); // 默认勾选
                        // 保存匹配的 CSR/iRegion 对象信息
                        if (assignment.matchedCsr != null) {
                            row.put("matchedCsrName", assignment.matchedCsr.getName());
                            row.put("matchedCsrAddress", assignment.matchedCsr.getAddress());
                            row.put("matchedCsrPrivilege", assignment.matchedCsr.getPrivilege());
                        }
                        if (assignment.matchedIRegion != null) {
                            row.put("matchedIRegionModule", assignment.matchedIRegion.getModule());
                            row.put("matchedIRegionName", assignment.matchedIRegion.getName());
                            row.put("matchedIRegionOffset", assignment.matchedIRegion.getOffset());
                            row.put("matchedIRegionPermission", assignment.matchedIRegion.getPermission());
                        }
                        currentItems.add(row);
                    }
                    
                    // 更新表格显示
                    importResultTableViewer.setInput(currentItems);
                    // The list is set back as input so later getInput calls see the rows just
                    // appended.
                    importResultTableViewer.refresh();
                    updateSelectedItemsList();
                }
            }
        });
        
        // 右侧：选中项列表和详情
        Composite rightComposite = new Composite(mainSash, SWT.NONE);
        rightComposite.setLayout(new GridLayout(1, false));
        
        // 右侧上下分割：选中项列表 + 详情
        SashForm rightSash = new SashForm(rightComposite, SWT.VERTICAL);
        rightSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // 选中项列表
        Composite selectedListComposite = new Composite(rightSash, SWT.NONE);
        selectedListComposite.setLayout(new GridLayout(1, false));
        
        Label selectedLabel = new Label(selectedListComposite, SWT.NONE);
        selectedLabel.setText("Selected Items:");
        selectedLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        
        // Shows the same map objects as the left table, limited to checked ones, so edits made
        // here change the left table's rows too.
        selectedItemsViewer = new TableViewer(selectedListComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        Table selectedTable = selectedItemsViewer.getTable();
        selectedTable.setHeaderVisible(true);
        selectedTable.setLinesVisible(true);
        selectedTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        String[] selectedTitles = {"Input", "Name", "Value", "Match target"};
        int[] selectedBounds = {200, 120, 120, 200};
        
        for (int i = 0; i < selectedTitles.length; i++) {
            TableViewerColumn column = new TableViewerColumn(selectedItemsViewer, SWT.NONE);
            column.getColumn().setText(selectedTitles[i]);
            column.getColumn().setWidth(selectedBounds[i]);
            
            final int colIndex = i;
            column.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> row = (Map<String, String>) element;
                    switch (colIndex) {
                        case 0: return row.get("title");
                        case 1: return row.get("name");
                        case 2: return row.get("value");
                        case 3: return row.get("matchedTarget");
                        default: return "";
                    }
                }
            });
            
            // 为 Match target 列（索引 3）添加下拉编辑器
            if (colIndex == 3) {
                column.setEditingSupport(new EditingSupport(selectedItemsViewer) {
                    // A new editor is created for each edit, so the choices reflect the name of
                    // the row being edited.
                    private ComboBoxViewerCellEditor cellEditor = null;
                    
                    @Override
                    protected CellEditor getCellEditor(Object element) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> row = (Map<String, String>) element;
                        String regName = row.get("name");
                        
                        // 准备候选列表：当前寄存器的所有可能匹配项
                        java.util.List<String> candidates = new java.util.ArrayList<>();
                        candidates.add("Unmatched"); // Unmatched 选项放在第一位
                        
                        // 添加 CSR 候选
                        java.util.List<CsrEntry> csrCandidates = findCsrCandidates(regName, 3);
                        // CSR names come first, then iRegion entries as module.name, the same form
                        // setValue uses to find them again.
                        for (CsrEntry csr : csrCandidates) {
                            candidates.add(csr.getName());
                        }
                        
                        // 添加 iRegion 候选
                        java.util.List<IRegionEntry> iRegionCandidates = findIRegionCandidates(regName, 3);
                        for (IRegionEntry iregion : iRegionCandidates) {
                            candidates.add(iregion.getModule() + "." + iregion.getName());
                        }
                        
                        // 创建 ComboBox 编辑器
                        cellEditor = new ComboBoxViewerCellEditor(selectedItemsViewer.getTable(), SWT.READ_ONLY);
                        cellEditor.setContentProvider(new ArrayContentProvider());
                        cellEditor.setLabelProvider(new LabelProvider());
                        cellEditor.setInput(candidates);
                        
                        return cellEditor;
                    }
                    
                    @Override
                    protected boolean canEdit(Object element) {
                        // 仅寄存器赋值项可编辑 Match target；未匹配项可编辑以尝试重新关联
                        @SuppressWarnings("unchecked")
                        Map<String, String> row = (Map<String, String>) element;
                        String itemType = row.get("type");
                        // Only register assignment rows can be edited; other row types keep their
                        // fixed target.
                        return "Register Assignment".equals(itemType);
                    }
                    
                    @Override
                    protected Object getValue(Object element) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> row = (Map<String, String>) element;
                        // 当前 Match target 值
                        String currentMatch = row.get("matchedTarget");
                        // A missing matchedTarget shows as Unmatched, the first combo entry.
                        return currentMatch != null ? currentMatch : "Unmatched";
                    }
                    
                    @Override
                    protected void setValue(Object element, Object value) {
                        if (value == null) return;
                        
                        @SuppressWarnings("unchecked")
                        Map<String, String> row = (Map<String, String>) element;
                        String selectedValue = value.toString();
                        
                        // 处理 Unmatched 选项——同时清除已关联的对象，使该行真正变为未匹配
                        if ("Unmatched".equals(selectedValue)) {
                            // Choosing Unmatched drops every matched key. showImportDetail then
                            // finds nothing to decode, and the left table greys the row.
                            row.put("matchedTarget", "Unmatched");
                            row.put("matchStatus", "unmatched");
                            row.remove("matchedCsrName");
                            row.remove("matchedCsrAddress");
                            row.remove("matchedCsrPrivilege");
                            row.remove("matchedIRegionModule");
                            row.remove("matchedIRegionName");
                            row.remove("matchedIRegionOffset");
                            row.remove("matchedIRegionPermission");
                        } else {
                            row.put("matchedTarget", selectedValue);
                            row.put("matchStatus", "matched");
                            
                            // 查找并更新匹配的 CSR 或 iRegion 对象信息
                            CsrEntry csr = findCsrByName(selectedValue);
                            // A CSR with exactly that name is tried first. Only if none exists is
                            // the value compared with module.name of each iRegion entry.
                            if (csr == null) {
                                // 尝试查找 iRegion
                                for (IRegionEntry iregion : iregionEntries) {
                                    String fullName = iregion.getModule() + "." + iregion.getName();
                                    if (fullName.equals(selectedValue)) {
                                        row.put("matchedIRegionModule", iregion.getModule());
                                        row.put("matchedIRegionName", iregion.getName());
                                        row.put("matchedIRegionOffset", iregion.getOffset());
                                        row.put("matchedIRegionPermission", iregion.getPermission());
                                        // 清除旧的 CSR 信息
                                        row.remove("matchedCsrName");
                                        row.remove("matchedCsrAddress");
                                        break;
                                    }
                                }
                            } else {
                                row.put("matchedCsrName", csr.getName());
                                row.put("matchedCsrAddress", csr.getAddress());
                                row.put("matchedCsrPrivilege", csr.getPrivilege());
                                // 清除旧的 iRegion 信息
                                row.remove("matchedIRegionModule");
                                row.remove("matchedIRegionName");
                            }
                        }

                        // The edited row is redrawn. The detail pane is rebuilt only when that row
                        // is the one currently selected, so another row's details are left alone.
                        selectedItemsViewer.refresh();
                        importResultTableViewer.refresh();
                        
                        // 如果正在编辑当前显示的详情，同步更新详情面板
                        IStructuredSelection selection = (IStructuredSelection) selectedItemsViewer.getSelection();
                        if (!selection.isEmpty() && selection.getFirstElement() == element) {
                            showImportDetail(row);
                        }
                    }
                });
            }
        }
        
        selectedItemsViewer.setContentProvider(new ArrayContentProvider());
        
        // 右侧下方：详情面板
        Composite detailComposite = new Composite(rightSash, SWT.BORDER);
        detailComposite.setLayout(new GridLayout(1, false));
        
        // 详情标题
        importDetailTitleLabel = new Label(detailComposite, SWT.NONE);
        importDetailTitleLabel.setFont(boldFont);
        importDetailTitleLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        importDetailTitleLabel.setText("Please select an item from the left");
        
        // 详情信息
        importDetailInfoLabel = new Label(detailComposite, SWT.NONE);
        importDetailInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        importDetailInfoLabel.setText("");
        
        // 当前值输入（十六进制）
        Composite currentValueComposite = new Composite(detailComposite, SWT.NONE);
        currentValueComposite.setLayout(new GridLayout(2, false));
        currentValueComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        Label currentValueLabel = new Label(currentValueComposite, SWT.NONE);
        currentValueLabel.setText("Current Value (Hex):");
        
        // Two-way bound. showImportDetail writes the row's value here under isUpdatingValueText,
        // and user edits write a normalised value back to the selected row.
        importCurrentValueText = new Text(currentValueComposite, SWT.BORDER);
        importCurrentValueText.setMessage("Enter hex value");
        importCurrentValueText.setLayoutData(new GridData(200, SWT.DEFAULT));

        // 当前值的 nibble 网格（每个十六进制位一个单元格，两两分组）
        nibblesComposite = new Composite(detailComposite, SWT.NONE);
        // Row of hex-digit cells mirroring the value box. updateNibblesDisplay rebuilds it when
        // the digit count changes.
        RowLayout nibblesLayout = new RowLayout(SWT.HORIZONTAL);
        nibblesLayout.spacing = 10;
        nibblesLayout.center = true;
        nibblesComposite.setLayout(nibblesLayout);
        nibblesComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        // 前缀标签："Nibbles: 0x"
        nibblesPrefixLabel = new Label(nibblesComposite, SWT.NONE);
        nibblesPrefixLabel.setText("Nibbles: 0x");
        nibblesPrefixLabel.setFont(boldFont);

        // 添加内容变化监听器
        importCurrentValueText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // 始终同步 nibble 单元格显示
                updateNibblesDisplay();

                // 程序设置文本时不回写到选中项
                if (isUpdatingValueText) {
                    return;
                }

                // 未输入时跳过
                String text = importCurrentValueText.getText().trim();
                if (text.isEmpty()) {
                    return;
                }

                // 规范化输入值
                final String normalizedValue = normalizeValue(text);

                // 获取当前选中项
                IStructuredSelection selection = (IStructuredSelection) selectedItemsViewer.getSelection();
                if (!selection.isEmpty()) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> row = (Map<String, String>) selection.getFirstElement();
                    // Example: typing "3f" stores "0000003F" in the row and sets its title to
                    // "name= 0000003F".
                    row.put("value", normalizedValue);
                    // 更新标题
                    String name = row.get("name");
                    if (name != null) {
                        row.put("title", name + "= " + normalizedValue);
                    }
                    // 更新选中列表
                    selectedItemsViewer.refresh();
                    // 设置标志为 true，防止 showImportDetail 中的 setText 触发监听器
                    isUpdatingValueText = true;
                    try {
                        // With the flag set, showImportDetail leaves this box alone, so the
                        // user's text is kept while the detail pane follows the normalised
                        // value.
                        showImportDetail(row);
                    } finally {
                        isUpdatingValueText = false;
                    }
                }
            }
        });

        // 初始化 nibble 单元格
        updateNibblesDisplay();

        // 字段详情表格（Bits, Field Name, Type, Description, Value）
        importFieldsViewer = new TableViewer(detailComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        // Unlike the query tabs, this table shows precomputed maps from buildFieldValueRows.
        // Refreshing it does not re-read the value box, so showImportDetail must rebuild its
        // input.
        Table fieldsTable = importFieldsViewer.getTable();
        fieldsTable.setHeaderVisible(true);
        fieldsTable.setLinesVisible(true);
        fieldsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // 创建字段列
        String[] fieldTitles = {"Bits", "Field Name", "Type", "Description", "Value"};
        int[] fieldBounds = {80, 120, 80, 200, 150};
        
        for (int i = 0; i < fieldTitles.length; i++) {
            TableViewerColumn column = new TableViewerColumn(importFieldsViewer, SWT.NONE);
            column.getColumn().setText(fieldTitles[i]);
            column.getColumn().setWidth(fieldBounds[i]);
            
            final int colIndex = i;
            column.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> field = (Map<String, String>) element;
                    // Map keys in column order; the extra "nonzero" key drives the background
                    // rather than a column.
                    String[] keys = {"bits", "name", "type", "description", "value"};
                    return field.get(keys[colIndex]);
                }

                @Override
                public Color getBackground(Object element) {
                    // 非零字段高亮显示
                    if (isNonZeroFieldRow(element)) {
                        return getNonZeroValueColor();
                    }
                    return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
                }

                @Override
                public Color getForeground(Object element) {
                    return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
                }
            });
        }
        
        importFieldsViewer.setContentProvider(new ArrayContentProvider());
        // The shared highlight colour is released when this table is disposed.
        // getNonZeroValueColor recreates it if another table asks for it later.
        fieldsTable.addDisposeListener(e -> {
            if (nonZeroValueColor != null && !nonZeroValueColor.isDisposed()) {
                nonZeroValueColor.dispose();
            }
        });

        // 设置分割比例
        rightSash.setWeights(new int[]{50, 50});

        // 选中项列表选择事件 - 更新详情
        selectedItemsViewer.addSelectionChangedListener(event -> {
            // Both the checked list and the parsed list drive the same detail pane, so it reflects
            // whichever table was clicked last.
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            if (!selection.isEmpty()) {
                @SuppressWarnings("unchecked")
                Map<String, String> row = (Map<String, String>) selection.getFirstElement();
                showImportDetail(row);
            }
        });

        // 导入按钮
        Composite importButtonComposite = new Composite(rightComposite, SWT.NONE);
        importButtonComposite.setLayout(new RowLayout(SWT.RIGHT));
        importButtonComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        
        Button importButton = new Button(importButtonComposite, SWT.PUSH);
        importButton.setText("Confirm Import");
        importButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                executeImport();
            }
        });
        
        // 设置分割比例
        mainSash.setWeights(new int[]{20, 80});
        
        // 左侧列表选择事件 - 更新右侧详情
        importResultTableViewer.addSelectionChangedListener(event -> {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            if (!selection.isEmpty()) {
                @SuppressWarnings("unchecked")
                Map<String, String> row = (Map<String, String>) selection.getFirstElement();
                showImportDetail(row);
            }
        });
        
        } catch (Exception e) {
            // Silent fail
        }
    }

    /**
     * 创建 Encoder/Decoder 标签页
     */
    private void createEncoderDecoderTab() {
        // Fifth tab, index 4, which displayDecodeResults selects. It holds a one-line hex input
        // with Decode, Batch Decode and Clear buttons over a 13-column result table.
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText("Decoder");

        Composite container = new Composite(tabFolder, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // 解码部分（填充整个宽度）
        Group decodeGroup = new Group(container, SWT.NONE);
        decodeGroup.setText("Decode (Hex -> Assembly)");
        GridLayout decodeGroupLayout = new GridLayout(1, false);
        decodeGroupLayout.marginWidth = 5;
        decodeGroupLayout.marginHeight = 5;
        decodeGroup.setLayout(decodeGroupLayout);
        GridData decodeGroupGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        decodeGroupGridData.minimumWidth = 600;
        decodeGroup.setLayoutData(decodeGroupGridData);

        // 输入行：水平排列所有控件
        Composite decodeInputRow = new Composite(decodeGroup, SWT.NONE);
        GridLayout decodeInputRowLayout = new GridLayout(5, false);
        decodeInputRowLayout.marginWidth = 5;
        decodeInputRowLayout.marginHeight = 5;
        decodeInputRowLayout.horizontalSpacing = 5;
        decodeInputRow.setLayout(decodeInputRowLayout);
        GridData decodeInputRowGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        decodeInputRowGridData.minimumWidth = 500;
        decodeInputRow.setLayoutData(decodeInputRowGridData);

        // 输入标签
        Label singleInputLabel = new Label(decodeInputRow, SWT.NONE);
        singleInputLabel.setText("Hex Instruction:");

        // 输入框
        decodeInputText = new Text(decodeInputRow, SWT.BORDER);
        decodeInputText.setMessage("e.g., 0x00000033 or 00000033");
        GridData textGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        textGridData.minimumWidth = 150;
        textGridData.widthHint = 200;
        decodeInputText.setLayoutData(textGridData);

        // 解码按钮
        Button decodeButton = new Button(decodeInputRow, SWT.PUSH);
        decodeButton.setText("Decode");
        // Decode passes the whole box text to decodeAll, which decides how to read it.
        decodeButton.addListener(SWT.Selection, e -> performDecode());

        // 批量解码按钮
        Button batchDecodeButton = new Button(decodeInputRow, SWT.PUSH);
        batchDecodeButton.setText("Batch Decode...");
        batchDecodeButton.addListener(SWT.Selection, e -> showBatchDecodeDialog());

        // 清除按钮
        Button clearButton = new Button(decodeInputRow, SWT.PUSH);
        clearButton.setText("Clear All");
        clearButton.addListener(SWT.Selection, e -> clearDecodeResults());

        // 批量结果表格（填充整个宽度）
        decodeBatchTableViewer = new TableViewer(decodeGroup, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        Table batchTable = decodeBatchTableViewer.getTable();
        batchTable.setHeaderVisible(true);
        batchTable.setLinesVisible(true);
        batchTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // 创建列
        // Columns: Input | Assembly | Hex | Binary | Mnemonic | Arch | Extension |
        //          Mask | Match | Unratified | Format | Disassembly | Description
        String[] columnNames = {"Input", "Assembly", "Hex", "Binary", "Mnemonic", "Arch", "Extension",
            "Mask", "Match", "Unratified", "Format", "Disassembly", "Description"};
        // Widths must stay aligned with the thirteen names above and with the case indices in
        // DecodeBatchLabelProvider.
        int[] columnWidths = {120, 200, 100, 250, 100, 100, 90, 110, 110, 80, 150, 150, 200};

        for (int i = 0; i < columnNames.length; i++) {
            TableColumn column = new TableColumn(batchTable, SWT.LEFT);
            column.setText(columnNames[i]);
            column.setWidth(columnWidths[i]);
        }

        decodeBatchTableViewer.setContentProvider(ArrayContentProvider.getInstance());
        decodeBatchTableViewer.setLabelProvider(new DecodeBatchLabelProvider());
        // Starts with an empty list so the table has a non-null input before the first decode.
        decodeBatchTableViewer.setInput(new ArrayList<>());

        tabItem.setControl(container);
    }

    /**
     * 执行解码操作 - 自动识别输入类型
     */
    private void performDecode() {
        String hexText = decodeInputText.getText().trim();

        if (hexText.isEmpty()) {
            return;
        }

        // 使用 decodeAll 自动识别输入类型
        RiscvEncoderDecoder decoder = new RiscvEncoderDecoder(allInstructionEntries);
        // A new RiscvEncoderDecoder is built over the full instruction list on every decode.
        List<RiscvEncoderDecoder.DecodeResult> results = decoder.decodeAll(hexText);

        displayDecodeResults(results);
    }

    /**
     * 清除解码结果
     */
    private void clearDecodeResults() {
        if (decodeInputText != null && !decodeInputText.isDisposed()) {
            decodeInputText.setText("");
        }
        if (decodeBatchTableViewer != null && !decodeBatchTableViewer.getTable().isDisposed()) {
            decodeBatchTableViewer.setInput(new ArrayList<DecodeBatchItem>());
            decodeBatchTableViewer.refresh();
        }
    }

    /**
     * 显示批量解码对话框 - 统一解析入口
     */
    private void showBatchDecodeDialog() {
        // Anonymous dialog holding one multi-line box. Pressing OK hands the trimmed text to
        // analyzeInstructionText before the dialog closes.
        Dialog dialog = new Dialog(getSite().getShell()) {
            private Text dialogInputText;

            @Override
            protected Control createDialogArea(Composite parent) {
                Composite container = (Composite) super.createDialogArea(parent);
                container.setLayout(new GridLayout(1, false));

                Label infoLabel = new Label(container, SWT.WRAP);
                infoLabel.setText("Enter or paste instructions (hex machine code and/or assembly text).\n"
                        + "Supported: 00000033, 0141, 0x00000033, 0x80000000: 00000033, "
                        + "0x8000: 0141, 0x80000000 <_start>: 00000033, mnemonics such as 'add a1,a5'");
                infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

                dialogInputText = new Text(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
                dialogInputText.setMessage("Paste hex instructions here...");
                GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
                gridData.heightHint = 200;
                gridData.widthHint = 400;
                dialogInputText.setLayoutData(gridData);

                return container;
            }

            @Override
            protected void configureShell(Shell newShell) {
                super.configureShell(newShell);
                newShell.setText("Batch Decode Hex Instructions");
            }

            @Override
            protected void okPressed() {
                // Read before super.okPressed, since the text widget is disposed once the dialog
                // closes.
                String batchText = dialogInputText.getText().trim();
                if (!batchText.isEmpty()) {
                    analyzeInstructionText(batchText);
                }
                super.okPressed();
            }
        };

        dialog.open();
    }

    /**
     * 将粘贴的指令文本（列表行、十六进制机器码、助记符）解码并显示到 Decoder 结果表格
     */
    public void analyzeInstructionText(String text) {
        // Makes three passes over the text, each blanking what it consumed: listing lines, bare
        // hex words, then known mnemonics. A hex word seen in an earlier pass is skipped. Results
        // are shown in pass order.
        if (text == null || text.trim().isEmpty() || allInstructionEntries == null) {
            return;
        }

        RiscvEncoderDecoder decoder = new RiscvEncoderDecoder(allInstructionEntries);
        List<RiscvEncoderDecoder.DecodeResult> results = new ArrayList<>();
        Set<String> seenHex = new LinkedHashSet<>();
        // A char copy is blanked range by range, so later passes skip consumed text while every
        // match keeps its original position.
        char[] masked = text.toCharArray();

        Matcher lstMatcher = ANALYZE_LST_PATTERN.matcher(text);
        while (lstMatcher.find()) {
            String hex = lstMatcher.group(2);
            // Duplicates are checked on the lower-cased instruction word, so the same word at two
            // addresses is decoded once and labelled with the first address.
            if (seenHex.add(hex.toLowerCase())) {
                // Example: "0x8000: 0141" decodes 0141 and prefixes each result's input with
                // "0x8000: ".
                String prefix = "0x" + lstMatcher.group(1) + ": ";
                for (RiscvEncoderDecoder.DecodeResult result : decoder.decodeAll(hex)) {
                    result.input = prefix + result.input;
                    results.add(result);
                }
            }
            // Blanked even for duplicates, so the bare-hex pass does not pick up the address or
            // the word again.
            maskRange(masked, lstMatcher.start(), lstMatcher.end());
        }

        String remaining = new String(masked);
        Matcher hexMatcher = ANALYZE_HEX_PATTERN.matcher(remaining);
        while (hexMatcher.find()) {
            String hex = hexMatcher.group(1);
            if (seenHex.add(hex.toLowerCase())) {
                List<RiscvEncoderDecoder.DecodeResult> decoded = decoder.decodeAll(hex);
                // 8-digit words are always shown. 4-digit words are shown only when the first
                // result decodes, so a 4-digit number that is not a valid instruction is dropped.
                if (hex.length() == 8 || decoded.get(0).isSuccess()) {
                    results.addAll(decoded);
                }
            }
            maskRange(masked, hexMatcher.start(), hexMatcher.end());
        }

        // Only unblanked text is scanned for mnemonics. A hex word such as 0add was consumed
        // earlier, so its letters are never read as the mnemonic add.
        remaining = new String(masked);
        Pattern mnemonicPattern = getInstructionMnemonicPattern();
        if (mnemonicPattern != null) {
            Set<String> seenMnemonics = new LinkedHashSet<>();
            Matcher mnemonicMatcher = mnemonicPattern.matcher(remaining);
            while (mnemonicMatcher.find()) {
                String name = mnemonicMatcher.group(1).toLowerCase();
                // Each mnemonic yields one lookup row however often it appears.
                // findInstructionByName compares exactly against the lower-cased name.
                if (seenMnemonics.add(name)) {
                    InstructionEntry entry = findInstructionByName(name);
                    if (entry != null) {
                        results.add(makeLookupResult(entry));
                    }
                }
            }
        }

        displayDecodeResults(results);
    }

    /**
     * Overwrites chars from start up to end with spaces. The array length is unchanged, so indices
     * stay aligned with the original text.
     */
    private void maskRange(char[] chars, int start, int end) {
        for (int i = start; i < end && i < chars.length; i++) {
            chars[i] = ' ';
        }
    }

    /**
     * Builds a result for a mnemonic found by name rather than decoded from bits. Hex and binary
     * are empty, and the assembly text is marked "(lookup)".
     */
    private RiscvEncoderDecoder.DecodeResult makeLookupResult(InstructionEntry entry) {
        RiscvEncoderDecoder.DecodeResult result = new RiscvEncoderDecoder.DecodeResult();
        result.input = entry.getMnemonic();
        result.assembly = entry.getMnemonic() + " (lookup)";
        result.instruction = entry;
        result.hexValue = "";
        result.binaryValue = "";
        return result;
    }

    /**
     * Builds one case-insensitive alternation of all distinct mnemonics, longest first, and caches
     * it until parseInstructionData resets it. Longest first matters because a dot counts as a
     * word boundary: "fence" listed before "fence.i" would match the start of "fence.i". Names are
     * quoted, so dots match literally.
     */
    private Pattern getInstructionMnemonicPattern() {
        if (instructionMnemonicPattern == null && allInstructionEntries != null) {
            Set<String> names = new LinkedHashSet<>();
            for (InstructionEntry entry : allInstructionEntries) {
                String mnemonic = entry.getMnemonic();
                if (mnemonic != null && !mnemonic.isEmpty()) {
                    names.add(mnemonic);
                }
            }
            List<String> sorted = new ArrayList<>(names);
            // Sorts by descending length; names of equal length keep first-seen order because
            // List.sort is stable.
            sorted.sort((a, b) -> b.length() - a.length());
            StringBuilder sb = new StringBuilder("\\b(");
            boolean first = true;
            for (String name : sorted) {
                if (!first) {
                    sb.append('|');
                }
                sb.append(Pattern.quote(name));
                first = false;
            }
            sb.append(")\\b");
            instructionMnemonicPattern = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
        }
        return instructionMnemonicPattern;
    }

    /**
     * 显示解码结果
     */
    public void displayDecodeResults(List<RiscvEncoderDecoder.DecodeResult> results) {
        // Everything runs later on the UI thread, so callers on any thread may pass results; the
        // list is read when the task runs.
        Display.getDefault().asyncExec(() -> {
            if (decodeBatchTableViewer == null || decodeBatchTableViewer.getTable().isDisposed()) {
                return;
            }

            // 切换到 Decoder 标签页
            if (tabFolder != null && !tabFolder.isDisposed()) {
                // Index 4 is the Decoder tab, by creation order.
                tabFolder.setSelection(4);
            }

            List<DecodeBatchItem> items = new ArrayList<>();
            // Rows with the same input, assembly and mnemonic are shown once, in order of first
            // appearance.
            Set<String> seen = new LinkedHashSet<>();
            for (RiscvEncoderDecoder.DecodeResult result : results) {
                String mnemonic = result.instruction != null ? result.instruction.getMnemonic() : "";
                String key = result.input + "|" + result.assembly + "|" + mnemonic;
                if (seen.add(key)) {
                    items.add(new DecodeBatchItem(result));
                }
            }
            decodeBatchTableViewer.setInput(items);
            decodeBatchTableViewer.refresh();
        });
    }

    /**
     * 批量结果项
     */
    public static class DecodeBatchItem {
        public final String hexInstruction;  // 原始输入
        public final String assembly;
        public final String hex;
        public final String binary;
        public final String mnemonic;
        public final String arch;
        public final String extension;
        public final String mask;
        public final String match;
        public final String unrated;
        public final String format;
        public final String disasm;
        public final String description;
        public final String status;

        public DecodeBatchItem(RiscvEncoderDecoder.DecodeResult result) {
            // The input is kept for both outcomes, so failed rows still show what was entered.
            this.hexInstruction = result.input != null ? result.input : "";

            // Success copies assembly (also shown as the Disassembly column), hex and binary plus
            // the matched entry's other columns. A null instruction leaves those columns empty.
            if (result.isSuccess()) {
                this.assembly = result.assembly != null ? result.assembly : "";
                this.hex = result.hexValue != null ? result.hexValue : "";
                this.binary = result.binaryValue != null ? result.binaryValue : "";

                // 从 InstructionEntry 提取字段信息
                this.mnemonic = result.instruction != null ? result.instruction.getMnemonic() : "";
                this.arch = result.instruction != null ? result.instruction.getArchitecture() : "";
                this.extension = result.instruction != null ? result.instruction.getExtension() : "";
                this.mask = result.instruction != null ? result.instruction.getMask() : "";
                this.match = result.instruction != null ? result.instruction.getMatch() : "";
                this.unrated = result.instruction != null ? result.instruction.getUnrated() : "";
                this.format = result.instruction != null ? result.instruction.getFormat() : "";
                this.disasm = this.assembly;
                this.description = result.instruction != null ? result.instruction.getDescription() : "";
                this.status = "OK";
            } else {
                // Failure puts the error text in the Assembly column and blanks the rest.
                this.assembly = "Error: " + (result.error != null ? result.error : "Unknown");
                this.hex = "";
                this.binary = "";
                this.mnemonic = "";
                this.arch = "";
                this.extension = "";
                this.mask = "";
                this.match = "";
                this.unrated = "";
                this.format = "";
                this.disasm = "";
                this.description = "";
                this.status = "Error";
            }
        }
    }

    /**
     * 批量结果标签提供者
     */
    public static class DecodeBatchLabelProvider extends LabelProvider implements ITableLabelProvider {
        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            // Elements that are not DecodeBatchItem render as blank cells.
            if (!(element instanceof DecodeBatchItem)) {
                return "";
            }

            DecodeBatchItem item = (DecodeBatchItem) element;
            // Columns: Input | Assembly | Hex | Binary | Mnemonic | Arch | Extension |
            //          Mask | Match | Unratified | Format | Disassembly | Description
            switch (columnIndex) {
                case 0: return item.hexInstruction;
                case 1: return item.assembly;
                case 2: return item.hex;
                case 3: return item.binary;
                case 4: return item.mnemonic;
                case 5: return item.arch;
                case 6: return item.extension;
                case 7: return item.mask;
                case 8: return item.match;
                case 9: return item.unrated;
                case 10: return item.format;
                case 11: return item.disasm;
                case 12: return item.description;
                default: return "";
            }
        }
    }

    /**
     * 分析选中的文本
     */
    public void analyzeSelectedText(String text) {
        // Public overload. Unlike the menu version, it takes the text directly and replaces the
        // Batch Import list with rows parsed from it, on the UI thread.
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        
        // 切换到批量导入标签页并显示结果
        Display.getDefault().asyncExec(() -> {
            if (tabFolder != null && !tabFolder.isDisposed()) {
                tabFolder.setSelection(3); // Batch Import tab
            }
            
            // 解析并显示结果
            analyzeImportText(text);
        });
    }

    /**
     * 更新选中项列表
     */
    private void updateSelectedItemsList() {
        // Derives the checked list from the left table each time. The maps are shared, not copied,
        // so there is no second state to keep in sync.
        if (selectedItemsViewer == null || selectedItemsViewer.getTable().isDisposed()) {
            return;
        }

        // 获取所有勾选的项
        List<Map<String, String>> selectedItems = new ArrayList<>();
        @SuppressWarnings("unchecked")
        List<Map<String, String>> allItems = (List<Map<String, String>>) importResultTableViewer.getInput();
        if (allItems != null) {
            for (Map<String, String> row : allItems) {
                if ("true".equals(row.get("selected"))) {
                    selectedItems.add(row);
                }
            }
        }

        // 更新选中项列表
        selectedItemsViewer.setInput(selectedItems);
        selectedItemsViewer.refresh();
    }

    /**
     * 分析导入文本并更新列表
     */
    private void analyzeImportText(String text) {
        // Replaces rather than appends, discarding any rows added earlier; addToBatchImport is the
        // appending variant.
        if (text == null || text.trim().isEmpty()) {
            return;
        }

        // 解析文本
        AnalyzeResult result = parseImportText(text);
        
        // 构建表格数据
        List<Map<String, String>> tableData = buildImportRows(result);
        
        // 更新解析结果列表
        importResultTableViewer.setInput(tableData);
        importResultTableViewer.refresh();
        
        // 更新选中项列表
        updateSelectedItemsList();
    }

    /**
     * 把文本的解析结果追加到 Batch Import 列表（不覆盖已有项，去重）
     */
    public void addToBatchImport(String text) {
        // Empty text is ignored before any UI work is queued.
        if (text == null || text.trim().isEmpty()) {
            return;
        }

        // Appends only rows whose type, name, value and match target are new, keeping existing
        // order. When parsing yields no rows, an information dialog says so and the list is
        // untouched.
        Display.getDefault().asyncExec(() -> {
            if (tabFolder != null && !tabFolder.isDisposed()) {
                tabFolder.setSelection(3); // Batch Import tab
            }

            AnalyzeResult result = parseImportText(text);
            List<Map<String, String>> newRows = buildImportRows(result);
            if (newRows.isEmpty()) {
                MessageDialog.openInformation(getSite().getShell(), "RISC-V Decode Register",
                        "No matching CSR or iRegion register found in the selection.");
                return;
            }

            @SuppressWarnings("unchecked")
            List<Map<String, String>> existing = (List<Map<String, String>>) importResultTableViewer.getInput();
            // Copies the existing rows into a new list, so the new input is a different object
            // from the old one.
            List<Map<String, String>> merged = existing != null ? new ArrayList<>(existing) : new ArrayList<>();
            Set<String> seen = new LinkedHashSet<>();
            for (Map<String, String> row : merged) {
                seen.add(importRowKey(row));
            }
            for (Map<String, String> row : newRows) {
                if (seen.add(importRowKey(row))) {
                    merged.add(row);
                }
            }

            importResultTableViewer.setInput(merged);
            importResultTableViewer.refresh();
            updateSelectedItemsList();
        });
    }

    /**
     * 根据解析结果构建 Batch Import 行
     */
    private List<Map<String, String>> buildImportRows(AnalyzeResult result) {
        // Turns each kind of finding into a row map with "selected" set to "true". Register
        // assignments also get matchStatus and the matched keys that showImportDetail reads back,
        // so the detail pane needs no other lookup for them.
        List<Map<String, String>> tableData = new ArrayList<>();

        for (String instr : result.instructions) {
            Map<String, String> row = new HashMap<>();
            row.put("type", "Instruction");
            row.put("title", instr);
            row.put("name", instr);
            row.put("value", "-");
            row.put("matchedTarget", "-");
            row.put("selected", "true");
            tableData.add(row);
        }

        for (String csr : result.csrs) {
            Map<String, String> row = new HashMap<>();
            CsrEntry csrEntry = findCsrByName(csr);
            String csrAddress = csrEntry != null ? csrEntry.getAddress() : "-";
            row.put("type", "CSR");
            row.put("title", csr + " (" + csrAddress + ")");
            row.put("name", csr);
            row.put("value", csrAddress);
            row.put("matchedTarget", "-");
            row.put("selected", "true");
            tableData.add(row);
        }

        for (String module : result.modules) {
            Map<String, String> row = new HashMap<>();
            row.put("type", "iRegion");
            row.put("title", module);
            row.put("name", module);
            row.put("value", "-");
            row.put("matchedTarget", "-");
            row.put("selected", "true");
            tableData.add(row);
        }

        for (RegisterAssignment assignment : result.registerAssignments) {
            Map<String, String> row = new HashMap<>();
            row.put("type", "Register Assignment");
            row.put("title", assignment.title);
            row.put("name", assignment.name);
            row.put("value", assignment.value);
            // matchStatus comes from whether a CSR or iRegion object is attached, not from the
            // target text.
            boolean isMatched = assignment.matchedCsr != null || assignment.matchedIRegion != null;
            row.put("matchedTarget", assignment.matchedTarget != null ? assignment.matchedTarget : "Unmatched");
            row.put("selected", "true");
            row.put("matchStatus", isMatched ? "matched" : "unmatched");
            if (assignment.matchedCsr != null) {
                row.put("matchedCsrName", assignment.matchedCsr.getName());
                row.put("matchedCsrAddress", assignment.matchedCsr.getAddress());
                row.put("matchedCsrPrivilege", assignment.matchedCsr.getPrivilege());
            }
            if (assignment.matchedIRegion != null) {
                row.put("matchedIRegionModule", assignment.matchedIRegion.getModule());
                row.put("matchedIRegionName", assignment.matchedIRegion.getName());
                row.put("matchedIRegionOffset", assignment.matchedIRegion.getOffset());
                row.put("matchedIRegionPermission", assignment.matchedIRegion.getPermission());
            }
            tableData.add(row);
        }

        return tableData;
    }

    /**
     * Key used by addToBatchImport to spot duplicates. Missing keys print as null, and the type
     * part keeps rows of different kinds apart. Example: "Register Assignment|dcsr|00900000|dcsr".
     */
    private String importRowKey(Map<String, String> row) {
        return row.get("type") + "|" + row.get("name") + "|" + row.get("value") + "|" + row.get("matchedTarget");
    }

    /**
     * 执行导入操作
     */
    private void executeImport() {
        // 获取所有勾选的项
        List<Object> checkedElements = new ArrayList<>();
        @SuppressWarnings("unchecked")
        List<Map<String, String>> allItems = (List<Map<String, String>>) importResultTableViewer.getInput();
        if (allItems != null) {
            for (Map<String, String> row : allItems) {
                if ("true".equals(row.get("selected"))) {
                    checkedElements.add(row);
                }
            }
        }
        
        // Nothing is counted or switched when no row is checked; a hint dialog is shown instead.
        if (checkedElements.isEmpty()) {
            MessageDialog.openInformation(getSite().getShell(), "Hint", "Please select at least one item to import");
            return;
        }

        // Counts per type for the summary message; rows of unknown type are not counted anywhere.
        int instructionCount = 0;
        int csrCount = 0;
        int iregionCount = 0;
        // Register assignment rows are counted for the message only; no step below selects them,
        // and they are not added to totalCount.
        int registerCount = 0;

        // 统计各类型数量
        for (Object element : checkedElements) {
            @SuppressWarnings("unchecked")
            Map<String, String> row = (Map<String, String>) element;
            String type = row.get("type");
            // A switch on a null String throws, so every row reaching here must carry a type; all
            // rows built in this class do.
            switch (type) {
                case "Instruction":
                    instructionCount++;
                    break;
                case "CSR":
                    csrCount++;
                    break;
                case "iRegion":
                    iregionCount++;
                    break;
                case "Register Assignment":
                    registerCount++;
                    break;
            }
        }

        // 切换到相应的标签页并选中项
        int totalCount = 0;

        // 处理指令
        if (instructionCount > 0) {
            // Tabs are switched one after another in the same call, so the user ends on the last
            // kind handled: iRegion if any, else CSR, else instructions.
            if (tabFolder != null && !tabFolder.isDisposed()) {
                tabFolder.setSelection(0); // Instruction Query tab
            }
            for (Object element : checkedElements) {
                @SuppressWarnings("unchecked")
                Map<String, String> row = (Map<String, String>) element;
                if ("Instruction".equals(row.get("type"))) {
                    String instrName = row.get("name");
                    // Each call moves the selection, so with several instructions only the last
                    // stays selected. The entry must be in the current filtered table to be
                    // selected at all.
                    selectInstructionByName(instrName);
                    totalCount++;
                }
            }
        }

        // 处理 CSR
        if (csrCount > 0) {
            if (tabFolder != null && !tabFolder.isDisposed()) {
                tabFolder.setSelection(1); // CSR Query tab
            }
            for (Object element : checkedElements) {
                @SuppressWarnings("unchecked")
                Map<String, String> row = (Map<String, String>) element;
                if ("CSR".equals(row.get("type"))) {
                    String csrName = row.get("name");
                    CsrEntry csr = findCsrByName(csrName);
                    if (csr != null) {
                        selectCsrEntry(csr);
                    }
                    // Counted even when no CSR has that name, so totalCount reflects checked rows
                    // rather than successful selections.
                    totalCount++;
                }
            }
        }

        // 处理 iRegion
        if (iregionCount > 0) {
            if (tabFolder != null && !tabFolder.isDisposed()) {
                tabFolder.setSelection(2); // iRegion Query tab
            }
            for (Object element : checkedElements) {
                @SuppressWarnings("unchecked")
                Map<String, String> row = (Map<String, String>) element;
                if ("iRegion".equals(row.get("type"))) {
                    String moduleName = row.get("name");
                    selectIRegionByModule(moduleName);
                    totalCount++;
                }
            }
        }

        // 导入完成提示
        MessageDialog.openInformation(getSite().getShell(), "Import Complete",
            String.format("Successfully imported %d items\n\n• Instruction: %d items\n• CSR: %d items\n• iRegion: %d items\n• Register: %d items", 
                totalCount, instructionCount, csrCount, iregionCount, registerCount));
    }

    /**
     * 根据名称查找指令
     */
    private InstructionEntry findInstructionByName(String name) {
        // Exact, case-sensitive mnemonic match; the first entry in file order wins.
        if (name == null || allInstructionEntries == null) {
            return null;
        }
        for (InstructionEntry instr : allInstructionEntries) {
            if (name.equals(instr.getMnemonic())) {
                return instr;
            }
        }
        return null;
    }

    /**
     * 选中指令并显示详情
     */
    private void selectInstructionByName(String name) {
        // Does nothing once the instruction table is disposed or when no instruction has that
        // exact name.
        if (instructionsViewer == null || instructionsViewer.getTable().isDisposed()) {
            return;
        }
        InstructionEntry instr = findInstructionByName(name);
        if (instr != null) {
            instructionsViewer.setSelection(new StructuredSelection(instr));
            showInstructionDetail(instr);
        }
    }

    private void showInstructionDetail(InstructionEntry instr) {
        // 指令标签页没有详情面板
    }

    /**
     * 根据模块名选中第一个 iRegion 寄存器
     */
    private void selectIRegionByModule(String module) {
        if (iregionViewer == null || iregionViewer.getTable().isDisposed()) {
            return;
        }
        // Exact, case-sensitive module comparison that selects the first register of that module
        // in file order.
        for (IRegionEntry iregion : iregionEntries) {
            if (module.equals(iregion.getModule())) {
                iregionViewer.setSelection(new StructuredSelection(iregion));
                showIRegionDetail();
                break;
            }
        }
    }

    /**
     * 刷新当前值的 nibble 单元格显示（位数不足 8 的倍数时左侧补零）
     */
    private void updateNibblesDisplay() {
        if (nibblesComposite == null || nibblesComposite.isDisposed()) {
            return;
        }

        String text = "";
        if (importCurrentValueText != null && !importCurrentValueText.isDisposed()) {
            text = importCurrentValueText.getText().trim();
        }
        // Only a leading 0x is removed, then every other non-hex character is stripped. So "-0x12"
        // becomes "012", because the minus sign and the x are dropped as well.
        if (text.startsWith("0x") || text.startsWith("0X")) {
            text = text.substring(2);
        }
        text = text.replaceAll("[^0-9A-Fa-f]", "");

        // Rounds the digit count up to a multiple of 8, with 8 as the minimum. Example: 9 digits
        // give ((9 + 7) / 8) * 8 = 16 cells, and an empty box gives 8.
        int digits = Math.max(8, ((Math.max(8, text.length()) + 7) / 8) * 8);
        StringBuilder pad = new StringBuilder();
        for (int i = text.length(); i < digits; i++) {
            pad.append('0');
        }
        String hex = pad.toString() + text;

        // Cells are rebuilt only when the count changes. Every child except the prefix label is
        // disposed, then cells are made in pairs so each byte's two digits sit together.
        if (nibbleCells.length != digits) {
            for (Control child : nibblesComposite.getChildren()) {
                if (child != nibblesPrefixLabel) {
                    child.dispose();
                }
            }
            nibbleCells = new Canvas[digits];
            for (int i = 0; i < digits / 2; i++) {
                Composite group = new Composite(nibblesComposite, SWT.NONE);
                RowLayout groupLayout = new RowLayout(SWT.HORIZONTAL);
                groupLayout.spacing = 4;
                groupLayout.marginTop = 0;
                groupLayout.marginBottom = 0;
                groupLayout.marginLeft = 0;
                groupLayout.marginRight = 0;
                group.setLayout(groupLayout);
                for (int j = 0; j < 2; j++) {
                    int index = i * 2 + j;
                    Canvas cell = new Canvas(group, SWT.NONE);
                    cell.setLayoutData(new RowData(30, 46));
                    // Nibble number counted from the right, so of 8 cells the leftmost shows 7 and
                    // the rightmost 0.
                    cell.setData("index", Integer.valueOf(digits - 1 - index));
                    cell.setData("digit", Character.valueOf('0'));
                    cell.setData("nonZero", Boolean.FALSE);
                    cell.addPaintListener(e -> paintNibbleCell(e, cell));
                    nibbleCells[index] = cell;
                }
            }
            // layout(true, true) makes the parent recompute sizes after cells were added or
            // removed.
            nibblesComposite.layout(true, true);
        }

        // Pushes each padded digit into its cell and repaints. Cells holding a non-zero digit are
        // highlighted by paintNibbleCell.
        for (int i = 0; i < digits; i++) {
            char digit = Character.toUpperCase(hex.charAt(i));
            nibbleCells[i].setData("digit", Character.valueOf(digit));
            nibbleCells[i].setData("nonZero", Boolean.valueOf(digit != '0'));
            nibbleCells[i].redraw();
        }
    }

    /**
     * Draws a rounded box per cell. Non-zero digits get the highlight fill and white text; zero
     * digits get a white fill, grey border and black text. The small nibble number sits near the
     * top, with the bold digit just below centre.
     */
    private void paintNibbleCell(PaintEvent e, Canvas cell) {
        Object digitObj = cell.getData("digit");
        Object indexObj = cell.getData("index");
        // Falls back to digit '0' and index 0 if the data keys are missing.
        char digit = digitObj instanceof Character ? (Character) digitObj : '0';
        int index = indexObj instanceof Integer ? (Integer) indexObj : 0;
        boolean nonZero = Boolean.TRUE.equals(cell.getData("nonZero"));

        Display display = Display.getDefault();
        GC gc = e.gc;
        gc.setAntialias(SWT.ON);

        // Uses the cell's actual size, so the drawing follows whatever the layout gives it.
        int w = cell.getSize().x;
        int h = cell.getSize().y;

        // 圆角矩形背景和边框
        gc.setBackground(nonZero ? getNonZeroValueColor() : display.getSystemColor(SWT.COLOR_WHITE));
        gc.fillRoundRectangle(0, 0, w - 1, h - 1, 8, 8);
        gc.setForeground(nonZero ? getNonZeroValueColor() : display.getSystemColor(SWT.COLOR_GRAY));
        gc.drawRoundRectangle(0, 0, w - 1, h - 1, 8, 8);

        Color textColor = display.getSystemColor(nonZero ? SWT.COLOR_WHITE : SWT.COLOR_BLACK);

        // 上方显示位编号（小字号；零值单元格用深灰色）
        gc.setFont(getNibbleIndexFont());
        gc.setForeground(nonZero ? textColor : display.getSystemColor(SWT.COLOR_DARK_GRAY));
        String idx = String.valueOf(index);
        org.eclipse.swt.graphics.Point idxExtent = gc.textExtent(idx);
        gc.drawText(idx, (w - idxExtent.x) / 2, 4, true);

        // 居中的十六进制数字
        gc.setFont(boldFont);
        gc.setForeground(textColor);
        String digitText = String.valueOf(digit);
        org.eclipse.swt.graphics.Point dExtent = gc.textExtent(digitText);
        // The extra 6 pixels push the digit below true centre, leaving room for the index text
        // above it.
        gc.drawText(digitText, (w - dExtent.x) / 2, (h - dExtent.y) / 2 + 6, true);
    }

    /**
     * Derives a font 3 points smaller than the system font, never below 6, and caches it until
     * disposed. Example: a 9-point system font gives 6 points, and an 8-point font also gives 6.
     */
    private Font getNibbleIndexFont() {
        if (nibbleIndexFont == null || nibbleIndexFont.isDisposed()) {
            org.eclipse.swt.graphics.FontData[] fontData = Display.getDefault().getSystemFont().getFontData();
            for (org.eclipse.swt.graphics.FontData fd : fontData) {
                fd.setHeight(Math.max(6, fd.getHeight() - 3));
            }
            nibbleIndexFont = new Font(Display.getDefault(), fontData);
        }
        return nibbleIndexFont;
    }

    /**
     * 判断字段表格行（Map）是否为非零字段，供高亮使用
     */
    private boolean isNonZeroFieldRow(Object element) {
        // Only map rows from buildFieldValueRows carry "nonzero", compared as the text "true".
        if (element instanceof Map<?, ?>) {
            Object v = ((Map<?, ?>) element).get("nonzero");
            return "true".equals(v);
        }
        return false;
    }

    /**
     * Creates the shared highlight colour on first use, or again after its table disposed it, so
     * every caller gets a live Color.
     */
    private Color getNonZeroValueColor() {
        if (nonZeroValueColor == null || nonZeroValueColor.isDisposed()) {
            nonZeroValueColor = new Color(Display.getDefault(), 19, 140, 84);
        }
        return nonZeroValueColor;
    }

    /**
     * 显示导入项详情
     */
    private void showImportDetail(Map<String, String> row) {
        // Refreshes the detail pane from a row map: the title is the name and the value box gets
        // the stored value. CSR rows decode by name, register assignments by their matched keys,
        // and instructions show their table columns. iRegion module rows show no info or fields.
        String type = row.get("type");
        String name = row.get("name");
        String value = row.get("value");
        
        importDetailTitleLabel.setText(name);
        
        // 更新当前值输入文本框（设置期间不触发回写）
        if (!isUpdatingValueText && importCurrentValueText != null && !importCurrentValueText.isDisposed()) {
            // Guarded so the value box listener does not write this value back into the row and
            // call this method again.
            isUpdatingValueText = true;
            try {
                importCurrentValueText.setText(value != null ? value : "");
            } finally {
                isUpdatingValueText = false;
            }
        }
        
        String info = "";
        List<Map<String, String>> fields = new ArrayList<>();

        if ("CSR".equals(type)) {
            CsrEntry csr = findCsrByName(name);
            if (csr != null) {
                info = "Address " + csr.getAddress() + " | Permission " + csr.getPrivilege();
                // 获取字段信息
                fields = getCsrFieldsData(name, value);
            }
        } else if ("Register Assignment".equals(type)) {
            // 使用匹配的 CSR 或 iRegion 信息（直接从行数据中读取）
            String matchedCsrName = row.get("matchedCsrName");
            String matchedIRegionModule = row.get("matchedIRegionModule");
            boolean isUnmatched = "unmatched".equals(row.get("matchStatus"));

            // An unmatched status takes precedence over any matched keys still present in the row.
            if (isUnmatched) {
                info = "Unmatched to known CSR or iRegion register | Current value: " + value;
            } else if (matchedCsrName != null) {
                // A CSR match is used when present; iRegion keys are consulted only when no CSR
                // name is stored.
                String csrAddress = row.get("matchedCsrAddress");
                String csrPrivilege = row.get("matchedCsrPrivilege");

                info = "Address " + csrAddress + " | Permission " + csrPrivilege + " | Current Value: " + value;
                fields = getCsrFieldsData(matchedCsrName, value);
            } else if (matchedIRegionModule != null) {
                String iRegionName = row.get("matchedIRegionName");
                String iRegionOffset = row.get("matchedIRegionOffset");
                String iRegionPermission = row.get("matchedIRegionPermission");

                info = "Module " + matchedIRegionModule + "." + iRegionName +
                       " | Offset " + iRegionOffset + " | Permission " + iRegionPermission +
                       " | Current Value: " + value;
                fields = getIRegionFieldsData(matchedIRegionModule, iRegionName, value);
            }
        } else if ("Instruction".equals(type)) {
            // 显示指令的详细信息
            InstructionEntry instr = findInstructionByName(name);
            if (instr != null) {
                // The disassembly appears only if an earlier opcode filter filled it in; otherwise
                // "-" is shown.
                info = "Arch: " + instr.getArchitecture() +
                       " | Extension: " + instr.getExtension() +
                       " | Mask: " + instr.getMask() +
                       " | Match: " + instr.getMatch() +
                       " | Format: " + instr.getFormat() +
                       " | Disassembly: " + (instr.getDisasm().isEmpty() ? "-" : instr.getDisasm());
            } else {
                info = "Instruction detail not found";
            }
        }
        // iRegion 类型不显示详情信息和字段
        
        importDetailInfoLabel.setText(info);
        importFieldsViewer.setInput(fields);
        importFieldsViewer.refresh();
    }

    /**
     * 解析导入文本
     */
    private AnalyzeResult parseImportText(String text) {
        // Extracts name and value pairs and keeps only those whose name matches a loaded CSR or
        // iRegion register. Each kept pair carries the matched entry, the target name, the
        // normalised value and the exact matched text as title. Instruction, CSR word and module
        // lists stay empty here.
        AnalyzeResult result = new AnalyzeResult();
        result.originalText = text;

        Set<String> seenAssignments = new LinkedHashSet<>();
        String valuePattern = "[+-]?(?:0[xX][0-9a-fA-F_]+|0[bB][01_]+|\\d[\\d_]*)";
        // Names may include dots and brackets, as in debug.ctrl[2]. Separators are equals, colon,
        // full-width colon, ASCII or full-width parentheses, or a dash. Groups 2 to 5 hold the
        // value for whichever separator matched.
        Pattern assignmentPattern = Pattern.compile(
            "([\\w.\\[\\]]+)\\s*(?:[=:：]\\s*(" + valuePattern + ")|\\(\\s*(" + valuePattern + ")\\s*\\)|（\\s*("
                + valuePattern + ")\\s*）|-\\s*(" + valuePattern + "))");
        Matcher assignmentMatcher = assignmentPattern.matcher(text);
        while (assignmentMatcher.find()) {
            String regName = assignmentMatcher.group(1);
            String originalText = assignmentMatcher.group(0).trim();

            String regValue = assignmentMatcher.group(2);
            if (regValue == null) {
                regValue = assignmentMatcher.group(3);
            }
            if (regValue == null) {
                regValue = assignmentMatcher.group(4);
            }
            if (regValue == null) {
                regValue = assignmentMatcher.group(5);
            }

            // 跳过纯数字名称
            if (regName.matches("\\d+")) {
                // Skips pairs whose name is only digits, such as "12 = 34".
                continue;
            }

            // An exact, case-insensitive name match wins and stops the scan. Otherwise every CSR
            // whose name is the input followed immediately by "(" is collected. Example: input
            // "foo" matches CSRs named "foo(a)" and "foo(b)" and produces one row each.
            List<CsrEntry> csrMatches = new ArrayList<>();
            for (CsrEntry csr : csrEntries) {
                String csrName = csr.getName();
                if (csrName.equalsIgnoreCase(regName)) {
                    csrMatches.clear();
                    csrMatches.add(csr);
                    break;
                }
                if (csrName.length() > regName.length()
                        && csrName.regionMatches(true, 0, regName, 0, regName.length())
                        && csrName.charAt(regName.length()) == '(') {
                    csrMatches.add(csr);
                }
            }

            if (!csrMatches.isEmpty()) {
                String normalizedValue = normalizeImportValue(regValue);
                for (CsrEntry matchedCsr : csrMatches) {
                    // The key includes the CSR name, so one pair matching two CSRs yields two
                    // rows, while repeating the same pair in the text yields one.
                    String dedupKey = "CSR|" + regName + "|" + normalizedValue + "|" + matchedCsr.getName();
                    if (!seenAssignments.add(dedupKey)) {
                        continue;
                    }
                    String title = originalText;
                    RegisterAssignment assignment = new RegisterAssignment(regName, normalizedValue);
                    assignment.title = title;
                    assignment.matchedCsr = matchedCsr;
                    assignment.matchedTarget = matchedCsr.getName();
                    result.registerAssignments.add(assignment);
                }
            } else {
                IRegionEntry matchedIRegion = null;
                for (IRegionEntry iregion : iregionEntries) {
                    String entryName = iregion.getName();
                    String fullName = iregion.getModule() + "." + entryName;
                    // iRegion matching runs only when no CSR matched. Plain and module-qualified
                    // names are compared ignoring case, then array base names are compared the
                    // same way.
                    if (regName.equalsIgnoreCase(entryName) || regName.equalsIgnoreCase(fullName)) {
                        matchedIRegion = iregion;
                        break;
                    }
                    String entryBase = stripArraySuffix(entryName);
                    String keyBase = stripArraySuffix(regName);
                    if (entryBase != null && keyBase != null
                            && (keyBase.equalsIgnoreCase(entryBase)
                                || keyBase.equalsIgnoreCase(iregion.getModule() + "." + entryBase))) {
                        matchedIRegion = iregion;
                        break;
                    }
                }
                if (matchedIRegion != null) {
                    String normalizedValue = normalizeImportValue(regValue);
                    String title = originalText;
                    RegisterAssignment assignment = new RegisterAssignment(regName, normalizedValue);
                    assignment.title = title;
                    assignment.matchedIRegion = matchedIRegion;
                    assignment.matchedTarget = matchedIRegion.getModule() + "." + matchedIRegion.getName();
                    String dedupKey = "IREGION|" + regName + "|" + normalizedValue + "|" + assignment.matchedTarget;
                    if (seenAssignments.add(dedupKey)) {
                        result.registerAssignments.add(assignment);
                    }
                    continue;
                }
            }
        }

        return result;
    }

    /**
     * Returns the name before a trailing bracket suffix, or null when there is none or the bracket
     * is the first character. Example: "ctrl[3]" gives "ctrl", while "[3]" and "ctrl" give null.
     */
    private static String stripArraySuffix(String name) {
        if (name == null) {
            return null;
        }
        int idx = name.lastIndexOf('[');
        if (idx > 0 && name.endsWith("]")) {
            return name.substring(0, idx);
        }
        return null;
    }

    /**
     * Converts decimal, 0x hex or 0b binary text to upper-case hex padded to 8 digits, keeping a
     * leading minus. Unlike normalizeValue, unprefixed digits are decimal. Example: "144" becomes
     * "00000090" and "-0x10" becomes "-00000010". Unparsable text gives "00000000".
     */
    private String normalizeImportValue(String value) {
        if (value == null || value.isEmpty()) {
            return "00000000";
        }
        String cleanValue = value.trim();
        boolean negative = false;
        if (cleanValue.startsWith("-")) {
            negative = true;
            cleanValue = cleanValue.substring(1);
        } else if (cleanValue.startsWith("+")) {
            cleanValue = cleanValue.substring(1);
        }
        cleanValue = cleanValue.replace("_", "");

        long magnitude;
        try {
            if (cleanValue.startsWith("0x") || cleanValue.startsWith("0X")) {
                // parseUnsignedLong accepts the full 64-bit range, so 0xFFFFFFFFFFFFFFFF parses
                // instead of overflowing.
                magnitude = Long.parseUnsignedLong(cleanValue.substring(2), 16);
            } else if (cleanValue.startsWith("0b") || cleanValue.startsWith("0B")) {
                magnitude = Long.parseUnsignedLong(cleanValue.substring(2), 2);
            } else {
                magnitude = Long.parseUnsignedLong(cleanValue, 10);
            }
        } catch (NumberFormatException e) {
            return "00000000";
        }

        String hex = Long.toHexString(magnitude).toUpperCase();
        while (hex.length() < 8) {
            hex = "0" + hex;
        }
        return negative ? "-" + hex : hex;
    }

    /**
     * 规范化用户手动输入的值（不带前缀时按十六进制处理）
     */
    private String normalizeValue(String value) {
        // Text other than 0b input is kept as typed digits, only padded to 8 and upper-cased, so
        // unprefixed input is treated as hex. Example: "0b1010" becomes "0000000A" and "12"
        // becomes "00000012".
        if (value == null || value.isEmpty()) {
            return "00000000";
        }

        // 移除前后空格
        String cleanValue = value.trim();

        // 移除符号（如果有）
        String sign = "";
        if (cleanValue.startsWith("-")) {
            sign = "-";
            cleanValue = cleanValue.substring(1);
        } else if (cleanValue.startsWith("+")) {
            // 忽略 '+' 前缀
            cleanValue = cleanValue.substring(1);
        }

        // 移除 _ 分隔符（如果有）
        cleanValue = cleanValue.replace("_", "");

        if (cleanValue.startsWith("0x") || cleanValue.startsWith("0X")) {
            // 去掉 0x 前缀
            cleanValue = cleanValue.substring(2);
        } else if (cleanValue.startsWith("0b") || cleanValue.startsWith("0B")) {
            // 二进制转换为十六进制
            try {
                long num = Long.parseUnsignedLong(cleanValue.substring(2), 2);
                cleanValue = Long.toHexString(num).toUpperCase();
            } catch (NumberFormatException e) {
                return "00000000";
            }
        }

        // 补齐到 8 位（32 位）
        while (cleanValue.length() < 8) {
            cleanValue = "0" + cleanValue;
        }

        // 添加符号并转换为大写
        return sign + cleanValue.toUpperCase();
    }

    /**
     * 获取 CSR 字段数据（用于导入标签页）
     */
    private List<Map<String, String>> getCsrFieldsData(String name, String currentValue) {
        // Looks up the CSR by exact name. No such CSR, or one without fields, gives an empty list
        // and an empty field table.
        CsrEntry csr = findCsrByName(name);
        if (csr == null || csr.getFields().isEmpty()) {
            return new ArrayList<>();
        }

        return buildFieldValueRows(csr.getFields(), csr.getPrivilege(), currentValue);
    }

    /**
     * 获取 iRegion 寄存器的字段数据（用于导入标签页）
     */
    private List<Map<String, String>> getIRegionFieldsData(String module, String regName, String currentValue) {
        if (module == null || regName == null || iregionEntries == null) {
            return new ArrayList<>();
        }
        // Module and register names are compared ignoring case, and the first register matching
        // both is decoded.
        for (IRegionEntry iregion : iregionEntries) {
            if (module.equalsIgnoreCase(iregion.getModule())
                    && regName.equalsIgnoreCase(iregion.getName())) {
                return buildFieldValueRows(iregion.getFields(), iregion.getPermission(), currentValue);
            }
        }
        return new ArrayList<>();
    }

    /**
     * 把字段定义按当前值拆成 Bits / Field Name / Type / Description / Value 字段面板行。
     * CSR 与 iRegion 寄存器共用。
     */
    private List<Map<String, String>> buildFieldValueRows(List<CsrField> fieldDefs, String privilege, String currentValue) {
        // Builds one map per field definition, giving bits, name, the register's privilege as
        // type, description, the decoded value and a "nonzero" flag.
        List<Map<String, String>> fields = new ArrayList<>();
        if (fieldDefs == null || fieldDefs.isEmpty()) {
            return fields;
        }

        // Unparsable or empty text decodes as 0, so every field shows 0x0 (0) and none is
        // highlighted.
        long value = parseRegisterValue(currentValue);

        for (CsrField field : fieldDefs) {
            Map<String, String> fieldData = new HashMap<>();
            fieldData.put("bits", field.getBits());
            fieldData.put("name", field.getName());
            // The Type column shows the register's privilege or permission, the same for every
            // field.
            fieldData.put("type", privilege);
            fieldData.put("description", field.getDescription());

            // 从当前值解码字段值
            Long decoded = extractFieldValue(field.getBits(), value);
            // An invalid bit spec shows as 0 here, whereas the query tabs show "-" for it.
            long fieldValue = decoded != null ? decoded : 0;
            // Example: value 0x900000 with bits "23:20" gives "0x9 (9)", and the nonzero flag is
            // true.
            fieldData.put("value", "0x" + Long.toHexString(fieldValue).toUpperCase() + " (" + fieldValue + ")");
            fieldData.put("nonzero", String.valueOf(fieldValue != 0));

            fields.add(fieldData);
        }

        return fields;
    }

    /**
     * 解析寄存器当前值，接受 0x 前缀、0b 前缀、无前缀十六进制（失败时按十进制），可选符号
     */
    private long parseRegisterValue(String currentValue) {
        // Null or empty text means 0.
        if (currentValue == null || currentValue.isEmpty()) {
            return 0;
        }
        try {
            String cleanValue = currentValue.trim().replace("_", "");
            boolean negative = false;
            if (cleanValue.startsWith("-")) {
                negative = true;
                cleanValue = cleanValue.substring(1);
            } else if (cleanValue.startsWith("+")) {
                cleanValue = cleanValue.substring(1);
            }

            long magnitude;
            if (cleanValue.startsWith("0x") || cleanValue.startsWith("0X")) {
                magnitude = Long.parseUnsignedLong(cleanValue.substring(2), 16);
            } else if (cleanValue.startsWith("0b") || cleanValue.startsWith("0B")) {
                magnitude = Long.parseUnsignedLong(cleanValue.substring(2), 2);
            } else {
                // Unprefixed text is tried as hex first, so "10" is 16. Decimal is tried only if
                // hex parsing fails, for example on overflow past 16 hex digits.
                try {
                    magnitude = Long.parseUnsignedLong(cleanValue, 16);
                } catch (NumberFormatException e) {
                    magnitude = Long.parseLong(cleanValue, 10);
                }
            }
            // Negation wraps in two's complement: "-1" gives all 64 bits set, so every field reads
            // as all ones.
            return negative ? -magnitude : magnitude;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
