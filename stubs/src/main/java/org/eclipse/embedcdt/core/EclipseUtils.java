/* Stand-in for Embedded CDT's EclipseUtils, which no reachable registry serves. */
package org.eclipse.embedcdt.core;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

public class EclipseUtils {
	/** The launch configuration attribute that names its project. */
	private static final String PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR";

	/** The project the launch configuration names, or null. */
	public static IProject getProjectByLaunchConfiguration(ILaunchConfiguration configuration) {
		try {
			String name = configuration.getAttribute(PROJECT_ATTR, "");
			return name.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		} catch (CoreException e) {
			return null;
		}
	}

	public static boolean isWindows() {
		return Platform.OS_WIN32.equals(Platform.getOS());
	}

	/** The active build configuration of the configuration's project, or null. */
	public static ICConfigurationDescription getBuildConfigDescription(ILaunchConfiguration configuration) {
		IProject project = getProjectByLaunchConfiguration(configuration);
		return project == null || !project.isOpen() ? null
				: CoreModel.getDefault().getProjectDescription(project, false).getActiveConfiguration();
	}

	/** The preference key for this operating system: the template's %s becomes win32, macosx or linux. */
	public static String getKeyOs(String keyTemplate) {
		String os = System.getProperty("os.name").toLowerCase();
		return String.format(keyTemplate, os.startsWith("windows") ? "win32" : os.startsWith("mac") ? "macosx" : "linux");
	}

	/** Sets the workspace string variable, creating it when it does not exist yet. */
	public static void setVariableValue(String name, String description, String value) throws CoreException {
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		IValueVariable variable = manager.getValueVariable(name);
		if (variable == null) {
			variable = manager.newValueVariable(name, description);
			manager.addVariables(new IValueVariable[] { variable });
		}
		variable.setValue(value);
	}
}
