package org.talvevan.ide.tools.liveservice.debug.ui.views;

import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;
import org.talvevan.ide.tools.liveservice.debug.launch.livedata.IGDBLiveDataService;

/**
 * A view that shows data of the debug session its DebugContextManager follows. The handle methods
 * run on the manager's thread, not the UI thread. A new session brings, in order,
 * handleSetLaunchConfiguration, handleLivewatchCanBeUse (whether the session has the live-data
 * service), handleDebugContext and, when the target is already stopped, handleSuspend; no session
 * brings handleUnsupportedContext. When the target stops, updateData runs in a job and refreshGUI
 * then on the UI thread.
 */
public abstract class AbstractDebugView extends ViewPart implements IDebugContextManagerListener {
	private DebugContextManager fContextManager;
	private final Object fContextManagerLock = new Object();
	private volatile boolean fDisposed;

	/** Subclasses build their controls first, then call this. */
	@Override
	public void createPartControl(Composite parent) {
		getContextManager();
	}

	@Override
	public void dispose() {
		fDisposed = true;
		if (fContextManager != null) {
			fContextManager.dispose();
		}
		super.dispose();
	}

	@Override
	public void setFocus() {
	}

	/** The manager, made on first use: a subclass may ask for it while it builds its controls. */
	public DebugContextManager getContextManager() {
		synchronized (fContextManagerLock) {
			if (fContextManager == null) {
				fContextManager = new DebugContextManager(this);
			}
			return fContextManager;
		}
	}

	public DebugContextManager.Debugger getDebugger() {
		return fContextManager == null ? null : fContextManager.getDebugger();
	}

	/** Whether the active session's target is stopped. */
	protected boolean targetSuspended() {
		Object target = fContextManager == null ? null : fContextManager.getMemoryContext();
		return target instanceof IDebugTarget && ((IDebugTarget) target).isSuspended();
	}

	@Override
	public void handleSession(String targetId) {
		if (targetId == null) {
			handleUnsupportedContext();
			return;
		}
		ILaunchConfiguration configuration = getContextManager().getActiveLaunchConfiguration();
		if (configuration != null) {
			handleSetLaunchConfiguration(configuration);
		}
		DsfServicesTracker tracker = getContextManager().getServicesTracker();
		handleLivewatchCanBeUse(tracker != null && tracker.getService(IGDBLiveDataService.class) != null);
		handleDebugContext();
		if (targetSuspended()) {
			handleSuspend();
		}
	}

	/** A debug session became the active one. */
	protected abstract void handleDebugContext();

	/** No debug session is active. */
	protected abstract void handleUnsupportedContext();

	@Override
	public void handleSuspend() {
		Job update = new Job(Messages.AbstractCubeIdeDebugView_debugger_update_job) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				updateData();
				refreshGUILater();
				return Status.OK_STATUS;
			}
		};
		update.setSystem(true);
		update.schedule();
	}

	@Override
	public void handleResume() {
	}

	@Override
	public void handleExited() {
		refreshGUILater();
	}

	/** Runs refreshGUI on the UI thread unless the view is closed by then. */
	protected void refreshGUILater() {
		Display.getDefault().asyncExec(() -> {
			if (!fDisposed) {
				refreshGUI();
			}
		});
	}

	public void handleSetLaunchConfiguration(ILaunchConfiguration configuration) {
	}

	public void handleLivewatchCanBeUse(boolean canBeUse) {
	}

	/** The Debug view selected something of a launch that has no debug session. */
	@Override
	public void handleOther() {
	}

	/** Shows the data on the UI thread. */
	protected void refreshGUI() {
	}

	/** Reads the data from the stopped target; runs in a job. */
	protected void updateData() {
	}
}
