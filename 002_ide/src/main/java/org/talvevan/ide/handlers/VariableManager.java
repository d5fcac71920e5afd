package org.talvevan.ide.handlers;

import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * The value variables of the platform's string variable manager, as the variable handlers read
 * and remove them. Variables contributed by plug-ins are listed but the manager does not remove
 * them.
 */
public class VariableManager {

	private IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();

	public IValueVariable[] getValueVariables() {
		return manager.getValueVariables();
	}

	public void removeVariables(IValueVariable[] variables) {
		manager.removeVariables(variables);
	}
}
