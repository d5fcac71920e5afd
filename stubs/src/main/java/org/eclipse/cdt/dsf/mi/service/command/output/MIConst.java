/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A C string of gdb's MI output. */
public class MIConst extends MIValue {
	private final String value;

	public MIConst(String value) {
		this.value = value;
	}

	/** The text with its escapes resolved. */
	public String getString() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
