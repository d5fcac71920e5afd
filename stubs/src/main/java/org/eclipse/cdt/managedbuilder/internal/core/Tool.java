/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.ITool;

public class Tool extends HoldsOptions implements ITool {
	final String command;

	Tool(String id, String name, String command) {
		super(id, name);
		this.command = command;
	}

	@Override
	public String getToolCommand() {
		return command;
	}

	Tool copy() {
		Tool t = new Tool(id, name, command);
		options.forEach(o -> t.options.add(o.copy()));
		return t;
	}
}
