/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The answer to -var-update: the variable objects whose value changed. */
public class MIVarUpdateInfo extends MIInfo {
	public MIVarUpdateInfo(MIOutput output) {
		super(output);
	}

	public MIVarChange[] getMIVarChanges() {
		MIValue[] changes = getFields().getList("changelist"); //$NON-NLS-1$
		MIVarChange[] result = new MIVarChange[changes.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new MIVarChange((MITuple) changes[i]);
		}
		return result;
	}
}
