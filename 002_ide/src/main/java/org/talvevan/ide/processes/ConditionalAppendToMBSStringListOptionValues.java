/*
 * Merges given strings into list-typed build options, keeping the existing entries first and
 * adding only new ones, through the option walk inherited from the string setter.
 */
package org.talvevan.ide.processes;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.resources.IProject;

/**
 * Appends to list-typed options the values they do not hold yet, keeping the existing order.
 */
public class ConditionalAppendToMBSStringListOptionValues extends SetMBSStringOptionValue
{
	public static boolean setOptionValue(IProject projectHandle, String ConfigurationActive, String id, String[] values, String path, String buildType)
			throws BuildException, ProcessFailureException {
		return new ConditionalAppendToMBSStringListOptionValues().setValue(projectHandle, ConfigurationActive, id, values, path, buildType);
	}

	@Override
	protected boolean takes(int valueType) {
		return valueType >= IOption.STRING_LIST;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Object newValue(IOption option, Object value) {
		// The LinkedHashSet keeps first-seen order and drops repeats: a current [a, b] with values
		// [b, c] gives [a, b, c], and a current [a, a] also collapses to [a].
		Set<String> set = new LinkedHashSet<>((List<String>) option.getValue());
		for (String v : (String[]) value) {
			set.add(v);
		}
		return set.toArray(new String[0]);
	}
}
