/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class ResourceConfiguration implements IResourceConfiguration {
	final String path;
	final List<Tool> tools = new ArrayList<>();

	ResourceConfiguration(String path) {
		this.path = path;
	}

	ResourceConfiguration copy() {
		ResourceConfiguration r = new ResourceConfiguration(path);
		tools.forEach(t -> r.tools.add(t.copy()));
		return r;
	}

	@Override
	public ITool[] getTools() {
		return tools.toArray(new ITool[0]);
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException {
		// As in Configuration, holder is ignored and the given option itself is changed, where CDT
		// may create and return a new option in holder.
		return Configuration.set(option, value);
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException {
		return Configuration.set(option, value);
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException {
		return Configuration.set(option, value);
	}
}
