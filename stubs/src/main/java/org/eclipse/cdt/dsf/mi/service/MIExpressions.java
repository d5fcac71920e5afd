/* Stand-in for CDT's DSF-GDB expression service, which no reachable registry serves. */
package org.eclipse.cdt.dsf.mi.service;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;

/** Makes the expression contexts that MI commands about an expression are made with. */
public class MIExpressions extends AbstractDsfService implements IExpressions {

	private record ExpressionDMContext(String getSessionId, String getExpression) implements IExpressionDMContext {
	}

	public MIExpressions(DsfSession session) {
		super(session);
	}

	@Override
	public void initialize(RequestMonitor rm) {
		register(new String[] { IExpressions.class.getName() }, null);
		rm.done();
	}

	@Override
	public IExpressionDMContext createExpression(IDMContext ctx, String expression) {
		return new ExpressionDMContext(ctx.getSessionId(), expression);
	}
}
