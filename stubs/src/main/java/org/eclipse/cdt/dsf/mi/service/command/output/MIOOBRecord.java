/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** An out-of-band record of gdb's MI output: a stream or an asynchronous record. */
public abstract class MIOOBRecord {
}
