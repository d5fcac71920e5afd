/* Stand-in for CDT's DSF-GDB launching (org.eclipse.cdt.dsf.gdb.launching), which no reachable registry serves. */
package org.eclipse.cdt.dsf.gdb.launching;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Starts the session's services, one step per service type: the launch's factory makes it (a type
 * it makes no service of is passed over) and the service is initialized. These are gdb's command
 * control and the expression service.
 */
public class ServicesLaunchSequence extends Sequence {
	private final Step[] steps;

	public ServicesLaunchSequence(DsfSession session, GdbLaunch launch, IProgressMonitor pm) {
		this(session, launch, pm, IMICommandControl.class, IExpressions.class);
	}

	protected ServicesLaunchSequence(DsfSession session, GdbLaunch launch, IProgressMonitor pm, Class<?>... serviceTypes) {
		super(session.getExecutor(), pm, LaunchMessages.getString("GdbLaunchDelegate.0"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		steps = new Step[serviceTypes.length];
		for (int i = 0; i < steps.length; i++) {
			Class<?> type = serviceTypes[i];
			steps[i] = new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					Object service = launch.getServiceFactory().createService(type, session, launch.getLaunchConfiguration());
					if (service instanceof IDsfService) {
						((IDsfService) service).initialize(rm);
					} else {
						rm.done();
					}
				}
			};
		}
	}

	@Override
	public Step[] getSteps() {
		return steps;
	}
}
