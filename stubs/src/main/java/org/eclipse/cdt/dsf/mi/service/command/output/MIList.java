/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.List;

/** A [...] of gdb's MI output, of values or of name=value pairs. */
public class MIList extends MIValue {
	private final MIValue[] values;
	private final MIResult[] results;

	public MIList(List<MIValue> values, List<MIResult> results) {
		this.values = values.toArray(new MIValue[0]);
		this.results = results.toArray(new MIResult[0]);
	}

	public MIValue[] getMIValues() {
		return values;
	}

	public MIResult[] getMIResults() {
		return results;
	}

	/** The values, or for a list of name=value pairs the value of each pair. */
	public MIValue[] getValues() {
		if (results.length == 0) {
			return values;
		}
		MIValue[] all = new MIValue[results.length];
		for (int i = 0; i < all.length; i++) {
			all[i] = results[i].getMIValue();
		}
		return all;
	}
}
