/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A stream record: text gdb, the target or the log printed. */
public abstract class MIStreamRecord extends MIOOBRecord {
	private final String text;

	protected MIStreamRecord(String text) {
		this.text = text;
	}

	public String getString() {
		return text;
	}
}
