/*
 * Finds a project and the text the user selected in the active console or terminal view. It passes
 * that text to BinaryGenerator to write binary files into the project, then reports the outcome.
 * The project is resolved in a fixed order: the active console's name, then the Project Explorer
 * selection, then every process console's name, and finally Common.getCurrentProject. Text is read
 * only once a project is known. A diagnosis from ProfilingErrorDiagnostic outranks the file map
 * when choosing which dialog to show.
 */
package org.talvevan.ide.tools.riscv.gcov.handlers;

import java.nio.file.Path;
import java.util.Map;

import org.eclipse.cdt.internal.core.model.CContainer;
import org.eclipse.cdt.internal.core.model.TranslationUnit;
import org.eclipse.cdt.internal.ui.cview.IncludeRefContainer;
import org.eclipse.cdt.internal.ui.cview.IncludeReferenceProxy;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.tm.internal.terminal.emulator.VT100TerminalControl;
import org.eclipse.tm.terminal.view.ui.view.TerminalsView;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.internal.console.ConsoleView;
import org.talvevan.ide.common.Common;
import org.talvevan.ide.common.PackageUrl;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.riscv.gcov.common.CustomConfirmationDialog;
import org.talvevan.ide.tools.riscv.gcov.operation.BinaryGenerator;
import org.talvevan.ide.tools.riscv.gcov.operation.ProfilingErrorDiagnostic;

/**
 * Generates binary files from the hex dump text selected in a console or terminal view.
 */
public class GcovHexLogHandler extends AbstractHandler {

