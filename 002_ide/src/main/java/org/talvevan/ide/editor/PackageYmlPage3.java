/*
 * Provides the raw "Source" page of the package YAML editor, which shows the file's text and
 * tracks edits against what was loaded. The constructor registers the page on the editor, and
 * createFormContent prepares a fill-layout body and calls refresh. refresh replaces the text
 * widget with a new one loaded from the editor's path. endStr holds the current text that the
 * editor writes on save, and intStr holds the loaded text. Each change compares them to set or
 * clear the editor's dirty flag, and the recorded modification time lets the page reload after the
 * file changes, such as after a save from the structured page.
 */
package org.talvevan.ide.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;

@SuppressWarnings("restriction")
public class PackageYmlPage3 extends FormPage {
    private FormToolkit toolkit;
    private ScrolledForm form;
    private Composite parent;
    private PackageYmlEditor ymlEditor;
    private Text text;
    private String intStr;
    private String endStr;
    private Long time;

    public String getEndStr() {
        return endStr;
    }

    public PackageYmlPage3(PackageYmlEditor editor) {
        super(editor, Const.resource.getString("PackageYmlEditor_Id") + "3", "Source");
        this.ymlEditor = editor;
        ymlEditor.setPackageYmlPage3(this);
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) {
        super.init(site, input);
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {
        this.toolkit = managedForm.getToolkit();
        this.form = managedForm.getForm();
        toolkit.decorateFormHeading(form.getForm());
        this.parent = form.getBody();
        this.parent.setLayout(new FillLayout());
        refresh();
    }
    
    @Override
    protected void setInput(IEditorInput input) {
        super.setInput(input);
    }

    /*
     * Recreates the text area and reloads it from the source file.
     */
    public void refresh() {
        // The old widget is disposed so only one text area fills the body, and its listeners go
        // with it.
        if(text != null){
            text.dispose();
        }
        text = new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setLayoutData(null);

        if(text == null) return;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            // The time is taken before reading, so it matches the content loaded into the widget.
            time = new File(ymlEditor.getPath()).lastModified();
            fileReader = new FileReader(ymlEditor.getPath());
            bufferedReader = new BufferedReader(fileReader);
            String t;
            String tmp = "";
            while ((t = bufferedReader.readLine()) != null) {
                t = t.replace("\r\n", "\n").replace("\n", Const.LINE_FEED);
                // Every line gets LINE_FEED appended, so the text always ends with a line break,
                // e.g. "a\nb" loads as "a" + LINE_FEED + "b" + LINE_FEED.
                tmp += t + Const.LINE_FEED;
            }
            bufferedReader.close();
            fileReader.close();

            // Both strings start equal, so a freshly loaded page compares as unchanged.
            intStr = tmp;
            endStr = tmp;
            // The text is set before the modify listener is attached, so loading does not mark the
            // editor dirty.
            text.setText(tmp);
            text.addModifyListener(new ModifyListener(){

                @Override
                public void modifyText(ModifyEvent e) {
                    endStr = text.getText();
                    if (intStr.equals(endStr)) {
                        ymlEditor.setDirty(0);
                    } else {
                        ymlEditor.setDirty(1);
                    }
                }
            });
            text.addFocusListener(new FocusListener(){
    
                @Override
                public void focusGained(FocusEvent e) {
                    // reload when the file changed on disk since it was read
                    if(new File(ymlEditor.getPath()).lastModified() == time){
                        return;
                    }else{
                        // Reloading replaces the widget and resets intStr and endStr from disk, so
                        // unsaved text in this page is replaced by the file's content.
                        ymlEditor.getPackageYmlPage3().refresh();
                    }
                }
    
                @Override
                public void focusLost(FocusEvent e) {
                }
                
            });
        } catch (Exception e) {
            Logging.sys(e);
        }

        // The body is laid out again so the newly created widget gets sized to fill it.
        parent.layout();
    }
}
