/* Stand-in for CDT's DSF-GDB (org.eclipse.cdt.dsf.gdb), which no reachable registry serves. */
package org.eclipse.cdt.dsf.gdb.launching;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.dsf.gdb.service.SessionType;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

/** What a launch configuration says about its gdb session. */
@SuppressWarnings("nls")
public class LaunchUtils {
	/** CDT's attribute for how the debugger starts: run, attach, core or remote. */
	private static final String ATTR_DEBUGGER_START_MODE = "org.eclipse.cdt.launch.DEBUGGER_START_MODE";

	public static ICProject getCProject(ILaunchConfiguration configuration) throws CoreException {
		return org.eclipse.cdt.launch.LaunchUtils.getCProject(configuration);
	}

	public static IPath verifyProgramPath(ILaunchConfiguration configuration, ICProject cproject) throws CoreException {
		return org.eclipse.cdt.launch.LaunchUtils.verifyProgramPath(configuration, cproject);
	}

	/** A core file for start mode core, a local program for run, otherwise a remote target (a board behind a probe). */
	public static SessionType getSessionType(ILaunchConfiguration configuration) throws CoreException {
		String mode = configuration.getAttribute(ATTR_DEBUGGER_START_MODE, "");
		return "core".equals(mode) ? SessionType.CORE : "run".equals(mode) ? SessionType.LOCAL : SessionType.REMOTE;
	}

	public static boolean getIsAttach(ILaunchConfiguration configuration) throws CoreException {
		return "attach".equals(configuration.getAttribute(ATTR_DEBUGGER_START_MODE, ""));
	}

	public static boolean getIsNonStopMode(ILaunchConfiguration configuration) throws CoreException {
		return configuration.getAttribute("org.eclipse.cdt.dsf.gdb.NON_STOP", false);
	}
}
