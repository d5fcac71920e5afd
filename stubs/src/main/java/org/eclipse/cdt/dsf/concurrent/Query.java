/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;

/**
 * A request run on a session's executor whose result another thread waits for: get() gives the
 * data of the monitor handed to execute, or throws with its error status.
 */
public abstract class Query<V> implements Runnable, Future<V> {
	private final CompletableFuture<V> result = new CompletableFuture<>();

	protected abstract void execute(DataRequestMonitor<V> rm);

	@Override
	public void run() {
		execute(new DataRequestMonitor<V>(null, null) {
			@Override
			protected void handleCompleted() {
				if (isSuccess()) {
					result.complete(getData());
				} else {
					result.completeExceptionally(new CoreException(getStatus()));
				}
			}
		});
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return result.cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isCancelled() {
		return result.isCancelled();
	}

	@Override
	public boolean isDone() {
		return result.isDone();
	}

	@Override
	public V get() throws InterruptedException, ExecutionException {
		return result.get();
	}

	@Override
	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return result.get(timeout, unit);
	}
}
