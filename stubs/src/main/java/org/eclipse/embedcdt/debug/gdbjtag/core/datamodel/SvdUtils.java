/* Stand-in for Embedded CDT's debugging plug-ins, which no reachable registry serves. */
package org.eclipse.embedcdt.debug.gdbjtag.core.datamodel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.embedcdt.debug.gdbjtag.core.DebugUtils;

public class SvdUtils {
	/** The SVD file the launch configuration names, its variables resolved; null when it names none. */
	public static IPath getSvdPath(ILaunchConfiguration configuration) throws CoreException {
		String path = configuration.getAttribute("ilg.gnumcueclipse.debug.gdbjtag.svdPath", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		return path.isEmpty() ? null : new Path(DebugUtils.resolveAll(path, configuration.getAttributes()));
	}
}
