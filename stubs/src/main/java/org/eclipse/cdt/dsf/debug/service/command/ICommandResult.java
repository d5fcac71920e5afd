/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.debug.service.command;

/** The answer to an ICommand. */
public interface ICommandResult {
}
