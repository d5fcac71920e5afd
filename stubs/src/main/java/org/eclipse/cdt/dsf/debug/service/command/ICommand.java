/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/** A command to the debugger whose answer is a V. */
public interface ICommand<V extends ICommandResult> {
	IDMContext getContext();
}
