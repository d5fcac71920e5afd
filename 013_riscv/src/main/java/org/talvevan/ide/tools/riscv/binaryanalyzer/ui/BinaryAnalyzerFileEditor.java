package org.talvevan.ide.tools.riscv.binaryanalyzer.ui;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.riscv.binaryanalyzer.nl.ToolChainPath;
import org.talvevan.ide.tools.riscv.binaryanalyzer.toolfactory.ToolBinaryCommand;

/**
 * Read-only editor that shows what the toolchain command returns for its binary: the command is
 * looked up in the project's toolchain folder (the bare name when it is not there) and run by
 * ToolBinaryCommand.
 */
public class BinaryAnalyzerFileEditor extends EditorPart {

	private String command;
	private String args;
	private StyledText text;
	/** Input, command and arguments whose output the text shows. */
	private List<Object> shown;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof BinaryAnalyzerEditorInput)) {
			throw new PartInitException("Not a binary analyzer input: " + input); //$NON-NLS-1$
		}
		setSite(site);
		command = ((BinaryAnalyzerEditorInput) input).getCommand();
		args = ((BinaryAnalyzerEditorInput) input).getArgs();
		setInput(input);
	}

	@Override
	public void createPartControl(Composite parent) {
		text = new StyledText(parent, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setFont(JFaceResources.getTextFont());
		showOutput();
	}

	/** Shows the output of the editor's command for the input; runs it again when either changed. */
	@Override
	public void setInput(IEditorInput input) {
		super.setInput(input);
		setPartName(input.getName());
		setTitleToolTip(input.getToolTipText());
		showOutput();
	}

	private void showOutput() {
		List<Object> run = Arrays.asList(getEditorInput(), command, args);
		if (text == null || run.equals(shown)) {
			return;
		}
		shown = run;
		BinaryAnalyzerEditorInput input = (BinaryAnalyzerEditorInput) getEditorInput();
		String tool = ToolChainPath.getToolChainGCCBinPath(input.getBinary().getCProject().getProject(), command);
		try {
			ToolBinaryCommand toolCommand = new ToolBinaryCommand(tool.isEmpty() ? command : tool, args,
					input.getBinary().getResource().getLocation().toOSString());
			toolCommand.setDirFile(input.getDirFile());
			text.setText(new String(toolCommand.getOutput()));
		} catch (IOException e) {
			shown = null;
			text.setText(e.toString());
			Logging.logError("Exception occurred", e, ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setArgs(String args) {
		this.args = args;
	}

	@Override
	public void setFocus() {
		text.setFocus();
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}
}
