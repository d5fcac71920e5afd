/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A @ stream record: the output of the program being debugged. */
public class MITargetStreamOutput extends MIStreamRecord {
	public MITargetStreamOutput(String text) {
		super(text);
	}
}
