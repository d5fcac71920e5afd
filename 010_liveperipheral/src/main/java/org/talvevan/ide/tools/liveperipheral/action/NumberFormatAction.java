/*
 * A radio-style menu action that stores one display-format code and passes it to
 * LivePeripheralView.setValueFormat when chosen. The constructor takes its text from the format
 * code, so the label argument survives only for codes the switch does not handle.
 */
package org.talvevan.ide.tools.liveperipheral.action;

import org.eclipse.jface.action.Action;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralView;

/**
 * Changes how numeric register values are displayed.
 */
public class NumberFormatAction extends Action {
	public static final String FORMAT_DEFAULT_LABEL = Messages.NumberFormatAction_default;
	public static final String FORMAT_HEX_LABEL = Messages.NumberFormatAction_hex;
	public static final String FORMAT_DEC_LABEL = Messages.NumberFormatAction_decimal;
	public static final String FORMAT_OCTAL_LABEL = Messages.NumberFormatAction_octal;
	public static final String FORMAT_BINARY_LABEL = Messages.NumberFormatAction_binary;
	public static final String FORMAT_STRING_LABEL = Messages.NumberFormatAction_string;

	private int type;

	/**
	 * This is the code sent to the view. Going by the labels, 1 is hex, 2 binary, 3 decimal and 4
	 * octal, and 0 also gets the hex label.
	 */
	int valueFormat;

	private LivePeripheralView view = null;

	public NumberFormatAction(String label, int format, LivePeripheralView view) {
		super(label, Action.AS_RADIO_BUTTON);
		valueFormat = format;
		this.view = view;
		// Codes 0 to 4 replace the label given to super; any other code keeps it, so new
		// NumberFormatAction("X", 7, view) shows "X".
		switch (valueFormat) {
		case 0:
			setText(FORMAT_DEFAULT_LABEL);
			// falls through: format 0 ends up with the hex label
		case 1:
			setText(FORMAT_HEX_LABEL);
			break;
		case 2:
			setText(FORMAT_BINARY_LABEL);
			break;
		case 3:
			setText(FORMAT_DEC_LABEL);
			break;
		case 4:
			setText(FORMAT_OCTAL_LABEL);
			break;
		default:
			break;
		};

		this.view = view;
	}

	@Override
	public void run() {
		// Passes the stored code unchanged; what it means for display is decided by
		// setValueFormat.
		view.setValueFormat(valueFormat);
	}
}
