/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/** A DsfExecutor over one daemon thread. */
public class DefaultDsfExecutor extends ScheduledThreadPoolExecutor implements DsfExecutor {
	private volatile Thread thread;

	public DefaultDsfExecutor(String name) {
		super(1, r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		});
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		thread = t;
	}

	@Override
	public boolean isInExecutorThread() {
		return Thread.currentThread() == thread;
	}
}
