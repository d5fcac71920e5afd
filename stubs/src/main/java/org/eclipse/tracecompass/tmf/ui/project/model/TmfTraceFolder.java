/* Stand-in for Trace Compass's Traces folder element (org.eclipse.tracecompass.tmf.ui.project.model), which no reachable registry serves. */
package org.eclipse.tracecompass.tmf.ui.project.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class TmfTraceFolder {
	private final IFolder folder;

	TmfTraceFolder(IFolder folder) {
		this.folder = folder;
	}

	/** A trace element for each file in the folder; none when the folder does not exist. */
	public List<TmfTraceElement> getTraces() {
		List<TmfTraceElement> traces = new ArrayList<>();
		try {
			if (folder.exists()) {
				for (IResource member : folder.members()) {
					if (member instanceof IFile) {
						traces.add(new TmfTraceElement((IFile) member));
					}
				}
			}
		} catch (CoreException e) {
			// a folder that cannot be read holds no traces
		}
		return traces;
	}
}
