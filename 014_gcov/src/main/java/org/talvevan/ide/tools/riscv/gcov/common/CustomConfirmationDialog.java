/*
 * Shows a resizable modal dialog with an image, a wrapped explanation and a read-only scrollable
 * box holding the message, closed by a single OK button. The shorter constructors fill in defaults
 * and pass them to the full constructor, which stores the title, texts, image key and minimum
 * size. JFace then calls configureShell, createDialogArea, createButtonsForButtonBar and
 * getInitialSize while it builds the window, and each of these reads those fields.
 */
package org.talvevan.ide.tools.riscv.gcov.common;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CustomConfirmationDialog extends Dialog {
	private final String title;
	private final String explain;
	private final String message;
	private final int minWidth;
	private final int minHeight;
	private final String imageKey;

	public CustomConfirmationDialog(Shell parentShell, String title, String explain, String message) {
		this(parentShell, title, explain, message, 420, 240);
	}

	public CustomConfirmationDialog(Shell parentShell, String title, String explain, String message,
			int minWidth, int minHeight) {
		this(parentShell, title, explain, message, minWidth, minHeight, Dialog.DLG_IMG_MESSAGE_INFO);
	}

	public CustomConfirmationDialog(Shell parentShell, String title, String explain, String message,
			int minWidth, int minHeight, String imageKey) {
		super(parentShell);
		this.title = title;
		this.explain = explain;
		this.message = message;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		this.imageKey = imageKey;
		// The RESIZE style lets the user grow the window past the minimum size that getInitialSize
		// applies.
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Two columns hold the image and the explanation side by side, and the message box below
		// spans both.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);

		Label imageLabel = new Label(composite, SWT.NONE);
		imageLabel.setImage(JFaceResources.getImage(imageKey));
		imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false, false));

		Label explainLabel = new Label(composite, SWT.WRAP);
		explainLabel.setText(explain);
		GridData explainData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// SWT.WRAP needs a width hint to break lines, for example the default minWidth of 420
		// gives 320, while a minWidth of 250 falls back to 200.
		explainData.widthHint = Math.max(minWidth - 100, 200);
		explainLabel.setLayoutData(explainData);

		Text text = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		text.setText(message);
		text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textData.horizontalSpan = 2;
		// Keeps at least 80 pixels of height for the message even when the layout is squeezed.
		textData.minimumHeight = 80;
		text.setLayoutData(textData);

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// No Cancel button is created, so OK is the only button and the default one.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected Point getInitialSize() {
		// The preferred size is raised on each axis to the minimum, for example 380x300 with the
		// defaults becomes 420x300.
		Point size = super.getInitialSize();
		size.x = Math.max(size.x, minWidth);
		size.y = Math.max(size.y, minHeight);
		return size;
	}
}
