/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A value in gdb's MI output: an MIConst, an MITuple or an MIList. */
public abstract class MIValue {
}
