/* Stand-in for CDT's Includes node of a C/C++ project in the Project Explorer (org.eclipse.cdt.internal.ui.cview), which no reachable registry serves; the stand-in's tree shows no such node. */
package org.eclipse.cdt.internal.ui.cview;

import org.eclipse.cdt.core.model.ICProject;

public class IncludeRefContainer {
	private final ICProject cproject;

	public IncludeRefContainer(ICProject cproject) {
		this.cproject = cproject;
	}

	public ICProject getCProject() {
		return cproject;
	}
}
