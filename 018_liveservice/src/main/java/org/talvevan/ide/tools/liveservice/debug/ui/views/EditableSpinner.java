/*
 * Wraps an SWT Spinner in a composite that it fills. Settings dialogs get a bordered number field
 * whose range, value, step and tooltip are all set through this composite.
 */
package org.talvevan.ide.tools.liveservice.debug.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/** A number field of the settings dialogs: typed in or stepped, within a range. */
public class EditableSpinner extends Composite {
	private final Spinner spinner;

	public EditableSpinner(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		spinner = new Spinner(this, SWT.BORDER);
	}

	public void setRange(int minimum, int maximum) {
		// The current selection, digits and increments are kept, and only the bounds change. SWT
		// clamps the selection into the new range, so a value of 500 becomes 100 under the range
		// 0..100.
		spinner.setValues(spinner.getSelection(), minimum, maximum, spinner.getDigits(),
				spinner.getIncrement(), spinner.getPageIncrement());
	}

	public void setValue(int value) {
		spinner.setSelection(value);
	}

	public int getValue() {
		return spinner.getSelection();
	}

	public void setIncrement(int increment) {
		spinner.setIncrement(increment);
	}

	@Override
	public void setToolTipText(String text) {
		// Also set on the spinner, which covers the composite and would otherwise show no tooltip.
		super.setToolTipText(text);
		spinner.setToolTipText(text);
	}
}
