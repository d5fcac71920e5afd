/* Stand-in for CDT core (org.eclipse.cdt.core), which no reachable registry serves. */
package org.eclipse.cdt.core.resources;

import org.eclipse.cdt.core.ConsoleOutputStream;

/** A project's build console. */
public interface IConsole {
	ConsoleOutputStream getInfoStream();
}
