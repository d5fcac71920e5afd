/* Stand-in for Embedded CDT's OpenOCD debugging plug-in, which no reachable registry serves. */
package org.eclipse.embedcdt.debug.gdbjtag.openocd.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class Configuration {
	/** Whether the OpenOCD launch configuration starts the OpenOCD server (it does unless told not to). */
	public static boolean getDoStartGdbServer(ILaunchConfiguration configuration) {
		try {
			return configuration.getAttribute("ilg.gnumcueclipse.debug.gdbjtag.openocd.doStartGdbServer", true);
		} catch (CoreException e) {
			return true;
		}
	}
}
