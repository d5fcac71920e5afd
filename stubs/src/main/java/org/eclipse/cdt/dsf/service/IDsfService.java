/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.service;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;

/** A service of a debug session. */
public interface IDsfService {
	DsfExecutor getExecutor();

	DsfSession getSession();

	void initialize(RequestMonitor requestMonitor);

	/** Stops the service; the monitor may be null. */
	void shutdown(RequestMonitor requestMonitor);

	boolean isRegistered();
}
