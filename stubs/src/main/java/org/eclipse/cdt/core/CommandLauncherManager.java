/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Hands out the command launcher of the factory with the highest priority registered at the
 * extension point org.eclipse.cdt.core.CommandLauncherFactory (elements "factory" with "class" and
 * "priority"); a plain CommandLauncher when none is registered or the factory gives none.
 */
public class CommandLauncherManager {
	private static final CommandLauncherManager INSTANCE = new CommandLauncherManager();

	public static CommandLauncherManager getInstance() {
		return INSTANCE;
	}

	public ICommandLauncher getCommandLauncher(IProject project) {
		IConfigurationElement best = null;
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.cdt.core.CommandLauncherFactory")) {
			if ("factory".equals(element.getName()) && (best == null || priority(element) > priority(best))) {
				best = element;
			}
		}
		ICommandLauncher launcher = null;
		if (best != null) {
			try {
				launcher = ((ICommandLauncherFactory) best.createExecutableExtension("class")).getCommandLauncher(project);
			} catch (CoreException e) {
				Platform.getLog(CommandLauncherManager.class).log(e.getStatus());
			}
		}
		return launcher != null ? launcher : new CommandLauncher();
	}

	private static int priority(IConfigurationElement element) {
		try {
			return Integer.parseInt(element.getAttribute("priority"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
