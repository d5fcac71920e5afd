/* Stand-in for CDT's DSF-GDB MI output model, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service.command.output;

/** The answer to -var-info-path-expression: the expression that names the variable object from the top. */
public class MIVarInfoPathExpressionInfo extends MIInfo {
	public MIVarInfoPathExpressionInfo(MIOutput output) {
		super(output);
	}

	public String getFullExpression() {
		return getFields().getString("path_expr", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
