/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The answer to -var-show-attributes. */
public class MIVarShowAttributesInfo extends MIInfo {
	public MIVarShowAttributesInfo(MIOutput output) {
		super(output);
	}

	public boolean isEditable() {
		return "editable".equals(getFields().getString("attr", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
