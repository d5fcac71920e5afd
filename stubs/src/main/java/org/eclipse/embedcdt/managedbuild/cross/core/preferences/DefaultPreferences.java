/* Stand-in for the default preferences of Embedded CDT's cross build plug-ins, which no reachable registry serves. */
package org.eclipse.embedcdt.managedbuild.cross.core.preferences;

import java.io.File;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.embedcdt.core.preferences.Discoverer;

/** A toolchain's default folder: the plug-in's default preference "toolchain.path.NAME". */
public class DefaultPreferences {
	private final String pluginId;

	public DefaultPreferences(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getToolchainPath(String toolchainName) {
		return DefaultScope.INSTANCE.getNode(pluginId).get("toolchain.path." + toolchainName, "");
	}

	/** Whether the folder holds the executable. */
	public boolean checkFolderExecutable(String folder, String executableName) {
		return folder != null && !folder.isEmpty() && new File(folder, executableName).isFile();
	}

	/** The folder of the PATH that holds the toolchain's executable, or null. */
	public String discoverToolchainPath(String toolchainName, String executableName) {
		return Discoverer.searchInstallFolder(executableName, System.getenv("PATH"));
	}
}
