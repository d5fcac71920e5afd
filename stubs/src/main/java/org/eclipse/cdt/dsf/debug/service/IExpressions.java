/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

/** The expression service of a session. */
public interface IExpressions extends IDsfService {

	interface IExpressionDMContext extends IDMContext {
		String getExpression();
	}

	IExpressionDMContext createExpression(IDMContext ctx, String expression);
}
