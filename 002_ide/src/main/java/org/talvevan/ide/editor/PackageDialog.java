/*
 * Shows a dialog with one labelled text field per map entry and edits the caller's map in place.
 * The constructor keeps the map and its size, and the size sets the window height.
 * createDialogArea builds one row per key in insertion order, and each field's modify listener
 * writes the typed text back to the map. okPressed refuses to close while the first field is
 * blank. get() opens the dialog and returns the same map on OK, or null otherwise.
 */
package org.talvevan.ide.editor;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talvevan.ide.util.Const;

public class PackageDialog extends Dialog {
    private LinkedHashMap<String, String> map;

    private int count;
    private String title;
    private String key0;
    private Text text0;

    public PackageDialog(Shell parentShell, String title, LinkedHashMap<String, String> map) {
        super(parentShell);
        this.map = map;
        count = map.size();
        this.title = title;
    }

    @Override
    protected Point getInitialSize() {
        // Height grows by 45 pixels per entry, e.g. three entries give 600 by 255.
        return new Point(600, 120+45*count);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText(title);
        Composite container = (Composite) super.createDialogArea(parent);
        // Seven equal columns, with the label spanning two and the field five, so each entry fills
        // exactly one row.
        GridLayout gl_container = new GridLayout(7, true);
        gl_container.marginRight = 30;
        gl_container.marginLeft = 30;
        gl_container.marginBottom = 20;
        gl_container.marginTop = 20;
        gl_container.horizontalSpacing = 10;
        gl_container.verticalSpacing = 10;
        container.setLayout(gl_container);
        

        Set<String> set = map.keySet();
        Iterator<String> it = set.iterator();

        int i = 0;
        while (it.hasNext()) {
            final String key = it.next();
            final String value = map.get(key);

            Label lbName = new Label(container, SWT.NONE);
            GridData lbNameLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
            lbName.setLayoutData(lbNameLayoutData);
            lbName.setSize(lbName.getSize().x, 35);
            // An empty or null key leaves the label blank, and an empty or null value leaves the
            // field empty.
            if(StringUtils.isNotEmpty(key)) {
                lbName.setText(key + ":");
            }

            final Text text = new Text(container, SWT.BORDER);
            GridData textNameLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false, 5, 1);
            text.setLayoutData(textNameLayoutData);
            text.setSize(text.getSize().x, 35);
            if(StringUtils.isNotEmpty(value)) {
                text.setText(value);
            }
            text.addModifyListener(new ModifyListener(){
    
                @Override
                public void modifyText(ModifyEvent e) {
                    // Putting an existing key keeps its place in the LinkedHashMap, so edits never
                    // reorder entries.
                    map.put(key, text.getText());
                }
                
            });
            // Only the first entry is remembered, because okPressed validates that field alone.
            if (i == 0) {
                key0 = key;
                text0 = text;
            }
            i++;
        }

        return container;
    }
    
    @Override
    protected void okPressed() {
        // Text made only of whitespace counts as blank too, and the dialog stays open after the
        // message.
        if(StringUtils.isBlank(text0.getText())){
            MessageBox dialog = new MessageBox(text0.getShell(), SWT.NONE);
            dialog.setText(Const.resource.getString("Tips"));
            dialog.setMessage("Please enter " + key0 + "!");
            dialog.open();
        } else {
            super.okPressed();
        }
    }

    public LinkedHashMap<String, String> get() {
        // The edits are written to the map while typing, so after a cancel the map still holds
        // them even though null is returned.
        if (super.open() == Dialog.OK) {
            return map;
        } else {
            return null;
        }
    }
}
