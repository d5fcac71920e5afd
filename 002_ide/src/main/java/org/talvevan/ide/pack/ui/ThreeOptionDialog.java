/*
 * Modal dialog asking whether to import an NPK software package or an IDE project, or to cancel.
 * buttonPressed records the pressed button's id and open returns it, so callers branch on 0, 1 or
 * 2.
 */
package org.talvevan.ide.pack.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ThreeOptionDialog extends Dialog {

	// 选择的结果
	private int selectedOption = -1;

	protected ThreeOptionDialog(Shell parentShell) {
		super(parentShell);
		// 模态对话框样式
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Tip");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(1, true); // 1列均分
		layout.marginWidth = 20;
		layout.marginHeight = 20;
		layout.verticalSpacing = 15;
		container.setLayout(layout);

		// 添加文本提示,自动换行
		Label label = new Label(container, SWT.LEFT | SWT.WRAP);
		label.setText("Please confirm whether to import NPK software package or IDE project.");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, 0, "Import NPK software package", false);
		createButton(parent, 1, "Import IDE project", false);
		// Cancel is the default button, so pressing Enter selects option 2.
		createButton(parent, 2, "Cancel Import", true);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// All three buttons end here; closing the shell any other way skips this method, so open
		// returns -1.
		selectedOption = buttonId;
		close();
	}

	@Override
	public int open() {
		// super.open blocks until the dialog closes, so selectedOption already holds the choice;
		// the window's own return code is discarded.
		super.open();
		return selectedOption;
	}
}
