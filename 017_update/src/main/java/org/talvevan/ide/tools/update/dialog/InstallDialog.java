/*
 * A modal progress window with an indeterminate bar and a growing text log, used during
 * installation. `updateInstallMessage` may be called from any thread: it queues the append on the
 * UI thread and skips it while no live text widget exists. User attempts to close the window are
 * refused with a warning until `finish` sets the flag and closes it. One instance can be reopened,
 * because `createDialogArea` resets the flag each time.
 */
package org.talvevan.ide.tools.update.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;

public class InstallDialog extends Dialog {
	/**
	 * Accumulates all messages. It is not reset in `createDialogArea`, so a reopened dialog starts
	 * with the earlier text.
	 */
	private String details = "";
	private Label progressLabel;
	private ProgressBar progressBar;
	private StyledText detailsLabel;
	private Shell shell;
	/**
	 * Gate checked by `close`; only `finish` sets it to true.
	 */
	private Boolean isfinish = false;

	public InstallDialog(Shell parent) {
		super(parent);
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		shell = newShell;
		newShell.setText("Progress Information");
		newShell.setSize(900, 250);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Re-arms the close guard each time the dialog is opened again.
		isfinish = false;
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 10; 
		layout.marginRight = 10;
		layout.marginTop = 10;  
		container.setLayout(layout);

		progressLabel = new Label(container, SWT.NONE);
		progressLabel.setText("Install updates in progress, Please wait...");
		progressLabel.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false, 1, 1));

		progressBar = new ProgressBar(container, SWT.HORIZONTAL | SWT.INDETERMINATE);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));

		detailsLabel = new StyledText(container, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		detailsLabel.setText(details);
		detailsLabel.setBackground(progressLabel.getBackground());
		// Measures one text line in the widget's font, then releases the graphics context; the
		// height hint gives room for four lines.
		GC gc = new GC(detailsLabel);
		FontMetrics fm = gc.getFontMetrics();
		int lineHeight = fm.getHeight();
		gc.dispose();

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
		gridData.heightHint = lineHeight * 4;
		detailsLabel.setLayoutData(gridData);

		return container;
	}
	/**
	 * Without buttons, the only ways to close the dialog are the trim's close control and Escape,
	 * and both go through `close`.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// No buttons in this dialog
	}
	
	@Override
	protected void constrainShellSize() {
		super.constrainShellSize();
		ProjectUtils.centerByParentShell(getShell());
	}
	
    @Override
    public boolean close() {
        // Until `finish` runs, closing is refused with a warning, and returning false keeps the
        // window open.
        if (isfinish) {
            super.close();
            return true;
        } else {
            MessageBox dialog = new MessageBox(shell, SWT.ICON_WARNING);
			dialog.setText(Const.resource.getString("Tips"));
			dialog.setMessage("Installation in progress, please be patient.");
            dialog.open();
            return false;
        }
    }

	/**
	 * `synchronized` covers only the posting. Trimming removes the leading newline from the first
	 * message. The caret is then moved to the end and scrolled into view, so the newest line stays
	 * visible.
	 */
	public synchronized void updateInstallMessage(String message) {
		Display.getDefault().asyncExec(() -> {
			if (detailsLabel != null && !detailsLabel.isDisposed()) {
				details += "\n" + message;
				details = details.trim();
				detailsLabel.setText(details);
				detailsLabel.setCaretOffset(details.length());
				detailsLabel.showSelection();
			}
		});
	}
	/**
	 * Sets the flag first, then calls the parent `close` directly, bypassing the guard; callers
	 * invoke it on the UI thread.
	 */
	public void finish() {
		isfinish = true;
		super.close();
	}
}
