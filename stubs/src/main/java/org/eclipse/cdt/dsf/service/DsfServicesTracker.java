/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.service;

import org.osgi.framework.BundleContext;

/** Looks up the services registered in one session. */
public class DsfServicesTracker {
	private final String sessionId;

	public DsfServicesTracker(BundleContext bundleContext, String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	/** The session's service of this type, or null when it has none or has ended. */
	public <V> V getService(Class<V> serviceClass) {
		DsfSession session = DsfSession.getSession(sessionId);
		return session == null ? null : session.findService(serviceClass);
	}

	public void dispose() {
	}
}
