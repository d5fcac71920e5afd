/*
 * Where the Nuclei Model simulator is installed, as the preference pages store it: a project's
 * value wins over the workspace's, the workspace's over the global one (the configuration area),
 * and that over the plug-in's default. ${nucleimodel_path} and ${nucleimodel_executable} resolve
 * to these values.
 */
package org.talvevan.ide.tools.rvprof.preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.talvevan.ide.tools.rvprof.Activator;

public class PersistentNucleiModelPreferences {

	protected final String fPluginId;
	/** The first part of the tool's keys, such as "nucleimodel." in nucleimodel.install.folder. */
	protected final String fToolPrefix;

	public PersistentNucleiModelPreferences(String pluginId) {
		this(pluginId, "nucleimodel.");
	}

	protected PersistentNucleiModelPreferences(String pluginId, String toolPrefix) {
		fPluginId = pluginId;
		fToolPrefix = toolPrefix;
	}

	// ------------------------------------------------------------------------

	/** The value of the first scope that holds the key: project (when given), workspace, global; else the default value. */
	public String getString(String key, String defaultValue, IProject project) {
		IScopeContext[] scopes = project != null
				? new IScopeContext[] { new ProjectScope(project), InstanceScope.INSTANCE, ConfigurationScope.INSTANCE }
				: new IScopeContext[] { InstanceScope.INSTANCE, ConfigurationScope.INSTANCE };
		for (IScopeContext scope : scopes) {
			String value = scope.getNode(fPluginId).get(key, null);
			if (value != null) {
				return value;
			}
		}
		return defaultValue;
	}

	public String getString(String key, String defaultValue) {
		return getString(key, defaultValue, null);
	}

	public void putWorkspaceString(String key, String value) {
		InstanceScope.INSTANCE.getNode(fPluginId).put(key, value);
	}

	public void flush() {
		try {
			IEclipsePreferences node = InstanceScope.INSTANCE.getNode(fPluginId);
			node.flush();
		} catch (BackingStoreException e) {
			Activator.log(e);
		}
	}

	// ------------------------------------------------------------------------

	public String getExecutableName(IProject project) {
		return getString(fToolPrefix + "executable.name", getDefaultExecutableName(), project);
	}

	protected String getDefaultExecutableName() {
		return Activator.getInstance().getDefaultNucleiModelPreferences().getExecutableName();
	}

	public String getExecutableName() {
		return getExecutableName(null);
	}

	public String getInstallFolder(IProject project) {
		return getString(fToolPrefix + "install.folder", getDefaultInstallFolder(), project);
	}

	protected String getDefaultInstallFolder() {
		return Activator.getInstance().getDefaultNucleiModelPreferences().getInstallFolder();
	}

	public String getInstallFolder() {
		return getInstallFolder(null);
	}
}
