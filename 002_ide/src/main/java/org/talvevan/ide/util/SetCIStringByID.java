/*
 * Writes one string into a chosen build step of every managed-build configuration of a workspace
 * project whose name matches a regular expression, then saves the project's build info. Each of
 * the four setters reads the configuration list anew and saves on its own, so they can be called
 * in any order or alone.
 */
package org.talvevan.ide.util;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Writes the pre-build and post-build steps (command and announcement) of the configurations whose
 * name matches ConfigurationActive, and saves the build info.
 */
public class SetCIStringByID {
	/**
	 * Used as a regular expression that must match the whole name, so "Debug|Release" selects both
	 * configurations and "Debug" skips "Debug2".
	 */
	private final String ConfigurationActive;
	private final IProject projectHandle;

	public SetCIStringByID(String Project, String ConfActive) {
		ConfigurationActive = ConfActive;
		projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(Project);
	}

	/**
	 * Fetched on every call, not cached.
	 */
	private IConfiguration[] getConfigurations() {
		return ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject().getConfigurations();
	}

	public void setPrebuildStep(String value) {
		for (IConfiguration config : getConfigurations()) {
			if (config.getName().matches(ConfigurationActive)) {
				config.setPrebuildStep(value);
			}
		}
		// Runs even when no name matched; the true argument forces the write.
		ManagedBuildManager.saveBuildInfo(projectHandle, true);
	}

	public void setPreannouncebuildStep(String value) {
		for (IConfiguration config : getConfigurations()) {
			if (config.getName().matches(ConfigurationActive)) {
				config.setPreannouncebuildStep(value);
			}
		}
		ManagedBuildManager.saveBuildInfo(projectHandle, true);
	}

	public void setPostbuildStep(String value) {
		for (IConfiguration config : getConfigurations()) {
			if (config.getName().matches(ConfigurationActive)) {
				config.setPostbuildStep(value);
			}
		}
		ManagedBuildManager.saveBuildInfo(projectHandle, true);
	}

	public void setPostannouncebuildStep(String value) {
		for (IConfiguration config : getConfigurations()) {
			if (config.getName().matches(ConfigurationActive)) {
				config.setPostannouncebuildStep(value);
			}
		}
		ManagedBuildManager.saveBuildInfo(projectHandle, true);
	}
}
