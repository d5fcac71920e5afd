/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The answer to -var-set-format: the value gdb shows. */
public class MIVarSetFormatInfo extends MIInfo {
	public MIVarSetFormatInfo(MIOutput output) {
		super(output);
	}

	public String getValue() {
		return getFields().getString("value", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
