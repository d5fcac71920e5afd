/* Stand-in for CDT's DSF-GDB (org.eclipse.cdt.dsf.gdb), which no reachable registry serves. */
package org.eclipse.cdt.dsf.gdb.service;

/** How gdb reaches the program: started locally, on a remote target, or a core file. */
public enum SessionType {
	LOCAL, REMOTE, CORE
}
