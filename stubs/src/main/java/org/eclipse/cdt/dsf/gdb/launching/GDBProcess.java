/* Stand-in for CDT's DSF-GDB launching (org.eclipse.cdt.dsf.gdb.launching), which no reachable registry serves. */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.RuntimeProcess;

/** The gdb process of a launch; its console shows gdb's MI output. */
public class GDBProcess extends RuntimeProcess {
	public GDBProcess(ILaunch launch, Process process, String name, Map<String, String> attributes) {
		super(launch, process, name, attributes);
	}
}
