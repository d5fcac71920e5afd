/* Stand-in for Trace Compass's view output of an analysis (org.eclipse.tracecompass.tmf.ui.analysis), which no reachable registry serves: the stand-in draws no analysis views (statistics, flame chart), it names the output asked for in the active trace's events editor. */
package org.eclipse.tracecompass.tmf.ui.analysis;

import org.eclipse.tracecompass.tmf.ui.editors.TmfEventsEditor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class TmfAnalysisViewOutput {
	private final String viewId;
	private final String analysisId;

	public TmfAnalysisViewOutput(String viewId, String analysisId) {
		this.viewId = viewId;
		this.analysisId = analysisId;
	}

	public void requestOutput() {
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (editor instanceof TmfEventsEditor) {
			((TmfEventsEditor) editor).addOutput(viewId + " of " + analysisId); //$NON-NLS-1$
		}
	}
}
