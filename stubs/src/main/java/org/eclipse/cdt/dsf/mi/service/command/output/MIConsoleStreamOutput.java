/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A ~ stream record: the console output of gdb's CLI. */
public class MIConsoleStreamOutput extends MIStreamRecord {
	public MIConsoleStreamOutput(String text) {
		super(text);
	}
}
