/* Stand-in for the CDT debug core plug-in (org.eclipse.cdt.debug.core), which no reachable registry serves. */
package org.eclipse.cdt.debug.core;

import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.launchbar.core.internal.LaunchBarManager;

public class CDebugCorePlugin {
	private static final LaunchBarManager LAUNCH_BAR_MANAGER = new LaunchBarManager();

	/** The service of this type: the launch bar manager, the only one asked for. */
	public static <T> T getService(Class<T> service) {
		return service.isInstance(LAUNCH_BAR_MANAGER) ? service.cast(LAUNCH_BAR_MANAGER) : null;
	}
}
