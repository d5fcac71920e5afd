/* Stand-in for Trace Compass's trace element (org.eclipse.tracecompass.tmf.ui.project.model), which no reachable registry serves: a trace file and its trace type. */
package org.eclipse.tracecompass.tmf.ui.project.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class TmfTraceElement {
	private final IFile file;
	private String traceType;

	TmfTraceElement(IFile file) {
		this.file = file;
		refreshTraceType();
	}

	public String getName() {
		return file.getName();
	}

	public IResource getResource() {
		return file;
	}

	/** The id of the trace type stored on the file, or null. */
	public String getTraceType() {
		return traceType;
	}

	/** Reads the trace type stored on the file again. */
	public void refreshTraceType() {
		traceType = TmfTraceTypeUIUtils.getTraceTypeId(file);
	}

	/** The stand-in has no tree of trace elements to redraw. */
	public void refreshViewer() {
	}

	/** The stand-in's element reads its file whenever it is asked, so there is nothing to refresh. */
	public void refresh() {
	}

	/** A trace of the Traces folder is its own element there. */
	public TmfTraceElement getElementUnderTraceFolder() {
		return this;
	}
}
