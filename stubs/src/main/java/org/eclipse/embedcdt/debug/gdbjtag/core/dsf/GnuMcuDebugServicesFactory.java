/* Stand-in for the services factory of Embedded CDT's debugging plug-ins, which no reachable registry serves. */
package org.eclipse.embedcdt.debug.gdbjtag.core.dsf;

import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.MIExpressions;
import org.eclipse.cdt.dsf.service.DsfSession;

/** Makes the board's gdb server, gdb's command control and the expression service of a launch. */
public class GnuMcuDebugServicesFactory implements IDsfDebugServicesFactory {
	private final GdbLaunch launch;

	public GnuMcuDebugServicesFactory(GdbLaunch launch) {
		this.launch = launch;
	}

	@Override
	public <V> V createService(Class<V> clazz, DsfSession session, Object... optionalArguments) {
		if (clazz == IGdbServerBackendService.class) {
			return clazz.cast(new GnuMcuGdbServerBackend(session, launch));
		}
		if (clazz == IMICommandControl.class) {
			return clazz.cast(new GDBControl(session, launch));
		}
		if (clazz == IExpressions.class) {
			return clazz.cast(new MIExpressions(session));
		}
		return null;
	}
}
