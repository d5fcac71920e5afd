/* Stand-in for CDT's DSF-GDB launching (org.eclipse.cdt.dsf.gdb.launching), which no reachable registry serves. */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.concurrent.CountDownLatch;

import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * A launch with a DSF session, whose services the launch's factory makes. Ending the launch ends
 * the session, whose services stop gdb and the target; getSession() is then null.
 */
public class GdbLaunch extends Launch {
	private volatile DsfSession session;
	private IDsfDebugServicesFactory serviceFactory;

	public GdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}

	/** Starts the session; its listeners, which run on its executor, find the launch as the session's ILaunch adapter. */
	public void initialize() {
		DefaultDsfExecutor executor = new DefaultDsfExecutor("DSF session of " + getLaunchConfiguration().getName()); //$NON-NLS-1$
		CountDownLatch adapted = new CountDownLatch(1);
		executor.execute(() -> {
			try {
				adapted.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		session = DsfSession.startSession(executor, GdbPlugin.PLUGIN_ID);
		session.registerModelAdapter(ILaunch.class, this);
		adapted.countDown();
	}

	public DsfSession getSession() {
		return session;
	}

	public void setServiceFactory(IDsfDebugServicesFactory factory) {
		serviceFactory = factory;
	}

	public IDsfDebugServicesFactory getServiceFactory() {
		return serviceFactory;
	}

	public synchronized void shutdownSession() {
		DsfSession ending = session;
		session = null;
		if (ending != null) {
			DsfSession.endSession(ending);
			fireChanged();
		}
	}

	@Override
	public boolean canTerminate() {
		return session != null || super.canTerminate();
	}

	@Override
	public void terminate() throws DebugException {
		shutdownSession();
		super.terminate();
	}

	@Override
	protected void fireTerminate() {
		shutdownSession();
		super.fireTerminate();
	}
}
