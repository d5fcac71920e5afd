/*
 * Keeps the live watch settings of one Eclipse project in a project-scoped preference store named
 * by the plugin id, and reads and writes each setting as a string. Each getter falls back when the
 * stored string is empty: "Telnet" for the data source, "5" for the two speeds, and null for the
 * two paths. Setters change only the store held in memory. Nothing reaches the project's
 * preference file until save() is called. The store lives in a static field, so every instance
 * reads and writes the store made by the most recent constructor call.
 */
package org.talvevan.ide.tools.liveexpressions.dialog;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.talvevan.ide.tools.logging.Logging;

public class LiveWatchPreferenceStore extends PreferencePage implements IWorkbenchPropertyPage{

    static IProject tProject;
    static File fTracefile;
    /**
     * Static and shared by all instances; each constructor call replaces it with a store for the
     * project it was given.
     */
    static ScopedPreferenceStore tScopedStore;
    public LiveWatchPreferenceStore(IProject project) {
        tScopedStore =  new ScopedPreferenceStore(new ProjectScope(project) , LiveWatchSettingConstants.PLUGIN_ID); 
    }

    public ScopedPreferenceStore getTScopedStore() {
    return tScopedStore; 
    }
    
    /**
     * An absent key reads back as the empty string, so the length test also covers "never set".
     * For example, with nothing stored this returns "Telnet", and after
     * setDataSourcePreferenceStore("GDB") it returns "GDB".
     */
    public String getDataSourcePreferenceStore() {
        String dataSource = "Telnet";
        if (tScopedStore.getString(LiveWatchSettingConstants.DATA_SOURCE).length() > 0) {
            dataSource = tScopedStore.getString(LiveWatchSettingConstants.DATA_SOURCE);
        }
        return dataSource;
    }

    public void setDataSourcePreferenceStore(String storeString) {
        tScopedStore.setValue(LiveWatchSettingConstants.DATA_SOURCE, storeString);
    }

    /**
     * Returns null rather than an empty string when no path is stored, so callers must handle
     * null; the settings dialog replaces it with the project's Debug folder.
     */
    public String getSaveVariableDatePathPreferenceStore() {
        String defaultSaveDatePath = null;
        if (tScopedStore.getString(LiveWatchSettingConstants.SAVE_VARIBLE_DATA_PATH).length() > 0) {
            defaultSaveDatePath = tScopedStore.getString(LiveWatchSettingConstants.SAVE_VARIBLE_DATA_PATH);
        }
        return defaultSaveDatePath;
    }
    
    public void setSaveVariableDatePathPreferenceStore(String storeString) {
        tScopedStore.setValue(LiveWatchSettingConstants.SAVE_VARIBLE_DATA_PATH, storeString);
    }

    /**
     * The speed is kept as a decimal string, and callers parse it themselves; the fallback "5"
     * also applies when an empty string was stored.
     */
    public String getSaveVariableDateSpeedPreferenceStore() {
        String defaultSaveDateSpeed = "5";
        if (tScopedStore.getString(LiveWatchSettingConstants.SAVE_VARIBLE_DATA_SPEED).length() > 0) {
            defaultSaveDateSpeed = tScopedStore.getString(LiveWatchSettingConstants.SAVE_VARIBLE_DATA_SPEED);
        }
        return defaultSaveDateSpeed;
    }
    
    public void setSaveVariableDateSpeedPreferenceStore(String storeString) {
        tScopedStore.setValue(LiveWatchSettingConstants.SAVE_VARIBLE_DATA_SPEED, storeString);
    }

    public String getSavePeripheralDatePathPreferenceStore() {
        String defaultSaveDatePath = null;
        if (tScopedStore.getString(LiveWatchSettingConstants.SAVE_PERIPHERAL_DATA_PATH).length() > 0) {
            defaultSaveDatePath = tScopedStore.getString(LiveWatchSettingConstants.SAVE_PERIPHERAL_DATA_PATH);
        }
        return defaultSaveDatePath;
    }
    
    public void setSavePeripheralDatePathPreferenceStore(String storeString) {
        tScopedStore.setValue(LiveWatchSettingConstants.SAVE_PERIPHERAL_DATA_PATH, storeString);
    }

    public String getSavePeripheralDateSpeedPreferenceStore() {
        String defaultSaveDateSpeed = "5";
        if (tScopedStore.getString(LiveWatchSettingConstants.SAVE_PERIPHERAL_DATA_SPEED).length() > 0) {
            defaultSaveDateSpeed = tScopedStore.getString(LiveWatchSettingConstants.SAVE_PERIPHERAL_DATA_SPEED);
        }
        return defaultSaveDateSpeed;
    }
    
    public void setSavePeripheralDateSpeedPreferenceStore(String storeString) {
        tScopedStore.setValue(LiveWatchSettingConstants.SAVE_PERIPHERAL_DATA_SPEED, storeString);
    }
    

    /**
     * Writes pending setter changes to the project preferences. An IOException is only logged, so
     * the caller cannot tell whether the write succeeded.
     */
    public void save() {
        try {
            tScopedStore.save();
        } catch (IOException e) {
            Logging.logError("Exception occurred", e, "");
        }
    }
    
    @Override
    public IAdaptable getElement() {
        return null;
    }

    @Override
    public void setElement(IAdaptable element) {
    }

    @Override
    protected Control createContents(Composite parent) {
        return null;
    }

}
