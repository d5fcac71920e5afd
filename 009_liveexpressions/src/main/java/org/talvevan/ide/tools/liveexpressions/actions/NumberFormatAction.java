/*
 * A check-box menu item for one number-format code. The constructor picks the label from the code
 * and ticks the item when the code equals the format of the first selected expression. With no
 * selection it compares against the model-wide format instead. run applies the code the same way,
 * to that expression or to the whole model, passing along the model's current auto-update state.
 */
package org.talvevan.ide.tools.liveexpressions.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ITreeSelection;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.LiveExpressions;
import org.talvevan.ide.tools.liveexpressions.LiveExpressionsView;

public class NumberFormatAction extends Action {
	
	/**
	 * Read from Messages when this class initializes, so these labels are fixed from then on.
	 */
	public static final String FORMAT_DEFAULT_LABEL    = Messages.NumberFormatAction_default;
	public static final String FORMAT_HEX_LABEL        = Messages.NumberFormatAction_hex;
	public static final String FORMAT_DEC_LABEL        = Messages.NumberFormatAction_decimal;
	public static final String FORMAT_OCTAL_LABEL      = Messages.NumberFormatAction_octal;
	public static final String FORMAT_BINARY_LABEL     = Messages.NumberFormatAction_binary;
	public static final String FORMAT_STRING_LABEL     = Messages.NumberFormatAction_string;
	
	private int type;
	private LiveExpressions expressions;
	private LiveExpressionsView view;

	public NumberFormatAction(int type, LiveExpressions expressions, LiveExpressionsView view) {
		// Starts with empty text; the switch below replaces it for the six known codes. Any other
		// code leaves the label empty.
		super("", Action.AS_CHECK_BOX); //$NON-NLS-1$
		this.type = type;
		this.expressions = expressions;
		// 0 默认, 1 十六进制, 2 十进制, 3 八进制, 4 二进制, 5 字符串
		switch (type) {
		case LiveExpressions.FORMAT_DEFAULT:
			this.setText(FORMAT_DEFAULT_LABEL);
			break;
		case LiveExpressions.FORMAT_HEX:
			this.setText(FORMAT_HEX_LABEL);
			break;
		case LiveExpressions.FORMAT_DEC:
			this.setText(FORMAT_DEC_LABEL);
			break;
		case LiveExpressions.FORMAT_OCTAL:
			this.setText(FORMAT_OCTAL_LABEL);
			break;
		case LiveExpressions.FORMAT_BINARY:
			this.setText(FORMAT_BINARY_LABEL);
			break;
		case LiveExpressions.FORMAT_STRING:
			this.setText(FORMAT_STRING_LABEL);
			break;
		}
		this.view = view;
		// The view is stored first because the selection is read from it here.
		ITreeSelection selection = this.view.getSelection();
		if (selection != null) {
			Object element = selection.getFirstElement();
			// A selection whose first element is not an Expression leaves the item unchecked, the
			// Action default.
			if (element instanceof Expression) {
				Expression expr = (Expression) element;
				this.setChecked(expressions.getNumberFormat(expr) == type);
			}
		} else {
		  this.setChecked(expressions.getNumberFormat() == type);
		}
	}

	@Override
	public void run() {
		ITreeSelection selection = this.view.getSelection();
		// The current auto-update state is passed through unchanged, whichever branch applies.
		int state = this.expressions.getAutoUpdate();
		// A non-null selection without an Expression first does nothing.
		if (selection != null) {
			Object element = selection.getFirstElement();
			if (element instanceof Expression) {
				Expression expr = (Expression) element;
				expressions.updateNumberFormat(type, state, expr);
			}
		} else {
			expressions.setNumberFormat(type, state);
		}
		super.run();
	}

}
