/* Stand-in for Embedded CDT's persistent preferences of the cross build plug-ins, which no reachable registry serves. */
package org.eclipse.embedcdt.managedbuild.cross.core.preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The folder of a toolchain's programs: the preference "toolchain.path.ID" of the plug-in, set on
 * the project or the workspace, else the system property "toolchain.path" (e.g. /usr/bin, where
 * Debian installs the riscv64-unknown-elf- and arm-none-eabi- toolchains), else "".
 */
public class PersistentPreferences {
	private final String pluginId;

	public PersistentPreferences(String pluginId) {
		this.pluginId = pluginId;
	}

	/** The folder of the toolchain of this name. */
	public String getToolchainPath(String toolchainName, IProject project) {
		return getToolchainPath(String.valueOf(toolchainName.hashCode()), toolchainName, project);
	}

	public String getToolchainPath(String toolchainId, String toolchainName, IProject project) {
		String key = "toolchain.path." + toolchainId;
		String path = project == null ? null : new ProjectScope(project).getNode(pluginId).get(key, null);
		if (path == null) {
			path = InstanceScope.INSTANCE.getNode(pluginId).get(key, null);
		}
		return path != null ? path : System.getProperty("toolchain.path", "");
	}
}
