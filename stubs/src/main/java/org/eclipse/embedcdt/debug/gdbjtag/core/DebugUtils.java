/* Stand-in for Embedded CDT's debug DebugUtils, which no reachable registry serves. */
package org.eclipse.embedcdt.debug.gdbjtag.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.embedcdt.core.EclipseUtils;

public class DebugUtils {
	/** Expands the launch attributes named as ${name}, then the workspace's variables. */
	public static String resolveAll(String value, Map<String, Object> attributes) throws CoreException {
		for (Map.Entry<String, Object> e : attributes.entrySet()) {
			if (e.getValue() instanceof String) {
				value = value.replace("${" + e.getKey() + "}", (String) e.getValue());
			}
		}
		return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(value, false);
	}

	/** Expands the build configuration's macro ${ConfigName}, then the workspace's variables. */
	public static String resolveAll(String value, ICConfigurationDescription buildConfig) throws CoreException {
		value = value.replace("${ConfigName}", buildConfig.getName());
		return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(value, false);
	}

	/** The version the gdb command prints for --version, such as 13.1. */
	public static String getGDBVersion(ILaunchConfiguration configuration, String gdbClientCommand) throws CoreException {
		try {
			Process gdb = new ProcessBuilder(gdbClientCommand, "--version").redirectErrorStream(true).start(); //$NON-NLS-1$
			try (BufferedReader out = new BufferedReader(new InputStreamReader(gdb.getInputStream()))) {
				Matcher version = Pattern.compile("(\\d+\\.\\d+(\\.\\d+)?)").matcher(String.valueOf(out.readLine())); //$NON-NLS-1$
				if (version.find()) {
					return version.group(1);
				}
			}
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot run " + gdbClientCommand, e)); //$NON-NLS-1$
		}
		throw new CoreException(Status.error(gdbClientCommand + " printed no version")); //$NON-NLS-1$
	}

	/** The file system location of the configuration's project, or null. */
	public static IPath getProjectOsPath(ILaunchConfiguration configuration) {
		IProject project = EclipseUtils.getProjectByLaunchConfiguration(configuration);
		return project == null ? null : project.getLocation();
	}
}
