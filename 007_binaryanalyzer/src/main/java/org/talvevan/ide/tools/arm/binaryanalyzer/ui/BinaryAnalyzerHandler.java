/*
 * Command handler that lets the user run an analysis command on a selected CDT Binary and view the
 * result in the analyzer editor. The workbench calls setEnabled with the current evaluation
 * context, which stores the selected binaries that execute later reads. execute shows a dialog for
 * the command and its arguments, builds an editor input from the first binary, the command, the
 * arguments and the project directory, and opens the editor. It then also passes the same values
 * directly to the editor part.
 */
package org.talvevan.ide.tools.arm.binaryanalyzer.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.cdt.core.model.ISourceReference;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.core.model.Binary;
import org.eclipse.cdt.internal.ui.util.EditorUtility;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class is Handler to work with menu command for Binary files.
 *
 */
public class BinaryAnalyzerHandler extends AbstractHandler {

	/**
	 * Editor ID passed to openEditor; an editor must be registered under exactly this ID for the
	 * editor to open.
	 */
	private static final String ID_EDITOR = "org.talvevan.ide.tools.arm.binaryanalyzer.ui.cskybinaryeditor"; //$NON-NLS-1$
	/**
	 * Replaced on every setEnabled call; holds only the selection elements that are Binary
	 * instances, in selection order.
	 */
	private ArrayList<Binary> binaries = null;

	private BinaryAnalyzerCommandDialog chooseBinCommandDialog;

	/**
	 * Call the selection dialog for disassemble binary and the open the result
	 * into the reader (editor)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Only the first binary is analysed even when several are selected; with none, the event
		// itself is returned instead of null.
		if (binaries.size() > 0) {
			Binary binary = binaries.get(0);
			try {
				IWorkbenchPage ipage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				Shell shell = ipage.getWorkbenchWindow().getShell();
				chooseBinCommandDialog = new BinaryAnalyzerCommandDialog(shell);

				// Cancelling the dialog skips everything below and returns null.
				if (chooseBinCommandDialog.open() == Window.OK) {
					// Enter analyze command
					String command = chooseBinCommandDialog.getCommand();
					String args = chooseBinCommandDialog.getArgs();

					// get construct directory path: the project that holds the binary
					String dirPath = binary.getCProject().getProject().getLocation().toOSString();
					File dirFile = new File(dirPath);
					// A project location missing on disk becomes null, so the editor input gets no
					// working directory.
					dirFile = dirFile.exists() ? dirFile : null;

					// open analyzer editor
					BinaryAnalyzerEditorInput input = new BinaryAnalyzerEditorInput(binary, command, args, dirFile);
					IEditorPart part = ipage.openEditor(input, ID_EDITOR);
					// Command, arguments and input are pushed into the part only when it is the
					// analyzer editor class; any other part is left as opened.
					if (part instanceof BinaryAnalyzerFileEditor) {
						((BinaryAnalyzerFileEditor) part).setCommand(command);
						((BinaryAnalyzerFileEditor) part).setArgs(args);
						((BinaryAnalyzerFileEditor) part).setInput(input);
						// Reveal is done only for source references that are not whole translation
						// units.
						if (binary instanceof ISourceReference && !(binary instanceof ITranslationUnit)) {
							EditorUtility.revealInEditor(part, binary);
						}
					}
				}
			} catch (CoreException e) {
				// A CoreException from opening the editor is shown in an error dialog rather than
				// thrown to the caller.
				ErrorDialog.openError(HandlerUtil.getActiveShell(event), "Binary Analyzer", e.getMessage(), e.getStatus()); //$NON-NLS-1$
			}
		} else {
			return event;
		}
		return null;
	}

	@Override
	public void setEnabled(Object context) {
		ISelection selection = getSelection(context);
		binaries = getSelectedBinaries(selection);
		// Enabled when at least one Binary is selected; for example, a source file plus one binary
		// enables the command.
		setBaseEnabled(binaries.size() > 0);
	}

	protected ISelection getSelection(Object context) {
		// Anything other than an ISelection gives null, which getSelectedBinaries treats as an
		// empty selection.
		Object value = HandlerUtil.getVariable(context, "selection"); //$NON-NLS-1$
		if (value instanceof ISelection) {
			return (ISelection) value;
		}
		return null;
	}

	public static ArrayList<Binary> getSelectedBinaries(ISelection selection) {
		ArrayList<Binary> binaries = new ArrayList<>();
		// Empty or non-structured selections give an empty list, never null; elements of other
		// types are skipped.
		if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
			Iterator<?> iterator = ((IStructuredSelection) selection).iterator();
			while (iterator.hasNext()) {
				Object sel = iterator.next();
				Binary binary = null;
				if (sel instanceof Binary) {
					binary = (Binary) sel;
				}
				if (binary != null) {
					binaries.add(binary);
				}
			}
		}
		return binaries;
	}
}
