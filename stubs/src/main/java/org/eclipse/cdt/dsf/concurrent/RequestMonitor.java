/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Completion callback of an asynchronous request. done() runs handleCompleted on the executor:
 * handleSuccess when the status is OK, else handleFailure, which passes the status to the parent
 * monitor. Without an overriding handler the parent is completed too.
 */
public class RequestMonitor {
	private final Executor executor;
	private final RequestMonitor parent;
	private IStatus status = Status.OK_STATUS;
	private boolean done;
	private volatile boolean canceled;

	public RequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
		this.executor = executor;
		this.parent = parentRequestMonitor;
	}

	public synchronized void setStatus(IStatus status) {
		this.status = status;
	}

	public synchronized IStatus getStatus() {
		return status;
	}

	public boolean isSuccess() {
		return getStatus().isOK();
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled || parent != null && parent.isCanceled();
	}

	public synchronized void done() {
		if (done) {
			return;
		}
		done = true;
		if (executor == null) {
			handleCompleted();
		} else {
			executor.execute(this::handleCompleted);
		}
	}

	protected void handleCompleted() {
		if (isSuccess()) {
			handleSuccess();
		} else {
			handleFailure();
		}
	}

	protected void handleSuccess() {
		if (parent != null) {
			parent.done();
		}
	}

	protected void handleFailure() {
		if (parent != null) {
			parent.setStatus(getStatus());
			parent.done();
		}
	}
}
