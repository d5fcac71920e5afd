/* Stand-in for CDT's DSF-GDB (org.eclipse.cdt.dsf.mi.service), which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service;

import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;

/** The command control of a session that talks gdb's MI. */
public interface IMICommandControl extends ICommandControlService {
	CommandFactory getCommandFactory();
}
