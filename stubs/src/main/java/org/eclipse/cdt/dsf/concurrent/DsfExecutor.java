/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledExecutorService;

/** The single thread of a DSF session on which its services and request monitors run. */
public interface DsfExecutor extends ScheduledExecutorService {
	boolean isInExecutorThread();
}
