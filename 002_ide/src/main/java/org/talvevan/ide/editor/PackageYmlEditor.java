/*
 * Provides a two-page form editor for a package YAML file: a structured page (PackageYmlPage2) and
 * a raw source page (PackageYmlPage3), each of which registers itself on the editor through a
 * setter. addPages records the absolute file path that doSave writes and the source page reads.
 * Saving depends on the active page. From the source page, its text is written as it stands and
 * the structured page is refreshed. Otherwise the structured model becomes YAML base fields in
 * fixed order, followed by optional raw sections. One dirty flag, set by the pages through
 * setDirty and cleared by saving, drives the editor's dirty mark.
 */
package org.talvevan.ide.editor;

import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.part.FileEditorInput;
import org.talvevan.ide.pack.source.repository.PackageYmlInfo;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("restriction")
public class PackageYmlEditor extends FormEditor {
    private boolean dirty = false;
    private IEditorSite site;
    private String path;
    private FileEditorInput ldFile;
    private PackageYmlPage2 packageYmlPage2;
    private PackageYmlPage3 packageYmlPage3;

    public FileEditorInput getLdFile() {
        return ldFile;
    }

    public PackageYmlPage2 getPackageYmlPage2() {
        return packageYmlPage2;
    }

    public void setPackageYmlPage2(PackageYmlPage2 page) {
        this.packageYmlPage2 = page;
    }


    public PackageYmlPage3 getPackageYmlPage3() {
        return packageYmlPage3;
    }

    public void setPackageYmlPage3(PackageYmlPage3 page) {
        this.packageYmlPage3 = page;
    }
    
    public String getPath() {
        return path;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site,input);
        this.site = site;
    }

    @Override
    protected void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    protected void setTitleImage(Image titleImage) {
        super.setTitleImage(titleImage);
    }

    @Override
    protected void addPages() {
        // The cast requires the editor to be opened on a workspace file input.
        ldFile = (FileEditorInput) getEditorInput();
        IPath path = ldFile.getPath();
        this.path = path.makeAbsolute().toOSString();
        setTitle(ldFile.getName());
        try {
            // Page order matters: doSave treats index 1 as the source page and everything else as
            // the structured page.
            addPage(0, new PackageYmlPage2(this));
            addPage(1, new PackageYmlPage3(this));
        } catch (PartInitException e) {
            Logging.sys(e);
        }
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // Each branch opens the FileWriter, which truncates the file, only once it has the text to
        // write.
        if (getCurrentPage() == 1) {
            try {
                try (FileWriter fileWriter = new FileWriter(this.path)) {
                    fileWriter.write(packageYmlPage3.getEndStr());
                }
                // The structured page is refreshed so that it re-reads the text just written from
                // the source page.
                packageYmlPage2.refresh();
                dirty = false;
                firePropertyChange(IEditorPart.PROP_DIRTY);
            } catch (IOException e) {
                Logging.sys(e);
            }
            return;
        }
        PackageYmlDto dto = packageYmlPage2.getNewPackageYml();
        PackageYmlInfo newDto = dto.getInfo();
        if(newDto == null) return;
        Map newDtoMap = EditorUtils.objectToMap(newDto);
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        // Fixed key order for the base section; a key missing from the model is written as an
        // empty string, which the replace calls below reduce to a bare "key:".
        String[] sa = new String[] { "name", "owner", "version", "description", "type", "category", "keywords", "license", "contributors",
                "homepage", "packinfo", "dependencies" };
        for (int i = 0; i < sa.length; i++) {
            if (newDtoMap.containsKey(sa[i])) {
                map.put(sa[i], newDtoMap.get(sa[i]));
            } else {
                map.put(sa[i], "");
            }
        }

        try {
            // Empty lists, maps and strings are stripped anywhere in the dump, e.g. "license: ''"
            // becomes "license:".
            String ymlStr = "## Package Base Information" + Const.LINE_FEED + new Yaml().dumpAsMap(map).replace(": []", ":")
            		.replace(": {}", ":").replace(": ''", ":");
            // Each raw section is added only when not blank, under a heading and a top-level key.
            // "\r\n" is turned into "\n" first so that converting every "\n" to LINE_FEED never
            // doubles a line break, e.g. "a\r\nb" becomes "a" + LINE_FEED + "b".
            if (StringUtils.isNotBlank(dto.getConfStr())) {
                ymlStr += Const.LINE_FEED + "## Package Configurations" + Const.LINE_FEED + "configuration:" + Const.LINE_FEED
                        + dto.getConfStr().replace("\r\n", "\n").replace("\n", Const.LINE_FEED);
            }
            if (StringUtils.isNotBlank(dto.getCodeStr())) {
                ymlStr += Const.LINE_FEED + "## Source Code Management" + Const.LINE_FEED + "codemanage:" + Const.LINE_FEED
                        + dto.getCodeStr().replace("\r\n", "\n").replace("\n", Const.LINE_FEED);
            }
            if (StringUtils.isNotBlank(dto.getSetStr())) {
                ymlStr += Const.LINE_FEED + "## Set Configuration for other packages" + Const.LINE_FEED + "setconfig:" + Const.LINE_FEED
                        + dto.getSetStr().replace("\r\n", "\n").replace("\n", Const.LINE_FEED);
            }
            if (StringUtils.isNotBlank(dto.getDebugStr())) {
                ymlStr += Const.LINE_FEED + "## Debug Configuration for this board" + Const.LINE_FEED + "debugconfig:" + Const.LINE_FEED
                        + dto.getDebugStr().replace("\r\n", "\n").replace("\n", Const.LINE_FEED);
            }
            if (StringUtils.isNotBlank(dto.getBuildStr())) {
                ymlStr += Const.LINE_FEED + "## Build Configuration" + Const.LINE_FEED + "buildconfig:" + Const.LINE_FEED
                        + dto.getBuildStr().replace("\r\n", "\n").replace("\n", Const.LINE_FEED);
            }

            try (FileWriter fileWriter = new FileWriter(this.path)) {
                fileWriter.write(ymlStr);
            }
            dirty = false;
            firePropertyChange(IEditorPart.PROP_DIRTY);
        } catch (Exception e) {
            Logging.sys(e);
        }
    }

    @Override
    public void doSaveAs() {
        Logging.logInfo("[LOG] 111", "");
    }

    @Override
    public boolean isSaveAsAllowed() {
        // Save As is refused, so doSaveAs only logs.
        return false;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    /*
     * @param type 0 clears the dirty flag;
     * 1 sets it;
     * 2 sets it when the page 2 model differs from the loaded one.
     */
    public void setDirty(int type) {
        if (type == 0) {
            dirty = false;
            firePropertyChange(IEditorPart.PROP_DIRTY);
        } else if (type == 1) {
            dirty = true;
            firePropertyChange(IEditorPart.PROP_DIRTY);
        } else if (type ==2) {
            // Equal models clear the flag, so undoing an edit on the structured page removes the
            // dirty mark.
            dirty = !ProjectUtils.equalsPackageYml(packageYmlPage2.getNewPackageYml(), packageYmlPage2.getOldPackageYml());
            firePropertyChange(IEditorPart.PROP_DIRTY);
        }
    }
}
