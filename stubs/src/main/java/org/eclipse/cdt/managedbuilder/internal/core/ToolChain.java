/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * copy clones each option and tool; the original's values stay untouched.
 */
public class ToolChain extends HoldsOptions implements IToolChain {
	final List<Tool> tools = new ArrayList<>();

	ToolChain(String id, String name) {
		super(id, name);
	}

	ToolChain copy() {
		ToolChain t = new ToolChain(id, name);
		options.forEach(o -> t.options.add(o.copy()));
		tools.forEach(tool -> t.tools.add(tool.copy()));
		return t;
	}

	@Override
	public ITool[] getTools() {
		return tools.toArray(new ITool[0]);
	}
}
