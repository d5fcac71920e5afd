/* Stand-in for the default preferences of Embedded CDT's debugging plug-ins, which no reachable registry serves. */
package org.eclipse.embedcdt.debug.gdbjtag.core.preferences;

import java.io.File;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.embedcdt.core.preferences.Discoverer;

/** A debugging plug-in's default preferences (its node of the default scope) and where its tool is installed. */
public class DefaultPreferences {
	protected final String fPluginId;

	public DefaultPreferences(String pluginId) {
		fPluginId = pluginId;
	}

	protected IEclipsePreferences getNode() {
		return DefaultScope.INSTANCE.getNode(fPluginId);
	}

	public String getString(String key, String defaultValue) {
		return getNode().get(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return getNode().getBoolean(key, defaultValue);
	}

	public void putString(String key, String value) {
		getNode().put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		getNode().putBoolean(key, value);
	}

	/** Whether the folder holds the executable. */
	public boolean checkFolderExecutable(String folder, String executableName) {
		return folder != null && !folder.isEmpty() && executableName != null && !executableName.isEmpty()
				&& new File(folder, executableName).isFile();
	}

	/** The folder the registry names (with binFolder below it), else the folder of the PATH that holds the executable; null when none does. */
	public String discoverInstallPath(String binFolder, String executableName) {
		String folder = getRegistryInstallFolder(binFolder, executableName);
		return folder != null ? folder : Discoverer.searchInstallFolder(executableName, System.getenv("PATH"));
	}

	protected String getRegistryInstallFolder(String parentFolder, String executableName) {
		return null;
	}
}
