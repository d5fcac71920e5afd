/*
 * Handles a command run on a file selected in a tree view. It reads the file's text and passes it
 * to BinaryGenerator, which turns the logged hex dump into files inside the file's project. It
 * then refreshes that project and reports the result. ProfilingErrorDiagnostic checks the same
 * text, and its errors take precedence over the file map. So a diagnostic dialog appears whenever
 * errors are found, an error box appears when nothing was generated, and otherwise the generated
 * names are listed.
 */
package org.talvevan.ide.tools.riscv.gcov.handlers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.riscv.gcov.common.CustomConfirmationDialog;
import org.talvevan.ide.tools.riscv.gcov.operation.BinaryGenerator;
import org.talvevan.ide.tools.riscv.gcov.operation.ProfilingErrorDiagnostic;

public class GcovHexFileHandler extends AbstractHandler {
	/**
	 * the command has been executed, so extract the needed information
	 * from the application context.
	 */

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// These three stay null unless the selection's first element is an existing IFile. With
		// null values the code falls through to the diagnosis and the "no files" message.
		Map<String, Path> filemap = null;
		String analyzedText = null;
		IProject project = null;
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// Only a TreeSelection is handled; any other selection kind produces no files.
		if (selection instanceof TreeSelection) {
			TreeSelection sel = (TreeSelection) selection;
			Object firstElement = sel.getFirstElement();

			if (firstElement instanceof IFile) {
				IFile selectedFile = (IFile) firstElement;
				if (selectedFile.exists()) {
					String filePath = selectedFile.getLocation().toOSString();
					project = selectedFile.getProject();

					String fileContent = null;
					try {
						InputStream fis = selectedFile.getContents();

						if (fis != null) {
							// Closing the reader in try-with-resources also closes the stream
							// returned by getContents.
							try (BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
								StringBuilder contentBuilder = new StringBuilder();
								String line;

								// Read file line by line
								while ((line = br.readLine()) != null) {
									// Appending "\n" after every line means non-empty content
									// always ends with a newline, whatever line endings the file
									// had.
									contentBuilder.append(line).append("\n");
								}

								fileContent = contentBuilder.toString();
							}

						}

					} catch (CoreException e1) {
						Logging.logError("Exception occurred", e1, "");
					} catch (IOException e) {
						Logging.logError("Exception occurred", e, "");
					}

					// If reading failed, fileContent is still null, and both the generator and the
					// diagnosis receive null.
					analyzedText = fileContent;
					filemap = BinaryGenerator.generateBinaryFromLog(fileContent, project);
				}
			}
		}

		if (project != null) {
			try {
				// Refreshing the whole project tree lets the workspace see files the generator
				// wrote directly to disk. Refresh failures are only logged.
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				Logging.logError("Exception occurred", e, "");
			}

		}

		Shell shell = window.getShell();

		// The diagnosis runs even when nothing was read, with analyzedText null in that case.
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
	 * When some files were produced, their keys are listed above a separator line, followed by the
	 * diagnostic message.
	 */
	public void showDiagnosticDialog(Shell shell, Map<String, Path> filemap, ProfilingErrorDiagnostic.Result diagnostic) {
		StringBuilder messageBuilder = new StringBuilder();

		if (filemap != null && !filemap.isEmpty()) {
			messageBuilder.append("The generated files are as follows :\n");
			for (Map.Entry<String, Path> entry : filemap.entrySet()) {
				messageBuilder.append(entry.getKey()).append("\n");
			}
			messageBuilder.append("\n----------------------------------------\n\n");
		}

		messageBuilder.append(ProfilingErrorDiagnostic.buildMessage(diagnostic));

		// The explanation line depends on whether the map has any entries, so an empty map counts
		// the same as null.
		String explain = (filemap == null || filemap.isEmpty()) ? "Errors were found in the analyzed output, no files have been generated."
				: "Errors were found in the analyzed output, please check the suggestions below.";
		CustomConfirmationDialog dialog = new CustomConfirmationDialog(shell, "Profiling Error Diagnostic", explain,
				messageBuilder.toString(), 640, 480);
		dialog.open();
	}

	public void showInfoDialog(Shell shell, Map<String, Path> filemap) {
		StringBuilder messageBuilder = new StringBuilder();
		// The map must be non-null here; execute calls this only when the map has entries. Keys
		// are shown one per line in the map's iteration order.
		for (Map.Entry<String, Path> entry : filemap.entrySet()) {
			messageBuilder.append(entry.getKey()).append("\n");
		}

		String message = messageBuilder.toString();
		CustomConfirmationDialog dialog = new CustomConfirmationDialog(shell, "Parse and Generate HexDump Finish",
				"The generated files are as follows :", message);

		dialog.open();
	}
}
