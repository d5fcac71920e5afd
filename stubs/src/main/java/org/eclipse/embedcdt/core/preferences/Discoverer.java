/* Stand-in for Embedded CDT's Discoverer, which no reachable registry serves. */
package org.eclipse.embedcdt.core.preferences;

import java.io.File;

/** Finds where a tool is installed. */
public class Discoverer {
	/**
	 * The folder the Windows registry names as the tool's install location (value name under the
	 * subkey), when it holds the executable in parentFolder; null elsewhere: this machine has no
	 * registry.
	 */
	public static String getRegistryInstallFolder(String executableName, String parentFolder, String registrySubKey,
			String registryName) {
		return null;
	}

	/** The first folder of the PATH-like list (separated by the platform's path separator) that holds the executable, or null. */
	public static String searchInstallFolder(String executableName, String searchPath) {
		if (executableName == null || executableName.isEmpty() || searchPath == null) {
			return null;
		}
		for (String folder : searchPath.split(File.pathSeparator)) {
			if (!folder.isEmpty() && new File(folder, executableName).isFile()) {
				return folder;
			}
		}
		return null;
	}
}
