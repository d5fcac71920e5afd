/*
 * Stand-in for CDT's "Includes" node of a C/C++ project in the Project Explorer
 * (org.eclipse.cdt.internal.ui.cview.IncludeRefContainer).
 */
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.cdt.core.model.ICProject;

public class IncludeRefContainer {
	private final ICProject project;

	public IncludeRefContainer(ICProject project) {
		this.project = project;
	}

	public ICProject getCProject() {
		return project;
	}
}
