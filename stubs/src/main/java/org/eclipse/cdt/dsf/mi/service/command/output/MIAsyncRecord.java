/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** An asynchronous record: * (execution state), + (status) or = (notification), with its class and fields. */
public class MIAsyncRecord extends MIOOBRecord {
	private final char kind;
	private final String asyncClass;
	private final MITuple fields;

	public MIAsyncRecord(char kind, String asyncClass, MITuple fields) {
		this.kind = kind;
		this.asyncClass = asyncClass;
		this.fields = fields;
	}

	public char getKind() {
		return kind;
	}

	/** For example "stopped" or "running". */
	public String getAsyncClass() {
		return asyncClass;
	}

	public MITuple getFields() {
		return fields;
	}
}