	/**
	 * the command has been executed, so extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Map<String, Path> filemap = null;
		String analyzedText = null;
		IProject project = null;
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		IWorkbenchPage page = window.getActivePage();
		IWorkbenchPart part = page.getActivePart();
		// Only a ConsoleView as the active part supplies a console name.
		// Common.getProjectByConsoleName turns that name into a project.
		if (part instanceof ConsoleView) {
			ConsoleView cv = (ConsoleView) part;
			String cvname = cv.getConsole().getName();
			project = Common.getProjectByConsoleName(cvname);
		}

		ISelectionProvider provider = null;
		ISelectionService selectionService = window.getSelectionService();
		// The Project Explorer selection is fetched by view id, so it is available even while a
		// console view has focus.
		ISelection selection = selectionService.getSelection("org.eclipse.ui.navigator.ProjectExplorer");

		if (project == null && selection instanceof TreeSelection) {
			TreeSelection sel = (TreeSelection) selection;
			Object firstElement = sel.getFirstElement();
			// On an empty selection the workspace is refreshed and the first element is read
			// again. A failing refresh is only logged.
			if (firstElement == null) {
				IWorkspace ws = ResourcesPlugin.getWorkspace();

				try {
					ws.getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (CoreException e1) {
					Logging.logError("Exception occurred", e1, "");
				}
				firstElement = sel.getFirstElement();
			}
			if (firstElement != null) {
				// Each branch maps a Project Explorer node to its owning project: resource files
				// directly, and CDT elements through their C project. Any other node type leaves
				// project null for the fallbacks below.
				if (firstElement instanceof IProject) {
					project = (IProject) firstElement;
				} else if (firstElement instanceof File) {
					File file = (File) firstElement;
					project = file.getProject();
				} else if (firstElement instanceof CContainer) {
					CContainer cContainer = (CContainer) firstElement;
					project = cContainer.getCProject().getProject();

				} else if (firstElement instanceof IncludeRefContainer) {
					IncludeRefContainer includeRefContainer = (IncludeRefContainer) firstElement;
					project = includeRefContainer.getCProject().getProject();
				}

				else if (firstElement instanceof IncludeReferenceProxy) {
					IncludeReferenceProxy includeReference = (IncludeReferenceProxy) firstElement;
					project = includeReference.getIncludeRefContainer().getCProject().getProject();
				} else if (firstElement instanceof TranslationUnit) {
					TranslationUnit translationUnit = (TranslationUnit) firstElement;
					project = translationUnit.getCProject().getProject();
				}
			}
		}
		if (project == null) {
			IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
			IConsole[] consoles = consoleManager.getConsoles();
			// The loop does not stop at a match. Each ProcessConsole whose name maps to a project
			// overwrites project, so the last such console's project is what remains.
			for (IConsole console : consoles) {
				if (console instanceof ProcessConsole) {
					ProcessConsole con = (ProcessConsole) console;
					String conname = con.getName();
					IProject found = Common.getProjectByConsoleName(conname);
					if (found != null) {
						project = found;
					}
				}
			}
		}
		if (project == null) {
			// This is the last fallback; if it also yields null, no text is read and the "no
			// files" path follows.
			project = Common.getCurrentProject();
		}
		if (project != null) {
			try {

				// For a console view, the selection provider yields an ITextSelection whose text
				// is the highlighted console output.
				if (part instanceof IConsoleView) {
					IConsoleView cv = (IConsoleView) part;

					provider = cv.getSite().getSelectionProvider();
					if (provider != null) {

						ISelection providerSelection = provider.getSelection();
						if (providerSelection instanceof ITextSelection) {
							ITextSelection textSelection = (ITextSelection) providerSelection;
							String selectedText = textSelection.getText();
							analyzedText = selectedText;
							filemap = BinaryGenerator.generateBinaryFromLog(selectedText, project);
						}
					}
				} else if (part instanceof TerminalsView) {
					// For the terminal view, the selection is the active CTabItem. The highlighted
					// text comes from the VT100TerminalControl stored as the tab's data.
					TerminalsView tsv = (TerminalsView) part;

					provider = tsv.getSite().getSelectionProvider();
					if (provider != null) {
						ISelection providerSelection = provider.getSelection();
						if (providerSelection instanceof StructuredSelection) {
							StructuredSelection structuredSelection = (StructuredSelection) providerSelection;
							Object firstElement = structuredSelection.getFirstElement();
							if (firstElement instanceof CTabItem) {
								CTabItem item = (CTabItem) firstElement;
								Object data = item.getData();
								if (data instanceof VT100TerminalControl) {
									VT100TerminalControl control = (VT100TerminalControl) data;
									if (control != null) {
										String selectedText = control.getSelection();
										analyzedText = selectedText;
										filemap = BinaryGenerator.generateBinaryFromLog(selectedText, project);

									}
								}
							}
						}
					}
				}

				// The refresh runs even when no text was found. A CoreException from it lands in
				// the catch below, and filemap keeps whatever was already produced.
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				Logging.logError("Exception occurred", e, "");
			}

		}

		Shell shell = window.getShell();

		// analyzedText is null when no project was found or when the active part offered no
		// selected text.
		ProfilingErrorDiagnostic.Result diagnostic = ProfilingErrorDiagnostic.diagnose(analyzedText);
		if (diagnostic.hasError()) {
			showDiagnosticDialog(shell, filemap, diagnostic);
		} else if (filemap == null || filemap.isEmpty()) {
			MessageDialog.openError(shell, "Message", "No files have been generated.");
		} else {

			showInfoDialog(shell, filemap);
		}
		return null;
	}

	/**
	 * after execution finish ,display this message information on GUI
	 * 
	 * @param shell
	 * @param filemap
	 */
	public void showInfoDialog(Shell shell, Map<String, Path> filemap) {

		// Keys are passed through PackageUrl.formatUrl before display, unlike the plain keys shown by
		// the file-based handler.
		StringBuilder messageBuilder = new StringBuilder();

		for (Map.Entry<String, Path> entry : filemap.entrySet()) {
			messageBuilder.append(PackageUrl.formatUrl(entry.getKey())).append("\n");
		}

		String message = messageBuilder.toString();

		// Create custom confirmation dialog

		CustomConfirmationDialog dialog = new CustomConfirmationDialog(shell, "Parse and Generate HexDump Finish",
				"The following files were generated:", message);

		dialog.open();
	}

	/**
	 * This dialog shows generated files first, formatted through PackageUrl.formatUrl, then the
	 * diagnostic message. The "Errors and suggestions" header is added only when there are files
	 * to separate from it.
	 */
	public void showDiagnosticDialog(Shell shell, Map<String, Path> filemap, ProfilingErrorDiagnostic.Result diagnostic) {
		StringBuilder messageBuilder = new StringBuilder();

		if (filemap != null && !filemap.isEmpty()) {
			messageBuilder.append("The following files were generated:\n");
			for (Map.Entry<String, Path> entry : filemap.entrySet()) {
				messageBuilder.append(PackageUrl.formatUrl(entry.getKey())).append("\n");
			}
			messageBuilder.append("\nErrors and suggestions:\n");
		}

		messageBuilder.append(ProfilingErrorDiagnostic.buildMessage(diagnostic));

		// The explanation line is chosen by whether the map has any entries, with a null map
		// treated like an empty one.
		String explain = (filemap == null || filemap.isEmpty()) ? "Errors were found in the analyzed output, no files have been generated."
				: "Errors were found in the analyzed output, please check the suggestions below.";
		// This dialog also receives the error image key, which the info dialog does not.
		CustomConfirmationDialog dialog = new CustomConfirmationDialog(shell, "Profiling Error Diagnostic", explain,
				messageBuilder.toString(), 560, 360, Dialog.DLG_IMG_MESSAGE_ERROR);
		dialog.open();
	}
}
