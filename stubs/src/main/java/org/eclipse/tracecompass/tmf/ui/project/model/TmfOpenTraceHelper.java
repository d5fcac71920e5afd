/* Stand-in for Trace Compass's trace opening (org.eclipse.tracecompass.tmf.ui.project.model), which no reachable registry serves: a trace of a known type opens in the stand-in's events editor. */
package org.eclipse.tracecompass.tmf.ui.project.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tracecompass.tmf.core.project.model.TmfTraceType;
import org.eclipse.tracecompass.tmf.ui.editors.TmfEventsEditor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class TmfOpenTraceHelper {

	/** Opens the element's trace, or activates the editor that shows it already; a trace without a known type stays closed. */
	public static IStatus openFromElement(TmfTraceElement element) {
		if (TmfTraceType.getTraceType(element.getTraceType()) == null) {
			return Status.error("No known trace type is set for " + element.getName()); //$NON-NLS-1$
		}
		try {
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), (IFile) element.getResource(),
					TmfEventsEditor.ID);
			return Status.OK_STATUS;
		} catch (PartInitException e) {
			return e.getStatus();
		}
	}
}
