/*
 * Writes a boolean build option by parsing the text value and handing the resulting Boolean to the
 * shared walk, which then picks the boolean setter.
 */
package org.talvevan.ide.processes;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.resources.IProject;

/**
 * The setter counterpart of GetMBSBooleanOptionValue: value is "true" or anything else for false.
 */
public class SetMBSBooleanOptionValue extends SetMBSStringOptionValue
{
	@Override
	public boolean setOptionValue(IProject projectHandle, String ConfigurationActive, String id, String value, String path, String buildType)
			throws BuildException, ProcessFailureException {
		// parseBoolean ignores case, so "TRUE" gives true, while null or "yes" gives false.
		return setValue(projectHandle, ConfigurationActive, id, Boolean.parseBoolean(value), path, buildType);
	}

	@Override
	protected boolean takes(int valueType) {
		return valueType == IOption.BOOLEAN;
	}
}
