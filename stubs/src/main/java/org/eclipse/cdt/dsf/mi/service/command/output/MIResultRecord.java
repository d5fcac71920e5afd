/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The ^ record that ends the answer to a command: its token, class (done, running, connected, error, exit) and fields. */
public class MIResultRecord {
	private final int token;
	private final String resultClass;
	private final MITuple fields;

	public MIResultRecord(int token, String resultClass, MITuple fields) {
		this.token = token;
		this.resultClass = resultClass;
		this.fields = fields;
	}

	public int getToken() {
		return token;
	}

	public String getResultClass() {
		return resultClass;
	}

	public MIResult[] getMIResults() {
		return fields.getMIResults();
	}

	public MITuple getFields() {
		return fields;
	}
}
