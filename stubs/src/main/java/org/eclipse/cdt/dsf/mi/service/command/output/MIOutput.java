/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** gdb's whole answer to a command: the out-of-band records printed while it ran and the result record. */
public class MIOutput {
	private final MIResultRecord resultRecord;
	private final MIOOBRecord[] oobRecords;

	public MIOutput(MIResultRecord resultRecord, MIOOBRecord[] oobRecords) {
		this.resultRecord = resultRecord;
		this.oobRecords = oobRecords;
	}

	public MIResultRecord getMIResultRecord() {
		return resultRecord;
	}

	public MIOOBRecord[] getMIOOBRecords() {
		return oobRecords;
	}
}
