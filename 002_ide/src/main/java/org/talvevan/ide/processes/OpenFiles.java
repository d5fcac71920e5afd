/*
 * Schedules two workbench actions on the UI thread: revealing a project in the Project Explorer
 * view and opening a project file in its default editor. Both return at once, skip quietly when
 * there is no active page, and log open failures instead of throwing them.
 */
package org.talvevan.ide.processes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Shows a new project in the Project Explorer and opens one of its files in an editor.
 */
public class OpenFiles {
	private static final String PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$

	private static IWorkbenchPage getPage() {
		// The active window can be null, so the page lookup yields null instead of failing and
		// each caller returns early.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	public static void selectProject(IProject project) {
		Display.getDefault().asyncExec(() -> {
			IWorkbenchPage page = getPage();
			if (page == null) {
				return;
			}
			try {
				IViewPart view = page.showView(PROJECT_EXPLORER);
				if (view instanceof ISetSelectionTarget) {
					((ISetSelectionTarget) view).selectReveal(new StructuredSelection(project));
				}
			} catch (PartInitException e) {
				Logging.logError("Exception occurred", e, Activator.PLUGIN_ID); //$NON-NLS-1$
			}
		});
	}

	/** path is relative to the project. */
	public static void doOpenFiles(IProject project, String path) {
		// The handle is made now, but its existence is checked only when the UI runnable runs, so
		// a file created before then still opens.
		IFile file = project.getFile(path);
		Display.getDefault().asyncExec(() -> {
			IWorkbenchPage page = getPage();
			if (page == null || !file.exists()) {
				return;
			}
			try {
				IDE.openEditor(page, file);
			} catch (PartInitException e) {
				Logging.logError("Exception occurred", e, Activator.PLUGIN_ID); //$NON-NLS-1$
			}
		});
	}
}
