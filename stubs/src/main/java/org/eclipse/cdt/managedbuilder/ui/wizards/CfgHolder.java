/* Stand-in for CDT managed build UI (org.eclipse.cdt.managedbuilder.ui), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/** A tool chain and configuration picked in a new-project wizard. */
public class CfgHolder {
	private final IToolChain toolChain;
	private final IConfiguration configuration;

	public CfgHolder(IToolChain toolChain, IConfiguration configuration) {
		this.toolChain = toolChain;
		this.configuration = configuration;
	}

	public String getName() {
		if (configuration != null) {
			return configuration.getName();
		}
		return toolChain == null ? "" : toolChain.getName();
	}
}
