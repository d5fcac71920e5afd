package org.talvevan.ide.tools.arm.binaryanalyzer.ui;

import java.io.File;

import org.eclipse.cdt.internal.core.model.Binary;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the analyzer editor: the binary, the command and arguments to run on it, and the
 * working folder of the run (null runs it in the binary's folder).
 */
public class BinaryAnalyzerEditorInput extends PlatformObject implements IEditorInput {

	private final Binary binary;
	private final String command;
	private final String args;
	private final File dirFile;

	public BinaryAnalyzerEditorInput(Binary binary, String command, String args, File dirFile) {
		this.binary = binary;
		this.command = command;
		this.args = args;
		this.dirFile = dirFile;
	}

	public Binary getBinary() {
		return binary;
	}

	public String getCommand() {
		return command;
	}

	public String getArgs() {
		return args;
	}

	public File getDirFile() {
		return dirFile;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/** The command line, e.g. "objdump -h app.elf". */
	@Override
	public String getName() {
		return (command + " " + args).trim() + " " + binary.getResource().getName(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return (command + " " + args).trim() + " " + binary.getResource().getLocation().toOSString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
