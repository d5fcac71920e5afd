package org.talvevan.ide.tools.liveservice.debug.ui.views;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataWriteMemoryInfo;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.embedcdt.core.EclipseUtils;
import org.talvevan.ide.tools.liveservice.debug.launch.livedata.GDBLiveDataService;

/**
 * Follows the debug session a view works on: the one selected in the Debug view, else the latest
 * live one. The listener learns, in order, on a thread of its own, of each new session (its id,
 * null when none is left), and of the session's target stopping, running and ending.
 */
public class DebugContextManager implements IDebugContextListener, ILaunchesListener2, IDebugEventSetListener {

	/** Reads and writes the target of a session through its live-data service. */
	public static class Debugger {
		private final GDBLiveDataService service;

		Debugger(GDBLiveDataService service) {
			this.service = service;
		}

		/** The bytes at the address, or null when they cannot be read. */
		public MemoryByte[] readMemory(String address, int length) {
			return service.readMemory(address, length);
		}

		public void readMemory(String address, int length, DataRequestMonitor<MIDataReadMemoryInfo> rm) {
			service.readMemory(address, length, rm);
		}

		/** Writes the value as one word of the given number of bytes; null when gdb gives no answer. */
		public MIDataWriteMemoryInfo writeMemory(String address, String value, int bytes) {
			return service.writeMemory(address, value, bytes);
		}

		/** The expression's value, or null when gdb cannot evaluate it. */
		public String evaluateExpression(String expression) {
			return service.evaluateExpression(expression);
		}
	}

	private final IDebugContextManagerListener listener;
	private final ExecutorService notifier = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Debug context"); //$NON-NLS-1$
		t.setDaemon(true);
		return t;
	});
	private volatile GdbLaunch activeLaunch;

	public DebugContextManager(IDebugContextManagerListener listener) {
		this.listener = listener;
		DebugUITools.getDebugContextManager().addDebugContextListener(this);
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
		DebugPlugin.getDefault().addDebugEventListener(this);
		activate(latestLiveLaunch());
	}

	public void dispose() {
		DebugUITools.getDebugContextManager().removeDebugContextListener(this);
		DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
		DebugPlugin.getDefault().removeDebugEventListener(this);
		notifier.shutdownNow();
	}

	private static GdbLaunch latestLiveLaunch() {
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		for (int i = launches.length - 1; i >= 0; i--) {
			if (launches[i] instanceof GdbLaunch && ((GdbLaunch) launches[i]).getSession() != null && !launches[i].isTerminated()) {
				return (GdbLaunch) launches[i];
			}
		}
		return null;
	}

	private synchronized void activate(GdbLaunch launch) {
		if (launch != activeLaunch) {
			activeLaunch = launch;
			DsfSession session = launch == null ? null : launch.getSession();
			notify(() -> listener.handleSession(session == null ? null : session.getId()));
		}
	}

	private void notify(Runnable call) {
		if (!notifier.isShutdown()) {
			notifier.execute(call);
		}
	}

	@Override
	public void debugContextChanged(DebugContextEvent event) {
		if ((event.getFlags() & DebugContextEvent.ACTIVATED) == 0 || !(event.getContext() instanceof IStructuredSelection)) {
			return;
		}
		Object element = ((IStructuredSelection) event.getContext()).getFirstElement();
		ILaunch launch = element instanceof IDebugElement ? ((IDebugElement) element).getLaunch()
				: element instanceof IProcess ? ((IProcess) element).getLaunch() : Adapters.adapt(element, ILaunch.class);
		if (launch instanceof GdbLaunch && ((GdbLaunch) launch).getSession() != null) {
			activate((GdbLaunch) launch);
		} else if (launch != null) {
			notify(listener::handleOther);
		}
	}

	@Override
	public void launchesChanged(ILaunch[] launches) {
		if (activeLaunch == null) {
			activate(latestLiveLaunch());
		}
	}

	@Override
	public void launchesTerminated(ILaunch[] launches) {
		for (ILaunch launch : launches) {
			if (launch == activeLaunch) {
				notify(listener::handleExited);
				activeLaunch = null;
				activate(latestLiveLaunch());
				if (activeLaunch == null) {
					notify(() -> listener.handleSession(null));
				}
			}
		}
	}

	@Override
	public void launchesRemoved(ILaunch[] launches) {
		launchesTerminated(launches);
	}

	@Override
	public void launchesAdded(ILaunch[] launches) {
	}

	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		for (DebugEvent event : events) {
			if (event.getSource() instanceof IDebugTarget && ((IDebugTarget) event.getSource()).getLaunch() == activeLaunch) {
				if (event.getKind() == DebugEvent.SUSPEND) {
					notify(listener::handleSuspend);
				} else if (event.getKind() == DebugEvent.RESUME) {
					notify(listener::handleResume);
				}
			}
		}
	}

	public DsfSession getActiveSession() {
		GdbLaunch launch = activeLaunch;
		return launch == null ? null : launch.getSession();
	}

	/** The services of the active session, or null when there is none. */
	public DsfServicesTracker getServicesTracker() {
		DsfSession session = getActiveSession();
		return session == null ? null : new DsfServicesTracker(GdbPlugin.getBundleContext(), session.getId());
	}

	public ILaunchConfiguration getActiveLaunchConfiguration() {
		GdbLaunch launch = activeLaunch;
		return launch == null ? null : launch.getLaunchConfiguration();
	}

	/** The project of the active launch configuration, or null. */
	public IProject getProject() {
		ILaunchConfiguration configuration = getActiveLaunchConfiguration();
		return configuration == null ? null : EclipseUtils.getProjectByLaunchConfiguration(configuration);
	}

	/** The debugger of the active session, or null when there is none. */
	public Debugger getDebugger() {
		DsfServicesTracker tracker = getServicesTracker();
		GDBLiveDataService service = tracker == null ? null : tracker.getService(GDBLiveDataService.class);
		if (tracker != null) {
			tracker.dispose();
		}
		return service == null ? null : new Debugger(service);
	}

	/** The active session's debug target, which memory views adapt; null when there is none. */
	public Object getMemoryContext() {
		GdbLaunch launch = activeLaunch;
		return launch == null ? null : launch.getDebugTarget();
	}
}
