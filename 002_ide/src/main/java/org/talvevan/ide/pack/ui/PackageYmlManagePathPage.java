/*
 * Preference page for the global and user package paths, keeping them in a shared preference store
 * and mirroring them to the properties file at Const.USERORGLOBAL_BATH. createFieldEditors seeds
 * the store from that file through getPath, so the directory editors show the saved values.
 * performOk takes the edited values and fills blanks with defaults. It then pushes the paths into
 * Const, reinitializes packages, rewrites the file and refreshes path variables, in that order.
 */
package org.talvevan.ide.pack.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.talvevan.ide.handlers.VariablesHandler;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.PackageUtils;

/**
 * Preference page for the global and user component package paths.
 * <p>
 * The paths are kept in the preference store so that the page shows the last
 * settings, and on OK they are also written to a properties file as a backup.
 */
public class PackageYmlManagePathPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /**
     * Static, so every page instance shares one store, scoped by the page ID read from
     * Const.resource.
     */
    private static IPreferenceStore preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE,
            Const.resource.getString("Package_Yml_Manage_Path_Page_ID"));

    public PackageYmlManagePathPage() {
        super(FieldEditorPreferencePage.GRID);

        setPreferenceStore(preferenceStore);

        setDescription("Configure the installation path of user NPK component package, including global path and user path. \n"
                + "All component packages under the global path can be used by all computer users, "
                + "while component packages under the user path can only be used by specific computer users.");
    }

    /**
     * Create the field editors.
     */
    @Override
    protected void createFieldEditors() {
        Composite com = getFieldEditorParent();

        // The keys "Global path" and "User path" are shared by the field editors, the store and
        // the properties file, so all three must stay identical.
        FieldEditor globalPath = new DirectoryFieldEditor("Global path", "Global path:", com);
        addField(globalPath);
        FieldEditor userPath = new DirectoryFieldEditor("User path", "User path:", com);
        addField(userPath);

        // The default global directory is "Packages" appended to the install location path; mkdir
        // creates only this last directory level.
        File file = new File(Platform.getInstallLocation().getURL().getPath().toString() + "Packages");
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();
        }
        // The value is set as well as the default, so the editors show what the properties file
        // holds rather than the last stored preference.
        preferenceStore.setDefault("Global path", file.getPath());
        // Store the saved paths so the page shows the latest settings
        preferenceStore.setValue("Global path", StringUtils.defaultString(getPath("Global path"), file.getPath()));

        preferenceStore.setDefault("User path", System.getProperty("user.home"));
        preferenceStore.setValue("User path",
                StringUtils.defaultString(getPath("User path"), System.getProperty("user.home")));
    }

    @Override
    public void init(IWorkbench workbench) {

    }

    /**
     * Reads the properties file on every call and returns the saved value for "Global path" or
     * "User path", or that key's default when the value is blank or the file is absent; any other
     * key, or an exception while reading, gives null.
     */
    public static String getPath(String path) {
        try {
            // Both paths are kept in one properties file
            File file = new File(Const.USERORGLOBAL_BATH);
            // Default global path under the install location
            File f = new File(Platform.getInstallLocation().getURL().getPath().toString() + "Packages");
            if (file.exists()) {
                Properties properties = new Properties();
                // read path properties
                try (InputStream in = new FileInputStream(file)) {
                    properties.load(in);
                }
                if (path.equals("Global path")) {

                    return (StringUtils.isNotBlank(properties.getProperty("Global path")) ?
                            properties.getProperty("Global path") :
                            f.getPath());

                } else if (path.equals("User path")) {

                    return (StringUtils.isNotBlank(properties.getProperty("User path")) ?
                            properties.getProperty("User path") :
                            System.getProperty("user.home"));

                }

            } else {
                if (path.equals("Global path")) {
                    return f.getPath();
                } else if (path.equals("User path")) {
                    return System.getProperty("user.home");
                }
            }
        } catch (Exception e) {
            Logging.logError("Exception occurred", e, "");
        }
        return null;
    }

    @Override
    public boolean performOk() {

        // super.performOk first stores the editor values into the store, so the blank checks below
        // see what the user entered.
        Boolean bo = super.performOk();

        /*
         * get path and if path is empty set default
         */
        if (StringUtils.isBlank(getPreferenceStore().getString("Global path"))) {
            // If both paths are blank, the second message replaces this one.
            setMessage("Automatically switch to the default value when Global path is empty.");

            File file = new File(Platform.getInstallLocation().getURL().getPath().toString() + "Packages");
            if (!file.exists() || !file.isDirectory()) {
                file.mkdir();
            }
            preferenceStore.setValue("Global path", file.getPath());
        }

        if (StringUtils.isBlank(getPreferenceStore().getString("User path"))) {
            setMessage("Automatically switch to the default value when User path is empty.");
            preferenceStore.setValue("User path", System.getProperty("user.home"));
        }

        String global = getPreferenceStore().getString("Global path");
        String user = getPreferenceStore().getString("User path");

        // The Const paths are set before initPackage, so package initialization works with the new
        // locations.
        Const.setGlobalPath(global);
        Const.setUserPath(user);

        // Initialize packages for the new paths
        PackageUtils.initPackage();

        /*
         * Record the global path and user path
         */

        try {
            Properties properties = new Properties();
            // The file is rewritten with only the two keys; a failure is logged, and the method
            // still refreshes the variables and returns.
            try (OutputStream out = new FileOutputStream(new File(Const.USERORGLOBAL_BATH))) {
            properties.setProperty("Global path", global);
            properties.setProperty("User path", user);

            properties.store(out, null);

            out.close();
            }

        } catch (Exception e) {
            Logging.logError("Exception occurred", e, "");
        }

        // update the path variables
        VariablesHandler.setAllVariables();
        // Returns the result of super.performOk; the fallbacks and the file write do not change
        // it.
        return bo;
    }

}
