/*
 * The launch of an RVProf configuration: a GDB launch whose session runs the stages' programs.
 * After a stage has started, the launch adds its program to the launch (and so to a console)
 * when the configuration allocates a console for it. The stages' programs end one after the
 * other while the session runs the next: the launch ends with its session, when it is terminated.
 */
package org.talvevan.ide.tools.rvprof.dsf;

import java.util.Map;

import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

public class Launch extends GdbLaunch {

	public Launch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}

	/** Terminated once the program of the stage that the delegate waits for, the last one added, has ended, or the session has. */
	@Override
	public boolean isTerminated() {
		IProcess[] processes = getProcesses();
		return getSession() == null || processes.length > 0 && processes[processes.length - 1].isTerminated();
	}

	/** A stage whose program has ended leaves the session to the next stages: the launch ends with its session. */
	@Override
	protected void fireTerminate() {
		if (getSession() == null) {
			super.fireTerminate();
		}
	}

	public IProcess initializeNucleiModelServerConsole(IProgressMonitor monitor) {
		return addServerProcess(GdbServerBackendNucleiModel.class, monitor);
	}

	public IProcess initializeRVProfServerConsole(IProgressMonitor monitor) {
		return addServerProcess(GdbServerBackendRVProf.class, monitor);
	}

	public IProcess initializePerfettoServerConsole(IProgressMonitor monitor) {
		return addServerProcess(GdbServerBackendPerfetto.class, monitor);
	}

	/** The stage's program as a process of this launch, or null when it has no console or did not start. */
	private IProcess addServerProcess(Class<? extends GdbServerBackend> type, IProgressMonitor monitor) {
		if (getSession() == null) {
			return null;
		}
		DsfServicesTracker tracker = new DsfServicesTracker(GdbPlugin.getBundleContext(), getSession().getId());
		GdbServerBackend backend = tracker.getService(type);
		tracker.dispose();
		if (backend == null || backend.getServerProcess() == null || !backend.hasConsole()) {
			return null;
		}
		IProcess process = DebugPlugin.newProcess(this, backend.getServerProcess(), backend.getServerCommandName(),
				Map.of(IProcess.ATTR_CMDLINE, backend.getServerCommandLine()));
		monitor.worked(1);
		return process;
	}
}
