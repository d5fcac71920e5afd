/* Stand-in for CDT's DSF-GDB launching (org.eclipse.cdt.dsf.gdb.launching), which no reachable registry serves. */
package org.eclipse.cdt.dsf.gdb.launching;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIFrame;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIStackListFramesInfo;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * What the platform's Debug view shows of a gdb session (DSF shows it through its own view model,
 * which is not here): the target, its one thread and the thread's frames while it is stopped. The
 * target resumes, suspends and terminates; it does not step and has no breakpoints of its own.
 */
@SuppressWarnings("nls")
public class GdbDebugTarget extends GdbDebugElement implements IDebugTarget, IDebugEventSetListener {

	private final ILaunch launch;
	private final GDBControl control;
	private final TargetThread thread = new TargetThread(this);

	public GdbDebugTarget(ILaunch launch, GDBControl control) {
		super(null);
		this.launch = launch;
		this.control = control;
		control.addRunStateListener(suspended -> {
			thread.frames = null;
			thread.fireEvent(new DebugEvent(thread, suspended ? DebugEvent.SUSPEND : DebugEvent.RESUME,
					suspended ? DebugEvent.BREAKPOINT : DebugEvent.CLIENT_REQUEST));
			fireEvent(new DebugEvent(this, suspended ? DebugEvent.SUSPEND : DebugEvent.RESUME, DebugEvent.UNSPECIFIED));
		});
		DebugPlugin.getDefault().addDebugEventListener(this);
		fireCreationEvent();
	}

	/** Reports the target ended when gdb's process ends. */
	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		for (DebugEvent event : events) {
			if (event.getKind() == DebugEvent.TERMINATE && event.getSource() == control.getProcess()) {
				DebugPlugin.getDefault().removeDebugEventListener(this);
				fireTerminateEvent();
			}
		}
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	@Override
	public IProcess getProcess() {
		return control.getProcess();
	}

	@Override
	public IThread[] getThreads() {
		return isTerminated() ? new IThread[0] : new IThread[] { thread };
	}

	@Override
	public boolean hasThreads() {
		return !isTerminated();
	}

	@Override
	public String getName() {
		return "gdb-multiarch: " + launch.getLaunchConfiguration().getName();
	}

	/**
	 * Every breakpoint is refused, so the platform's breakpoint manager hands this target none,
	 * and the three breakpoint callbacks at the end stay empty.
	 */
	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	@Override
	public boolean canResume() {
		return !isTerminated() && isSuspended();
	}

	@Override
	public boolean canSuspend() {
		return !isTerminated() && !isSuspended();
	}

	@Override
	public boolean isSuspended() {
		return control.isSuspended();
	}

	@Override
	public void resume() {
		queue(control.getCommandFactory().createMIExecContinue(control.getContext()));
	}

	@Override
	public void suspend() {
		queue(control.getCommandFactory().createMIExecInterrupt(control.getContext()));
	}

	private void queue(ICommand<MIInfo> command) {
		control.queueCommand(command, new DataRequestMonitor<>(null, null));
	}

	@Override
	public boolean canTerminate() {
		return !isTerminated();
	}

	@Override
	public boolean isTerminated() {
		return control.getProcess().isTerminated();
	}

	@Override
	public void terminate() throws DebugException {
		launch.terminate();
	}

	@Override
	public boolean canDisconnect() {
		return false;
	}

	/**
	 * canDisconnect is false, so this does nothing; the platform's contract would detach the
	 * target.
	 */
	@Override
	public void disconnect() {
	}

	@Override
	public boolean isDisconnected() {
		return false;
	}

	@Override
	public boolean supportsStorageRetrieval() {
		return false;
	}

	/**
	 * Storage retrieval is reported as unsupported, and any call here throws rather than returning
	 * a block.
	 */
	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		throw new DebugException(Status.error("Memory blocks are not supported"));
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	/** The one thread of the target. */
	private static final class TargetThread extends GdbDebugElement implements IThread {
		/** The frames of the current stop, until the target runs again. */
		private volatile IStackFrame[] frames;

		TargetThread(GdbDebugTarget target) {
			super(target);
		}

		/** The frames gdb lists while the target is stopped, innermost first. */
		@Override
		public IStackFrame[] getStackFrames() {
			GDBControl control = ((GdbDebugTarget) getDebugTarget()).control;
			if (!isSuspended()) {
				return new IStackFrame[0];
			}
			IStackFrame[] result = frames;
			if (result == null) {
				MIOutput output = control.runCommand((MICommand<?>) control.getCommandFactory().createMIStackListFrames(control.getContext()));
				MIFrame[] listed = output == null ? new MIFrame[0] : new MIStackListFramesInfo(output).getMIFrames();
				result = new IStackFrame[listed.length];
				for (int i = 0; i < listed.length; i++) {
					result[i] = new Frame(this, listed[i]);
				}
				frames = result;
			}
			return result;
		}

		@Override
		public boolean hasStackFrames() {
			return isSuspended();
		}

		/**
		 * Always 0; gdb supplies no thread priority.
		 */
		@Override
		public int getPriority() {
			return 0;
		}

		@Override
		public IStackFrame getTopStackFrame() {
			IStackFrame[] frames = getStackFrames();
			return frames.length == 0 ? null : frames[0];
		}

		@Override
		public String getName() {
			return "Thread #1 (" + (isSuspended() ? "Suspended" : "Running") + ")";
		}

		/**
		 * No breakpoint is reported as the cause of a stop, even when the run-state listener has
		 * fired a BREAKPOINT event for it.
		 */
		@Override
		public IBreakpoint[] getBreakpoints() {
			return new IBreakpoint[0];
		}
	}

	/** A frame: "function() at file:line". */
	private static final class Frame extends GdbDebugElement implements IStackFrame {
		private final IThread thread;
		private final MIFrame frame;

		Frame(IThread thread, MIFrame frame) {
			super(thread.getDebugTarget());
			this.thread = thread;
			this.frame = frame;
		}

		@Override
		public IThread getThread() {
			return thread;
		}

		/**
		 * A frame never shows variables or registers here: these methods return empty arrays and
		 * false.
		 */
		@Override
		public IVariable[] getVariables() {
			return new IVariable[0];
		}

		@Override
		public boolean hasVariables() {
			return false;
		}

		@Override
		public int getLineNumber() {
			return frame.getLine();
		}

		/**
		 * -1 is the platform's value for an unknown character range, so an editor can place the
		 * frame by its line number only.
		 */
		@Override
		public int getCharStart() {
			return -1;
		}

		@Override
		public int getCharEnd() {
			return -1;
		}

		@Override
		public String getName() {
			return frame.getFile() == null ? frame.getFunction() + "() at " + frame.getAddress()
					: frame.getFunction() + "() at " + frame.getFile() + ":" + frame.getLine();
		}

		@Override
		public IRegisterGroup[] getRegisterGroups() {
			return new IRegisterGroup[0];
		}

		@Override
		public boolean hasRegisterGroups() {
			return false;
		}
	}
}
