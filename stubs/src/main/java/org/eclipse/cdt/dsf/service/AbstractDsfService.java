/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.service;

import java.util.Dictionary;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;

/** Base of session services: register() makes the service found by the session's trackers. */
public abstract class AbstractDsfService implements IDsfService {
	private final DsfSession session;
	private volatile boolean registered;

	public AbstractDsfService(DsfSession session) {
		this.session = session;
	}

	@Override
	public DsfExecutor getExecutor() {
		return session.getExecutor();
	}

	@Override
	public DsfSession getSession() {
		return session;
	}

	@Override
	public void initialize(RequestMonitor rm) {
		rm.done();
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		unregister();
		if (rm != null) {
			rm.done();
		}
	}

	/** The class names and properties are what DSF's OSGi registry keeps; here the session keeps the service. */
	protected void register(String[] classes, Dictionary<String, ?> properties) {
		registered = true;
		session.addService(this);
	}

	protected void unregister() {
		registered = false;
		session.removeService(this);
	}

	@Override
	public boolean isRegistered() {
		return registered;
	}
}
