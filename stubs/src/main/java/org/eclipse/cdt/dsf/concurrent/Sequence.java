/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Steps run one after the other on the executor, each completing its monitor before the next
 * starts. A failed step rolls back the steps done so far, in reverse order, and fails the sequence.
 */
public abstract class Sequence implements Runnable, Future<Object> {

	public abstract static class Step {
		public abstract void execute(RequestMonitor rm);

		public void rollBack(RequestMonitor rm) {
			rm.done();
		}
	}

	private final DsfExecutor executor;
	private final IProgressMonitor progressMonitor;
	private final CompletableFuture<Object> result = new CompletableFuture<>();

	public Sequence(DsfExecutor executor) {
		this(executor, null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Both task names are ignored here, while DSF's Sequence shows them on the progress monitor.
	 */
	public Sequence(DsfExecutor executor, IProgressMonitor pm, String taskName, String rollbackTaskName) {
		this.executor = executor;
		this.progressMonitor = pm == null ? new NullProgressMonitor() : pm;
	}

	public abstract Step[] getSteps();

	public DsfExecutor getExecutor() {
		return executor;
	}

	public IProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	@Override
	public void run() {
		progressMonitor.beginTask("", getSteps().length); //$NON-NLS-1$
		step(0);
	}

	private void step(int index) {
		Step[] steps = getSteps();
		if (index == steps.length || result.isDone()) {
			progressMonitor.done();
			result.complete(null);
			return;
		}
		steps[index].execute(new RequestMonitor(executor, null) {
			@Override
			protected void handleSuccess() {
				progressMonitor.worked(1);
				// A canceled progress monitor ends the sequence as a success with no rollback,
				// whereas DSF's Sequence rolls back the steps done and reports the cancellation.
				step(progressMonitor.isCanceled() ? steps.length : index + 1);
			}

			@Override
			protected void handleFailure() {
				rollBack(index - 1, new CoreException(getStatus()));
			}
		});
	}

	private void rollBack(int index, CoreException failure) {
		if (index < 0) {
			progressMonitor.done();
			result.completeExceptionally(failure);
			return;
		}
		getSteps()[index].rollBack(new RequestMonitor(executor, null) {
			@Override
			protected void handleCompleted() {
				rollBack(index - 1, failure);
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
	public Object get() throws InterruptedException, ExecutionException {
		return result.get();
	}

	@Override
	public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return result.get(timeout, unit);
	}
}
