/*
 * Handles the decode-register command by turning the user's current selection into text and
 * passing it to the RISC-V Reference view's batch import. execute collects the text first and only
 * then opens the view, because showing the view activates it and moves the active part and focus
 * away from the selection. collectSelectedText tries four sources in turn: the focused SWT tree, a
 * tree reached through the part, the part's structured selection read by reflection, and any
 * StyledText, Table or viewer selection. The first non-blank result wins. Rows with a name and a
 * value become "name = value" lines through formatAssignmentLine, and no state is kept between
 * calls.
 */
package org.talvevan.ide.tools.riscv.reference;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for decoding register value command. Collects the selected registers
 * and adds them to the batch import of the RISC-V Reference view.
 */
public class DecodeRegisterValueHandler extends AbstractHandler {

    /**
     * Always returns null, as command handlers may, whether text was sent, a dialog was shown or
     * the active part was missing; getActiveWorkbenchWindowChecked throws ExecutionException when
     * there is no active window.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        IWorkbenchPart part = window.getActivePage().getActivePart();
        if (part == null) {
            return null;
        }
        // The selection must be read here, before getRiscvReferenceView calls showView, since that
        // call activates the reference view and the focused control and active part would then no
        // longer be the ones the user selected in.
        String selectedText = collectSelectedText(part);

        // A selection of only whitespace counts as empty, so the user gets the information dialog
        // rather than an empty batch entry.
        if (selectedText == null || selectedText.trim().isEmpty()) {
            MessageDialog.openInformation(
                Display.getDefault().getActiveShell(),
                "RISC-V Decode Register",
                "Please select one or more registers to decode.");
            return null;
        }

        // This opens the view if it is closed, and activates it if it is already open.
        RiscvReferenceView view = getRiscvReferenceView();
        if (view == null) {
            MessageDialog.openError(getShell(),
                "RISC-V Decode Register",
                "Cannot open RISC-V Reference view.");
            return null;
        }
        view.addToBatchImport(selectedText);
        return null;
    }
    
    /**
     * Returns the first non-blank text from four strategies tried in a fixed order, or null. Each
     * stage is wrapped in its own try so that any runtime failure, such as a part with no
     * selection provider, only skips to the next stage and never reaches execute.
     */
    private String collectSelectedText(IWorkbenchPart part) {
        try {
            String treeText = collectFromFocusedTree();
            if (treeText != null && !treeText.trim().isEmpty()) {
                return treeText;
            }
        } catch (Exception e2) {
        }
        
        try {
            String treeText = collectFromTreeWidget(part);
            if (treeText != null && !treeText.trim().isEmpty()) {
                return treeText;
            }
        } catch (Exception e) {
        }

        try {
            // getSelectionProvider may return null for some parts; the NullPointerException that
            // follows is caught below and the widget fallback is tried.
            ISelection selection = part.getSite().getSelectionProvider().getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                StringBuilder sb = new StringBuilder();
                // Each selected element is turned into one line; elements that yield nothing are
                // dropped, so a selection of three registers where one cannot be read gives two
                // lines.
                for (Object element : structuredSelection.toList()) {
                    String registerInfo = extractRegisterInfoFromElement(element);
                    if (registerInfo != null && !registerInfo.isEmpty()) {
                        sb.append(registerInfo).append("\n");
                    }
                }
                if (sb.length() > 0) {
                    return sb.toString().trim();
                }
            }
        } catch (Exception e1) {
        }
        
