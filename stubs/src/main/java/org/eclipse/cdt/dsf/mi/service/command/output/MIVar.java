/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** A child variable object listed by -var-list-children. */
public class MIVar {
	private final MITuple fields;

	public MIVar(MITuple fields) {
		this.fields = fields;
	}

	public String getVarName() {
		return fields.getString("name", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The child's expression relative to its parent: a member name or an array index. */
	public String getExp() {
		return fields.getString("exp", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int getNumChild() {
		return Integer.parseInt(fields.getString("numchild", "0")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getType() {
		return fields.getString("type", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
