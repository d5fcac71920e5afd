/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;

/** The answer to an MI command; the subclasses read their command's fields from it. */
public class MIInfo implements ICommandResult {
	private final MIOutput output;

	public MIInfo(MIOutput output) {
		this.output = output;
	}

	public MIOutput getMIOutput() {
		return output;
	}

	public boolean isError() {
		return "error".equals(output.getMIResultRecord().getResultClass()); //$NON-NLS-1$
	}

	/** gdb's error message, or "" when the command succeeded. */
	public String getErrorMsg() {
		return isError() ? getFields().getString("msg", "") : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The fields of the result record. */
	protected MITuple getFields() {
		return output.getMIResultRecord().getFields();
	}
}
