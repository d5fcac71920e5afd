/*
 * Looks up a workspace project by name and reads its build configurations through the CDT managed
 * build and project description APIs. One method returns the names of the managed project's
 * configurations in the order it lists them. The other returns the configuration description that
 * is currently active. Both only read project state.
 */
package org.talvevan.ide.processes;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Reads the build configurations of a project.
 * 
 */
public class GetConfiguration {
	/**
	 * Returns an empty array when the managed project has no configurations.
	 */
	public static String[] getConfiguration(String ProjectName) throws BuildException, ProcessFailureException {
		// Access the Project.
		IProject projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
		// Get the project build information
		IConfiguration[] projectConfigs = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject()
				.getConfigurations();
		// Actual Configuration
		String[] Configuration = new String[projectConfigs.length];
		// Write position in the result, advanced once per configuration so names keep their listed
		// order, e.g. Debug then Release gives [Debug, Release].
		int i = 0;
		for (IConfiguration config : projectConfigs) {
			// getName to get it as Configuration
			Configuration[i] = config.getName();
			i++;
		}
		return Configuration;
	}
	
	public static ICConfigurationDescription getConfigurationActive(String ProjectName) throws BuildException, ProcessFailureException {
		// Actual Configuration
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(ProjectName);
		// Passing false asks CDT for a read-only description, so the returned active configuration
		// is for reading only.
		final ICProjectDescription projDesc = CoreModel.getDefault().getProjectDescription(project, false);
		return projDesc.getActiveConfiguration();
	}

}
