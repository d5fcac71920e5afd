/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A variable object reported by -var-update, with its new value. */
public class MIVarChange {
	private final MITuple fields;

	public MIVarChange(MITuple fields) {
		this.fields = fields;
	}

	public String getVarName() {
		return fields.getString("name", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getValue() {
		return fields.getString("value", null); //$NON-NLS-1$
	}
}
