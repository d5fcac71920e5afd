/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

/** A RequestMonitor that carries the request's result. */
public class DataRequestMonitor<V> extends RequestMonitor {
	private V data;

	public DataRequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
		super(executor, parentRequestMonitor);
	}

	public synchronized void setData(V data) {
		this.data = data;
	}

	public synchronized V getData() {
		return data;
	}
}
