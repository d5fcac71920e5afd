/* Stand-in for Trace Compass's element of a trace project (org.eclipse.tracecompass.tmf.ui.project.model), which no reachable registry serves. */
package org.eclipse.tracecompass.tmf.ui.project.model;

import org.eclipse.core.resources.IProject;

public class TmfProjectElement {
	private final IProject project;

	TmfProjectElement(IProject project) {
		this.project = project;
	}

	/** The project's Traces folder, whether or not it exists yet. */
	public TmfTraceFolder getTracesFolder() {
		return new TmfTraceFolder(project.getFolder("Traces")); //$NON-NLS-1$
	}

	/** The stand-in's elements read the resources whenever they are asked, so there is nothing to refresh. */
	public void refresh() {
	}
}
