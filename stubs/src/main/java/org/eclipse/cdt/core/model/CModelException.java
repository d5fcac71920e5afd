/* Stand-in for CDT's CModelException (org.eclipse.cdt.core.model): a failure of the C model. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class CModelException extends CoreException {
	private static final long serialVersionUID = 1L;

	public CModelException(IStatus status) {
		super(status);
	}
}
