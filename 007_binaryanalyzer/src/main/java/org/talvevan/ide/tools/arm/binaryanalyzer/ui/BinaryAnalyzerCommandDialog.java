/*
 * createDialogArea builds the two widgets, okPressed copies their trimmed text into plain fields
 * before the dialog closes and disposes them, and the getters return those copies. Read them only
 * after open returns OK; after Cancel both stay null.
 */
package org.talvevan.ide.tools.arm.binaryanalyzer.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talvevan.ide.tools.arm.binaryanalyzer.nl.Messages;

/**
 * Asks for the toolchain command to run on a binary (objdump, nm, readelf… or any other name) and
 * its arguments. Both are read when OK is pressed.
 */
public class BinaryAnalyzerCommandDialog extends Dialog {

	/**
	 * These are suggestions only: the combo is editable, so any other tool name typed in is
	 * returned as it stands.
	 */
	private static final String[] COMMANDS = { "objdump", "nm", "readelf", "strings", "size" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private Combo commandCombo;
	private Text argsText;
	private String command;
	private String args;

	public BinaryAnalyzerCommandDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.BinaryAnalyzerCommandDialog_Title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		((GridLayout) area.getLayout()).numColumns = 2;
		// With the layout set to two columns, each label and its field share one row.
		new Label(area, SWT.NONE).setText(Messages.BinaryAnalyzerCommandDialog_Command);
		commandCombo = new Combo(area, SWT.DROP_DOWN);
		commandCombo.setItems(COMMANDS);
		// Preselects objdump, the first entry, so pressing OK without a choice still gives a
		// command.
		commandCombo.select(0);
		commandCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(area, SWT.NONE).setText(Messages.BinaryAnalyzerCommandDialog_Args);
		argsText = new Text(area, SWT.BORDER);
		argsText.setLayoutData(new GridData(300, SWT.DEFAULT));
		return area;
	}

	@Override
	protected void okPressed() {
		// The text is read here and not in the getters, because the widgets are disposed once
		// super.okPressed closes the dialog.
		command = commandCombo.getText().trim();
		args = argsText.getText().trim();
		super.okPressed();
	}

	public String getCommand() {
		return command;
	}

	public String getArgs() {
		return args;
	}
}
