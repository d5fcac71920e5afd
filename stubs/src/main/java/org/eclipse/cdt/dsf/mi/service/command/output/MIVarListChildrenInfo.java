/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The answer to -var-list-children: the child variable objects. */
public class MIVarListChildrenInfo extends MIInfo {
	public MIVarListChildrenInfo(MIOutput output) {
		super(output);
	}

	public MIVar[] getMIVars() {
		MIValue[] children = getFields().getList("children"); //$NON-NLS-1$
		MIVar[] vars = new MIVar[children.length];
		for (int i = 0; i < vars.length; i++) {
			vars[i] = new MIVar((MITuple) children[i]);
		}
		return vars;
	}
}
