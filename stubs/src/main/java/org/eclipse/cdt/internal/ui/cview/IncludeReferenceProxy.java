/* Stand-in for CDT's include folder node under the Includes node (org.eclipse.cdt.internal.ui.cview), which no reachable registry serves. */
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
