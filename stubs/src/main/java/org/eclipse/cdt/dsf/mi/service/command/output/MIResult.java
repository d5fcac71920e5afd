/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A name=value pair of gdb's MI output. */
public class MIResult {
	private final String variable;
	private final MIValue value;

	public MIResult(String variable, MIValue value) {
		this.variable = variable;
		this.value = value;
	}

	public String getVariable() {
		return variable;
	}

	public MIValue getMIValue() {
		return value;
	}
}
