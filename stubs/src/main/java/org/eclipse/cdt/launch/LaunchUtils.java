/* Stand-in for CDT's launch plug-in (org.eclipse.cdt.launch), which no reachable registry serves. */
package org.eclipse.cdt.launch;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.embedcdt.core.EclipseUtils;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

/** The project and program a C/C++ launch configuration names. */
@SuppressWarnings("nls")
public class LaunchUtils {
	private static final String ATTR_PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME";

	/** Turns the workbench activity on or off. */
	public static void enableActivity(String activityId, boolean enable) {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			IWorkbenchActivitySupport support = PlatformUI.getWorkbench().getActivitySupport();
			Set<String> ids = new HashSet<>(support.getActivityManager().getEnabledActivityIds());
			if (enable ? ids.add(activityId) : ids.remove(activityId)) {
				support.setEnabledActivityIds(ids);
			}
		});
	}

	/** The C model's project the configuration names, or null. */
	public static ICProject getCProject(ILaunchConfiguration configuration) throws CoreException {
		return CoreModel.getDefault().create(EclipseUtils.getProjectByLaunchConfiguration(configuration));
	}

	/** The program's absolute path: the program name, relative to the project unless absolute; it must exist. */
	public static IPath verifyProgramPath(ILaunchConfiguration configuration, ICProject cproject) throws CoreException {
		IPath program = new Path(configuration.getAttribute(ATTR_PROGRAM_NAME, ""));
		if (!program.isEmpty() && !program.isAbsolute() && cproject != null) {
			program = cproject.getProject().getLocation().append(program);
		}
		if (program.isEmpty() || !program.toFile().isFile()) {
			throw new CoreException(Status.error("Program file does not exist: " + program));
		}
		return program;
	}
}
