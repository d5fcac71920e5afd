/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

/** Sends commands to the debugger and completes each monitor with the answer. */
public interface ICommandControlService extends IDsfService {

	interface ICommandControlDMContext extends IDMContext {
	}

	ICommandControlDMContext getContext();

	<V extends ICommandResult> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm);
}
