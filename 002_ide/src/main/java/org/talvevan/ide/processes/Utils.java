package org.talvevan.ide.processes;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public class Utils {
	/**
	 * An empty build type takes every configuration; otherwise the configuration is named after it
	 * ("Debug" for "debug") or its id holds it.
	 */
	public static boolean isBuildType(IConfiguration config, String buildType) {
		if (buildType == null || buildType.isEmpty()) {
			return true;
		}
		return config.getName().equalsIgnoreCase(buildType) || config.getId().toLowerCase().contains("." + buildType.toLowerCase());
	}
}