        try {
            String text = getSelectedTextFromWidget(part);
            // This is the last stage, so a blank result becomes null and execute shows the "please
            // select" message.
            return (text != null && !text.trim().isEmpty()) ? text : null;
        } catch (Exception e2) {
            return null;
        }
    }
    
    /**
     * Try to collect selection from the currently focused tree, a tree that
     * contains the focused control, or the first tree in the active shell.
     */
    private String collectFromFocusedTree() {
        // Display.getCurrent is null off the UI thread, hence the fallback to the default display
        // so that a focus control can still be asked for.
        org.eclipse.swt.widgets.Display display = org.eclipse.swt.widgets.Display.getCurrent();
        if (display == null) {
            display = org.eclipse.swt.widgets.Display.getDefault();
        }
        org.eclipse.swt.widgets.Control focusControl = display.getFocusControl();
        if (focusControl == null) {
            return null;
        }
        
        if (focusControl instanceof org.eclipse.swt.widgets.Tree) {
            return extractTreeSelectionText((org.eclipse.swt.widgets.Tree) focusControl);
        }
        
        // The focus may sit on a child widget, such as an in-place cell editor, so the parent
        // chain is walked up to the nearest enclosing Tree.
        org.eclipse.swt.widgets.Control parent = focusControl.getParent();
        while (parent != null) {
            if (parent instanceof org.eclipse.swt.widgets.Tree) {
                return extractTreeSelectionText((org.eclipse.swt.widgets.Tree) parent);
            }
            parent = parent.getParent();
        }
        
        // Last resort, only when the focus sits on the active shell itself rather than on some
        // other control: the first Tree in the active shell in depth-first child order; if it has
        // no selection, extractTreeSelectionText gives null and the next strategy runs.
        Shell activeShell = display.getActiveShell();
        if (activeShell != null && focusControl == activeShell) {
            org.eclipse.swt.widgets.Tree tree = findTreeInComposite(activeShell);
            if (tree != null) {
                return extractTreeSelectionText(tree);
            }
        }
        
        return null;
    }
    
    /**
     * Depth-first, pre-order search in child order that returns the first Tree found, or null when
     * the composite holds none.
     */
    private org.eclipse.swt.widgets.Tree findTreeInComposite(org.eclipse.swt.widgets.Composite composite) {
        for (org.eclipse.swt.widgets.Control child : composite.getChildren()) {
            if (child instanceof org.eclipse.swt.widgets.Tree) {
                return (org.eclipse.swt.widgets.Tree) child;
            }
            if (child instanceof org.eclipse.swt.widgets.Composite) {
                org.eclipse.swt.widgets.Tree result = findTreeInComposite((org.eclipse.swt.widgets.Composite) child);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }
    
    /**
     * Extract text from tree selection (Registers view).
     */
    private String extractTreeSelectionText(org.eclipse.swt.widgets.Tree tree) {
        // Text is built from each selected row in selection order, and the layout depends on the
        // column count. With two or more columns, column 0 is the name and column 1 the value, and
        // a row is skipped if either is empty; for example a0 and 10 give "a0 = 0xa". With one
        // column the cell text is used as is, and with none the item text is used.
        org.eclipse.swt.widgets.TreeItem[] selection = tree.getSelection();
        if (selection.length == 0) {
            return null;
        }
        
        StringBuilder sb = new StringBuilder();
        int colCount = tree.getColumnCount();
        for (org.eclipse.swt.widgets.TreeItem item : selection) {
            if (colCount >= 2) {
                String name = item.getText(0);
                String value = item.getText(1);
                if (!name.isEmpty() && !value.isEmpty()) {
                    sb.append(formatAssignmentLine(name, value)).append("\n");
                }
            } else if (colCount == 1) {
                String text = item.getText(0);
                if (!text.isEmpty()) {
                    sb.append(text).append("\n");
                }
            } else {
                String text = item.getText();
                if (!text.isEmpty()) {
                    sb.append(text).append("\n");
                }
            }
        }
        // The trim drops the trailing newline, and a selection whose rows were all skipped gives
        // null, not "", so callers can fall through.
        return sb.length() > 0 ? sb.toString().trim() : null;
    }

    /**
     * Tags such as "<b>" are stripped from the value before it is classified. Hex stays as
     * written, so "<b>0x1F</b>" gives "a0 = 0x1F". Signed decimal becomes unsigned 64-bit hex:
     * "42" gives "a0 = 0x2a" and "-1" gives "a0 = 0xffffffffffffffff". Anything else keeps the
     * original trimmed value, tags included.
     */
    private String formatAssignmentLine(String name, String value) {
        String v = value.replaceAll("<[^>]+>", "").trim();
        if (v.matches("(?i)0x[0-9a-f]+")) {
            return name + " = " + v;
        }
        if (v.matches("[+-]?\\d+")) {
            try {
                // A run of digits too long for a long, such as twenty nines, matches the pattern
                // but throws here, so it falls through and the raw value is kept.
                long n = Long.parseLong(v);
                return name + " = 0x" + Long.toHexString(n);
            } catch (NumberFormatException e) {
                // fall through
            }
        }
        return name + " = " + value.trim();
    }
    
    /**
     * Collect selection from Registers view (tree) using adapter/reflection.
     */
    private String collectFromTreeWidget(IWorkbenchPart part) {
        try {
            org.eclipse.swt.widgets.Control control = null;
            
            try {
                org.eclipse.swt.widgets.Control c = part.getAdapter(
                    org.eclipse.swt.widgets.Control.class);
                if (c != null) {
                    control = c;
                }
            } catch (Exception e) {
            }
            
            if (control == null) {
                Class<?> clazz = part.getClass();
                // The field scan stops at the first class in the hierarchy where any listed name
                // yields a control, so fields in subclasses take precedence over those in
                // superclasses.
                while (clazz != null && control == null) {
                    String[] controlFields = {"fControl", "control", "fTree", "tree", "fViewer", "viewer", "fTreeViewer"};
                    for (String fieldName : controlFields) {
                        try {
                            java.lang.reflect.Field field = clazz.getDeclaredField(fieldName);
                            field.setAccessible(true);
                            Object obj = field.get(part);
                            if (obj instanceof org.eclipse.swt.widgets.Control) {
                                control = (org.eclipse.swt.widgets.Control) obj;
                                break;
                            } else if (obj instanceof org.eclipse.jface.viewers.Viewer) {
                                control = ((org.eclipse.jface.viewers.Viewer) obj).getControl();
                                break;
                            }
                        } catch (NoSuchFieldException e) {
                            // Continue
                        } catch (Exception e) {
                            // Continue
                        }
                    }
                    if (control != null) break;
                    clazz = (Class<?>) clazz.getSuperclass();
                }
            }
            
            if (control == null) {
                return null;
            }
            
            String result = findTreeSelectionText(control);
            if (result != null && !result.isEmpty()) {
                return result;
            }
            
            return null;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Because an SWT Tree is also a Composite, a tree with no selection still has its children
     * searched; otherwise the search is depth-first and the first non-empty selection wins.
     */
    private String findTreeSelectionText(org.eclipse.swt.widgets.Control control) {
        if (control instanceof org.eclipse.swt.widgets.Tree) {
            org.eclipse.swt.widgets.Tree tree = (org.eclipse.swt.widgets.Tree) control;
            String text = extractTreeSelectionText(tree);
            if (text != null && !text.isEmpty()) {
                return text;
            }
        }
        
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            org.eclipse.swt.widgets.Composite composite = (org.eclipse.swt.widgets.Composite) control;
            for (org.eclipse.swt.widgets.Control child : composite.getChildren()) {
                String text = findTreeSelectionText(child);
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        
        return null;
    }

    /**
     * Builds one line for one element of a structured selection. Elements whose class name marks
     * them as register view-model contexts go to extractFromRegisterVMC. All others are probed
     * through public no-argument methods for a name and a value, then through declared value
     * fields. An element with no usable name gives null even if a value was found.
     */
    private String extractRegisterInfoFromElement(Object element) {
        if (element == null) {
            return null;
        }

        String className = element.getClass().getName();
        
        // Ưu tiên cao nhất: extract từ RegisterVMNode$RegisterVMC hoặc RegisterVMC - đây là tree node trong Registers view
        // RegisterVMC giữ reference đến RegisterVMNode parent (this$0), để lấy name và value
        if (className.contains("RegisterVMNode$RegisterVMC") || className.contains("RegisterVMC")) {
            return extractFromRegisterVMC(element);
        }
        
        String name = null;
        String value = null;

        String[] nameMethods = {"getName", "getDisplayName"};
        for (String methodName : nameMethods) {
            try {
                java.lang.reflect.Method method = element.getClass().getMethod(methodName);
                Object result = method.invoke(element);
                if (result instanceof String) {
                    String str = (String) result;
                    // Names that contain "gdb[" are passed over, so getDisplayName is tried
                    // instead.
                    if (!str.isEmpty() && !str.contains("gdb[")) {
                        name = str;
                        break;
                    }
                }
            } catch (Exception e) {
                // Try next method
            }
        }
        
        String[] valueMethods = {"getValue", "getCurrentValue", "getHexValue"};
        for (String methodName : valueMethods) {
            try {
                java.lang.reflect.Method method = element.getClass().getMethod(methodName);
                Object result = method.invoke(element);
                if (result != null) {
                    String str = extractStringFromValue(result);
                    if (str != null && !str.isEmpty()) {
                        value = str;
                        break;
                    }
                }
            } catch (Exception e) {
                // Try next method
            }
        }
        
        // Both found: the value is normalized to hex where it parses, as formatAssignmentLine
        // describes.
        if (name != null && value != null) {
            return formatAssignmentLine(name, value);
        }
        
        if (name != null) {
            // getDeclaredField only sees fields declared on the element's own runtime class, not
            // inherited ones, and the first listed field with a non-empty string value wins.
            String[] valueFields = {"fValue", "value", "fCurrentValue", "currentValue"};
            for (String fieldName : valueFields) {
                try {
                    java.lang.reflect.Field field = element.getClass().getDeclaredField(fieldName);
                    field.setAccessible(true);
                    Object result = field.get(element);
                    if (result != null) {
                        String str = extractStringFromValue(result);
                        if (str != null && !str.isEmpty()) {
                            return formatAssignmentLine(name, str);
                        }
                    }
                } catch (Exception e) {
                    // Try next field
                }
            }
        }
        
        return null;
    }
    
    /**
     * Uses getValueString when the object has a public one that returns a non-empty string, and
     * otherwise falls back to toString. A toString of exactly "null" is treated as no value, so a
     * stringified null never becomes a register value.
     */
    private String extractStringFromValue(Object valueObj) {
        if (valueObj == null) {
            return null;
        }
        
        try {
            java.lang.reflect.Method method = valueObj.getClass().getMethod("getValueString");
            Object result = method.invoke(valueObj);
            if (result instanceof String) {
                String str = (String) result;
                if (!str.isEmpty()) {
                    return str;
                }
            }
        } catch (Exception e) {
            // Continue
        }
        
        String str = valueObj.toString();
        if (str != null && !str.isEmpty() && !str.equals("null")) {
            return str;
        }
        
        return null;
    }
    
    /**
     * Extract assignment text (Name = Value) from RegisterVMNode$RegisterVMC.
     * Uses parent RegisterVMNode for sibling fields when needed.
     */
    private String extractFromRegisterVMC(Object element) {
        try {
            String name = null;
            String value = null;
            
            try {
                java.lang.reflect.Method getNameMethod = element.getClass().getMethod("getName");
                Object result = getNameMethod.invoke(element);
                if (result instanceof String && !((String) result).isEmpty()) {
                    name = (String) result;
                }
            } catch (Exception e) {
                // Continue
            }
            
            try {
                java.lang.reflect.Method getValueMethod = element.getClass().getMethod("getValue");
                Object result = getValueMethod.invoke(element);
                if (result != null) {
                    String str = extractStringFromValue(result);
                    if (str != null && !str.isEmpty()) {
                        value = str;
                    }
                }
            } catch (Exception e) {
                // Continue
            }
            
            // Prefer parent RegisterVMNode (this$0) when name or value is missing
            if (name == null || value == null) {
                Object parentNode = null;
                try {
                    // this$0 is the field through which a non-static inner class instance refers
                    // to its enclosing instance; when the element's class is not such an inner
                    // class the lookup throws and the parent stages are skipped.
                    java.lang.reflect.Field thisField = element.getClass().getDeclaredField("this$0");
                    thisField.setAccessible(true);
                    parentNode = thisField.get(element);
                } catch (Exception e) {
                    // this$0 might not exist
                }
                
                if (parentNode != null) {
                    if (name == null) {
                        try {
                            java.lang.reflect.Method method = parentNode.getClass().getMethod("getName");
                            Object result = method.invoke(parentNode);
                            if (result instanceof String && !((String) result).isEmpty()) {
                                name = (String) result;
                            }
                        } catch (Exception e) {
                            // Continue
                        }
                    }
                    if (value == null) {
                        try {
                            java.lang.reflect.Method method = parentNode.getClass().getMethod("getValue");
                            Object result = method.invoke(parentNode);
                            if (result != null) {
                                String str = extractStringFromValue(result);
                                if (str != null && !str.isEmpty()) {
                                    value = str;
                                }
                            }
                        } catch (Exception e) {
                            // Continue
                        }
                    }
                    if (name == null || value == null) {
                        // getDeclaredFields returns fields in no guaranteed order, so when several
                        // fields qualify, which one becomes the name or the value is not fixed.
                        for (java.lang.reflect.Field f : parentNode.getClass().getDeclaredFields()) {
                            f.setAccessible(true);
                            try {
                                Object val = f.get(parentNode);
                                if (val != null) {
                                    String str = extractStringFromValue(val);
                                    // Strings mentioning RegisterVMNode are rejected, so the
                                    // toString of a node or context object is not taken as a name
                                    // or value.
                                    if (str != null && !str.isEmpty() && !str.contains("RegisterVMNode")) {
                                        // The name test runs first, so a string that passes both
                                        // tests, such as "abc", becomes the name while the name is
                                        // still missing; a value is taken only from strings that
                                        // fail the name test or arrive after the name is set.
                                        if (name == null && looksLikeRegisterName(str)) {
                                            name = str;
                                        } else if (value == null && looksLikeRegisterValue(str)) {
                                            value = str;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Continue
                            }
                            if (name != null && value != null) {
                                break;
                            }
                        }
                    }
                }
            }
            
            if (name == null || value == null) {
                for (java.lang.reflect.Field f : element.getClass().getDeclaredFields()) {
                    f.setAccessible(true);
                    try {
                        Object val = f.get(element);
                        if (val != null) {
                            String str = extractStringFromValue(val);
                            if (str != null && !str.isEmpty() && !str.contains("RegisterVMNode")) {
                                if (name == null && looksLikeRegisterName(str)) {
                                    name = str;
                                } else if (value == null && looksLikeRegisterValue(str)) {
                                    value = str;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Continue
                    }
                    if (name != null && value != null) {
                        break;
                    }
                }
            }
            
            if (name != null && value != null) {
                return formatAssignmentLine(name, value);
            }
            // With no value found, the bare name is still returned so the register can be listed
            // in the batch.
            if (name != null) {
                return name;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Accepts identifier-like strings of at most 10 characters, such as "sp", "x10" or "mstatus".
     * Longer names such as "mhpmcounter3" (12 characters), and strings with spaces, dots or a
     * leading digit, are rejected.
     */
    private boolean looksLikeRegisterName(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        if (str.matches("[a-zA-Z_][a-zA-Z0-9_]*") && str.length() <= 10) {
            return true;
        }
        return false;
    }
    
    /**
     * Accepts hex digits with an optional 0x or 0X prefix, so "0x80000000", "deadbeef" and "42"
     * all pass, while "-1" and "1.5" fail.
     */
    private boolean looksLikeRegisterValue(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        if (str.matches("(?:0x|0X)?[0-9A-Fa-f]+") || str.matches("[0-9]+")) {
            return true;
        }
        return false;
    }

    /**
     * Fallback for parts that are not tree-based. It searches the adapter control as
     * findSelectedTextInControl does, then the listed fields on the part's own class only, without
     * walking superclasses. A StyledText field gives its selected text, and a Viewer field gives
     * the toString of each selected element, one per line.
     */
    private String getSelectedTextFromWidget(IWorkbenchPart part) {
        try {
            org.eclipse.swt.widgets.Control control = part.getAdapter(
                org.eclipse.swt.widgets.Control.class
            );
            if (control != null) {
                String text = findSelectedTextInControl(control);
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        } catch (Exception e) {
            // Adapter không có hoặc không trả về text → thử reflection
        }
        
        String[] fieldNames = {
            "styledText", "fTextWidget", "textWidget",
            "viewer", "fViewer", "sourceViewer", "fTreeViewer"
        };
        
        for (String fieldName : fieldNames) {
            try {
                java.lang.reflect.Field field = part.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                Object obj = field.get(part);
                
                if (obj instanceof org.eclipse.swt.custom.StyledText) {
                    String text = ((org.eclipse.swt.custom.StyledText) obj).getSelectionText();
                    if (text != null && !text.isEmpty()) {
                        return text;
                    }
                } else if (obj instanceof org.eclipse.jface.viewers.Viewer) {
                    org.eclipse.jface.viewers.ISelection selection = ((org.eclipse.jface.viewers.Viewer) obj).getSelection();
                    if (selection instanceof IStructuredSelection) {
                        StringBuilder sb = new StringBuilder();
                        for (Object element : ((IStructuredSelection) selection).toList()) {
                            if (element != null) {
                                sb.append(element.toString()).append("\n");
                            }
                        }
                        if (sb.length() > 0) {
                            return sb.toString().trim();
                        }
                    }
                }
            } catch (NoSuchFieldException e) {
                // Field cụ thể không tồn tại, tiếp tục field tiếp theo
            } catch (Exception e) {
                // Lỗi khác → tiếp tục
            }
        }
        
        return null;
    }

    /**
     * Depth-first search that returns the first selection found. It checks a StyledText's selected
     * text, a Table's selected rows and a Tree's selected rows, then recurses into children.
     */
    private String findSelectedTextInControl(org.eclipse.swt.widgets.Control control) {
        if (control instanceof org.eclipse.swt.custom.StyledText) {
            org.eclipse.swt.custom.StyledText styledText = (org.eclipse.swt.custom.StyledText) control;
            String text = styledText.getSelectionText();
            if (text != null && !text.isEmpty()) {
                return text;
            }
        }
        
        if (control instanceof org.eclipse.swt.widgets.Table) {
            org.eclipse.swt.widgets.Table table = (org.eclipse.swt.widgets.Table) control;
            org.eclipse.swt.widgets.TableItem[] items = table.getSelection();
            if (items.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (org.eclipse.swt.widgets.TableItem item : items) {
                    // Table rows are handled differently from tree rows: a row with a name but no
                    // value column or an empty value still adds its bare name, where
                    // extractTreeSelectionText would skip it.
                    String name = table.getColumnCount() > 0 ? item.getText(0) : item.getText();
                    String value = table.getColumnCount() > 1 ? item.getText(1) : "";
                    if (!name.isEmpty() && !value.isEmpty()) {
                        sb.append(formatAssignmentLine(name, value)).append("\n");
                    } else if (!name.isEmpty()) {
                        sb.append(name).append("\n");
                    }
                }
                if (sb.length() > 0) {
                    return sb.toString().trim();
                }
            }
        }
        
        if (control instanceof org.eclipse.swt.widgets.Tree) {
            org.eclipse.swt.widgets.Tree tree = (org.eclipse.swt.widgets.Tree) control;
            String text = extractTreeSelectionText(tree);
            if (text != null && !text.isEmpty()) {
                return text;
            }
        }
        
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            org.eclipse.swt.widgets.Composite composite = (org.eclipse.swt.widgets.Composite) control;
            for (org.eclipse.swt.widgets.Control child : composite.getChildren()) {
                String text = findSelectedTextInControl(child);
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        
        return null;
    }

    /**
     * Get the RISC-V Reference view, opening it if necessary.
     */
    private RiscvReferenceView getRiscvReferenceView() {
        try {
            // Any failure, including no active window or page, or a view that cannot be created,
            // ends in the catch below and gives null, which execute reports in an error dialog.
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            org.eclipse.ui.IViewPart viewPart = page.showView(
                "org.talvevan.ide.tools.riscv.reference.view");
            if (viewPart instanceof RiscvReferenceView) {
                return (RiscvReferenceView) viewPart;
            }
        } catch (Exception e) {
            // View not available
        }
        return null;
    }

    /**
     * May return null when no shell of this display is active.
     */
    private Shell getShell() {
        return Display.getDefault().getActiveShell();
    }
}
