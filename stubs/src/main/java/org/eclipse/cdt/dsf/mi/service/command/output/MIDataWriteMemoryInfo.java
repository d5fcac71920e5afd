/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The answer to -data-write-memory. */
public class MIDataWriteMemoryInfo extends MIInfo {
	public MIDataWriteMemoryInfo(MIOutput output) {
		super(output);
	}
}
