/*
 * Stand-in for CDT's folder element (org.eclipse.cdt.internal.core.model.CContainer).
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.core.resources.IResource;

public class CContainer extends CElement {

	public CContainer(IResource folder) {
		super(folder);
	}
}
