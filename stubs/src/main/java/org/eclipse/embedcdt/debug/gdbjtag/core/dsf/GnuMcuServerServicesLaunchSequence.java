/* Stand-in for Embedded CDT's debugging plug-ins, which no reachable registry serves. */
package org.eclipse.embedcdt.debug.gdbjtag.core.dsf;

import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.launching.ServicesLaunchSequence;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;

/** Starts the gdb server's service that the launch's factory makes for IGdbServerBackendService. */
public class GnuMcuServerServicesLaunchSequence extends ServicesLaunchSequence {
	public GnuMcuServerServicesLaunchSequence(DsfSession session, GdbLaunch launch, IProgressMonitor progressMonitor) {
		super(session, launch, progressMonitor, IGdbServerBackendService.class);
	}
}
