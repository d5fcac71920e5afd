/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.List;

/** A {name=value,...} of gdb's MI output; also the fields of a record. */
public class MITuple extends MIValue {
	private final MIResult[] results;

	public MITuple(List<MIResult> results) {
		this.results = results.toArray(new MIResult[0]);
	}

	public MIResult[] getMIResults() {
		return results;
	}

	/** The value named so, or null. */
	public MIValue getField(String name) {
		for (MIResult result : results) {
			if (result.getVariable().equals(name)) {
				return result.getMIValue();
			}
		}
		return null;
	}

	/** The text of the constant named so, or the default when there is none. */
	public String getString(String name, String defaultValue) {
		MIValue value = getField(name);
		return value instanceof MIConst ? ((MIConst) value).getString() : defaultValue;
	}

	/** The values of the list named so (the values of a name=value list), none when absent. */
	public MIValue[] getList(String name) {
		MIValue value = getField(name);
		return value instanceof MIList ? ((MIList) value).getValues() : new MIValue[0];
	}
}
