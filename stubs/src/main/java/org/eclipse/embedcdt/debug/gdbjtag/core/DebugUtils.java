/* Stand-in for Embedded CDT's debug DebugUtils, which no reachable registry serves. */
package org.eclipse.embedcdt.debug.gdbjtag.core;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;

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
}
