/*
 * Opens a binary-analysis editor for a CDT binary picked in a viewer. The workbench calls
 * setEnabled with the current selection context: it collects the selected Binary elements into a
 * field and enables the command only when at least one is found. execute then takes the first of
 * them and asks the user for a command and arguments in a dialog. It opens the editor with an
 * input holding the binary, the command, the arguments and a working folder. A CoreException from
 * opening the editor is shown in an error dialog.
 */
package org.talvevan.ide.tools.riscv.binaryanalyzer.ui;

import java.io.File;
import java.util.ArrayList;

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

public class BinaryAnalyzerHandler extends AbstractHandler {

	private static final String ID_EDITOR = "org.talvevan.ide.tools.riscv.binaryanalyzer.ui.cskybinaryeditor";
	/**
	 * Filled by setEnabled and read by execute, so setEnabled must run before execute; the field
	 * starts out null.
	 */
	private ArrayList<Binary> binaries = null;
	
	private	BinaryAnalyzerCommandDialog	chooseBinCommandDialog;
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// With no selected binary nothing opens, and the event object itself is returned instead
		// of null.
		if(binaries.size() <= 0)
			return event;
		// Only the first selected binary is analyzed; any further selected binaries are not used.
		Binary binary = binaries.get(0);
		
		IWorkbenchPage ipage;
		try {
			ipage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			Shell shell = ipage.getWorkbenchWindow().getShell();
			
			chooseBinCommandDialog = new BinaryAnalyzerCommandDialog(shell);
		
			
			if (chooseBinCommandDialog.open() == Window.OK) {
				String command = chooseBinCommandDialog.getCommand();
				String args = chooseBinCommandDialog.getArgs();
				
				// The working directory is the location of the project that holds the
				// binary. A folder that does not exist is passed as null.
				String dirPath = binary.getCProject().getProject().getLocation().toOSString();
				File dirFile = new File(dirPath);
				dirFile = dirFile.exists() ? dirFile : null;
				
				BinaryAnalyzerEditorInput input = new BinaryAnalyzerEditorInput(binary, command, args, dirFile);
				IEditorPart part = ipage.openEditor(input, ID_EDITOR);
				// Besides the input, the command and arguments are also set on the editor
				// directly; any other kind of editor part is left as it is.
				if(part instanceof BinaryAnalyzerFileEditor) {
					BinaryAnalyzerFileEditor editor = (BinaryAnalyzerFileEditor) part;
					editor.setCommand(command);
					editor.setArgs(args);
					editor.setInput(input);
					if ((binary instanceof ISourceReference) && !(binary instanceof ITranslationUnit)) {
						EditorUtility.revealInEditor(part, binary);
					}
				}
		}
		
		} catch (CoreException e) {
			ErrorDialog.openError(HandlerUtil.getActiveShell(event), "Binary Analyzer", e.getMessage(), e.getStatus());
		}
		
		return null;
	}
	
	public void setEnabled(Object context) {
		ISelection selection = getSelection(context);
		binaries = getSelectedBinaries(selection);
		// The command is enabled exactly when the selection holds at least one Binary.
		setBaseEnabled(binaries.size() > 0);
	}
	
	protected ISelection getSelection(Object context) {
		Object s = HandlerUtil.getVariable(context, "selection");
		return s instanceof ISelection ? (ISelection) s : null;
	}
	
	public static ArrayList<Binary> getSelectedBinaries(ISelection selection) {
		ArrayList<Binary> binaries = new ArrayList<Binary>();
		// A null, empty or non-structured selection yields an empty list, never null, so callers
		// can call size() on the result directly.
		if (selection == null || selection.isEmpty() || !(selection instanceof IStructuredSelection))
			return binaries;
		Object[] selected = ((IStructuredSelection) selection).toArray();
		if (selected.length > 0) {
			for(Object sel : selected) {
				Binary binary = null;
				// Selected elements that are not Binary instances are skipped.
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
