/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The answer to -var-create: the new variable object's name, child count, value and type. */
public class MIVarCreateInfo extends MIInfo {
	public MIVarCreateInfo(MIOutput output) {
		super(output);
	}

	public String getName() {
		return getFields().getString("name", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int getNumChildren() {
		return Integer.parseInt(getFields().getString("numchild", "0")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getValue() {
		return getFields().getString("value", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getType() {
		return getFields().getString("type", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
