/* Stand-in for the CDT debug core plug-in (org.eclipse.cdt.debug.core), which no reachable registry serves. */
package org.eclipse.cdt.debug.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class CDebugUtils {
	/** The program (ELF file) the launch configuration names. */
	public static String getProgramName(ILaunchConfiguration configuration) throws CoreException {
		return configuration.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "");
	}
}
