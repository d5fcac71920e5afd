/* Stand-in for Embedded CDT's debugging plug-ins, which no reachable registry serves. */
package org.eclipse.embedcdt.debug.gdbjtag.core.dsf;

import org.eclipse.cdt.dsf.service.IDsfService;

/** The session's service that runs the gdb server (the probe's server, or the board itself). */
public interface IGdbServerBackendService extends IDsfService {
}
