/*
 * Updates attributes on launch configurations of one launch type that belong to a named workspace
 * project, saving each change through a working copy. setStringValue walks every launch
 * configuration the manager knows. A local one (no workspace file) sets off a scan of all
 * configurations of the type, matched by their project attribute. A workspace-stored one matches
 * when its file's project is the named project and its type is the target type. setBooleanValue
 * only scans by the project attribute, and no state is kept between calls.
 */
package org.talvevan.ide.debug.qemu;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class ModelLaunch {
    public static final String PREFIX = "org.talvevan.debug.gdbjtag.model";
    public static final String LAUNCH_CONFIGURATION_TYPE = PREFIX + ".riscv.launchConfigurationType";

    public static final String PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR";
    public static final String GDB_OTHER_EXTENSIONS = PREFIX + ".other.extensions";
    public static final String GDB_SERVER_DOWNLOAD_NAME = PREFIX + ".gdbDownloadName";
    public static final String GDB_SERVER_CORE_NAME = PREFIX + ".gdbCoreName";

    public static void setStringValue(String project, String name, String value) throws Exception {
        ILaunchConfiguration[] configurations = null;        

        // The literal type id used below equals LAUNCH_CONFIGURATION_TYPE, and the attribute key
        // equals PROJECT_ATTR.
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        configurations = manager.getLaunchConfigurations();

        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        IProject p = null;

        // If no project has this name, p stays null and no workspace-stored configuration can
        // match in the loop below.
        for (IProject project2 : projects) {
            if (project2.getName().equals(project)) {
                p = project2;
            }
        }

        for (ILaunchConfiguration launchConfiguration : configurations) {
            // A configuration without a file is stored locally, so it has no project to compare.
            // The project is read from its attribute instead, and this scan reruns for every local
            // configuration met in the outer loop.
            if (launchConfiguration.getFile() == null) {
                ILaunchConfigurationType type = manager.getLaunchConfigurationType(
                        "org.talvevan.debug.gdbjtag.model.riscv.launchConfigurationType");

                ILaunchConfiguration[] launchConfigurations = manager.getLaunchConfigurations(type);

                for (ILaunchConfiguration configuration : launchConfigurations) {
                    // The empty default means a configuration with no project attribute matches
                    // only an empty project name.
                    String tmpName = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
                    if (tmpName.equals(project)) {
                        ILaunchConfigurationWorkingCopy config = configuration.getWorkingCopy();
                        config.setAttribute(name, value);
                        config.doSave();
                    }
                }
            } else if (launchConfiguration.getFile().getProject() == p) {
                ILaunchConfigurationWorkingCopy config = launchConfiguration.getWorkingCopy();
                if (config.getType().getIdentifier()
                        .equals("org.talvevan.debug.gdbjtag.model.riscv.launchConfigurationType")) {
                    config.setAttribute(name, value);
                    config.doSave();
                }
            }
        }
    }

    public static void setBooleanValue(String project, String name, String value) throws Exception {
        ILaunchConfiguration config1 = null;
        ILaunchConfigurationWorkingCopy config = null;
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType type = 
                manager.getLaunchConfigurationType("org.talvevan.debug.gdbjtag.model.riscv.launchConfigurationType");
        ILaunchConfiguration[] launchConfigurations = manager.getLaunchConfigurations(type);
        // The loop never stops early, so when several configurations name the project, the last
        // match is the one changed.
        for (ILaunchConfiguration configuration : launchConfigurations) {
            String tmpName = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
            if (tmpName.equals(project)) {
                config1 = configuration;
            }
        }
        if (config1 == null) {
            return;
        }
        config = config1.getWorkingCopy();
        // Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" store
        // false.
        config.setAttribute(name, Boolean.valueOf(value).booleanValue());
        config.doSave();
    }
}
