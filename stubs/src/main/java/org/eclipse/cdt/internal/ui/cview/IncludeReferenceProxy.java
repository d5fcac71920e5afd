/*
 * Stand-in for CDT's include folder node under a project's "Includes" node in the Project Explorer
 * (org.eclipse.cdt.internal.ui.cview.IncludeReferenceProxy).
 */
package org.eclipse.cdt.internal.ui.cview;

public class IncludeReferenceProxy {
	private final IncludeRefContainer container;

	public IncludeReferenceProxy(IncludeRefContainer container) {
		this.container = container;
	}

	public IncludeRefContainer getIncludeRefContainer() {
		return container;
	}
}
