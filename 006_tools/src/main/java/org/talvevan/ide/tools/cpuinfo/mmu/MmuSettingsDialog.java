/*
 * A JFace dialog that lets the user either read satp from the target or enter a satp value by
 * hand. The constructor arguments only seed the widgets. The result fields customMode and
 * customSatp are written in okPressed, so they mean something only after the dialog closes with
 * OK. The hex text field is enabled only while the custom radio is selected. An unparsable value
 * keeps the dialog open and shows a red message.
 */
package org.talvevan.ide.tools.cpuinfo.mmu;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Диалог настроек трансляции MMU.
 *
 * Радиокнопки выбирают, читать ли регистр `satp` с целевой системы
 * или использовать значение satp, введённое пользователем.
 */
public class MmuSettingsDialog extends Dialog {

	/**
	 * These starting values from the caller seed the widgets. In follow mode initialSatp is also
	 * handed back unchanged as the result.
	 */
	private final boolean initialCustom;
	private final long initialSatp;

	private Button followRadio;
	private Button customRadio;
	private Text satpText;
	private Label errorLabel;

	/**
	 * These result values are written only by okPressed. Until OK is pressed they keep the Java
	 * defaults, false and 0.
	 */
	private boolean customMode;
	private long customSatp;

	public MmuSettingsDialog(Shell parentShell, boolean customMode, long customSatp) {
		super(parentShell);
		this.initialCustom = customMode;
		this.initialSatp = customSatp;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("MMU Settings");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite comp = new Composite(area, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		followRadio = new Button(comp, SWT.RADIO);
		followRadio.setText("Use current translation settings (read satp from the target)");
		GridData followData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		followData.horizontalSpan = 2;
		followRadio.setLayoutData(followData);

		customRadio = new Button(comp, SWT.RADIO);
		customRadio.setText("Use custom translation settings");
		GridData customData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		customData.horizontalSpan = 2;
		customRadio.setLayoutData(customData);

		Label satpLabel = new Label(comp, SWT.NONE);
		satpLabel.setText("satp (hex):");
		GridData satpLabelData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		satpLabelData.horizontalIndent = 20;
		satpLabel.setLayoutData(satpLabelData);

		satpText = new Text(comp, SWT.BORDER | SWT.SINGLE);
		GridData satpData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		satpData.widthHint = 180;
		satpText.setLayoutData(satpData);
		// The initial value is shown as uppercase hex with a 0x prefix, which parseValue accepts
		// back. A negative long prints as its unsigned 64-bit pattern.
		satpText.setText(String.format("0x%X", initialSatp));

		errorLabel = new Label(comp, SWT.NONE);
		GridData errorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		errorData.horizontalSpan = 2;
		errorLabel.setLayoutData(errorData);
		errorLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		// The label starts empty and is filled only when OK fails to parse the text.
		errorLabel.setText("");

		followRadio.setSelection(!initialCustom);
		customRadio.setSelection(initialCustom);
		// Enablement is set once here for the initial radio state, because the listeners attached
		// below fire only on later clicks.
		updateEnablement();

		// Both radios share one listener, and every click refreshes whether the text field is
		// enabled.
		SelectionAdapter radioListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}
		};
		followRadio.addSelectionListener(radioListener);
		customRadio.addSelectionListener(radioListener);
		return area;
	}

	private void updateEnablement() {
		satpText.setEnabled(customRadio.getSelection());
	}

	@Override
	protected void okPressed() {
		// The widgets are read here, before super.okPressed closes the dialog.
		customMode = customRadio.getSelection();
		if (customMode) {
			String text = satpText.getText().trim();
			try {
				customSatp = parseValue(text);
			} catch (NumberFormatException e) {
				errorLabel.setText("Invalid satp value: " + text);  //$NON-NLS-1$
				// Returning without calling super keeps the dialog open so the user can correct
				// the value.
				return;
			}
		} else {
			// In follow mode the caller's previous satp is returned unchanged.
			customSatp = initialSatp;
		}
		super.okPressed();
	}

	public boolean isCustomMode() {
		return customMode;
	}

	public long getCustomSatp() {
		return customSatp;
	}

	/** Принимает числа в десятичном виде, а также с hex-префиксом 0x/0X. */
	private static long parseValue(String valStr) throws NumberFormatException {
		valStr = valStr.trim();
		if (valStr.startsWith("0x") || valStr.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Hex digits after the prefix are parsed as unsigned, so 0xFFFFFFFFFFFFFFFF fits and
			// yields -1. Text without a prefix is read as unsigned decimal. Anything else,
			// including an empty string, throws NumberFormatException.
			return Long.parseUnsignedLong(valStr.substring(2), 16);
		}
		return Long.parseUnsignedLong(valStr);
	}

}
