/*
 * Listens to platform debug events and, whenever a GDB process terminates, logs the text captured
 * so far on the output monitor of its launch's debug target process. register and unregister add
 * and remove this same instance with the DebugPlugin, so they must be called in pairs for the
 * listener to stop receiving events.
 */
package org.talvevan.ide.tools.riscv.gcov.listener;

import org.eclipse.cdt.dsf.gdb.launching.GDBProcess;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.talvevan.ide.tools.logging.Logging;

public class GdbEventListener implements IDebugEventSetListener {
	public void register() {
		DebugPlugin.getDefault().addDebugEventListener(this);
	}

	public void unregister() {
		DebugPlugin.getDefault().removeDebugEventListener(this);
	}

	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		for (DebugEvent event : events) {
			if (event.getKind() == DebugEvent.TERMINATE) {
				Object target = event.getSource();
				if (target instanceof GDBProcess) {
					GDBProcess gdbProcess = (GDBProcess) target;
			        ILaunch launch = gdbProcess.getLaunch();
			        IDebugTarget iTarget = launch.getDebugTarget();
			        if (iTarget != null && iTarget.getProcess() != null && iTarget.getProcess().getStreamsProxy() != null) {
			        	String output = iTarget.getProcess().getStreamsProxy().getOutputStreamMonitor().getContents();
			        	Logging.logInfo("[LOG] GDB Event Received: " + output, "");
			        }
				}
				// Runs for every terminate event, not just those from a GDB process.
				System.out.println("GDB Event Received: " + event.toString());
			}
		}
	}

}
