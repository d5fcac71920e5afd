/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A & stream record: gdb's own log output. */
public class MILogStreamOutput extends MIStreamRecord {
	public MILogStreamOutput(String text) {
		super(text);
	}
}
