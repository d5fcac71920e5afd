/*
 * Resolves the variables that name where RVProf and the Nuclei Model simulator are installed:
 * ${rvprof_path}, ${rvprof_executable}, ${nucleimodel_path} and ${nucleimodel_executable}. Their
 * values are the preference pages' install folder and executable name, a project's own values
 * before the workspace's and the global ones.
 */
package org.talvevan.ide.tools.rvprof;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;
import org.talvevan.ide.tools.rvprof.preferences.PersistentNucleiModelPreferences;

public class DynamicVariableResolver implements IDynamicVariableResolver {

	private static final String[] TOOLS = { "rvprof", "nucleimodel" };

	/**
	 * The variable's value for the project its argument names (${rvprof_path:project}); without
	 * one, the workspace's value.
	 */
	@Override
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
		IProject project = argument == null || argument.isEmpty() ? null
				: ResourcesPlugin.getWorkspace().getRoot().getProject(argument);
		return value(variable.getName(), project);
	}

	/** The input with this plug-in's variables replaced by their values for the project. */
	public static String resolveAll(String input, IProject project) {
		String value = input;
		for (String tool : TOOLS) {
			for (String part : new String[] { "_path", "_executable" }) {
				String name = tool + part;
				if (value.contains("${" + name + "}")) {
					value = value.replace("${" + name + "}", value(name, project));
				}
			}
		}
		return value;
	}

	private static String value(String name, IProject project) {
		Activator activator = Activator.getInstance();
		PersistentNucleiModelPreferences preferences = name.startsWith("rvprof") ? activator.getPersistentPreferences()
				: activator.getPersistentNucleiModelPreferences();
		return name.endsWith("_path") ? preferences.getInstallFolder(project) : preferences.getExecutableName(project);
	}
}
