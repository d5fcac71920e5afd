/*
 * Builds the number-format submenu from five NumberFormatAction items that share one view, and
 * lets callers enable or disable all of them together.
 */
package org.talvevan.ide.tools.liveperipheral.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.talvevan.ide.tools.liveperipheral.view.LivePeripheralView;

/**
 * Number formatting menu for the live peripheral view.
 *
 */
public class NumberFormatMenu
	extends MenuManager
{
	public static final String NUMBER_FORMAT_MENU_LABEL = Messages.NumberFormatMenu_numberFormat;

	public static final String NUMBER_FORMAT_MENU_ID = "number_format_menu_id"; //$NON-NLS-1$

	private Action actionDef;

	private Action actionHex;

	private Action actionDec;
	
	private Action actionOct;
	
	private Action actionBin;

	public NumberFormatMenu(LivePeripheralView view) {
		super(NUMBER_FORMAT_MENU_LABEL, NUMBER_FORMAT_MENU_ID);

		// The text comes from the format code, not from this string. Code 3 gives the decimal
		// label, so actionDef and actionDec show the same text and send the same code.
		actionDef = new NumberFormatAction("Dec", 3, view);
		// Code 0 falls through to the hex label, and choosing this item sends 0 to the view.
		actionHex = new NumberFormatAction("Hex", 0, view);
		actionBin = new NumberFormatAction("Bin", 2, view);
		actionDec = new NumberFormatAction("Dec", 3, view);
		actionOct = new NumberFormatAction("Oct", 4, view);
		
		// Items appear in the order they are added: actionDef, hex, decimal, octal, binary.
		this.add(actionDef);
		this.add(actionHex);
		this.add(actionDec);
		this.add(actionOct);
		this.add(actionBin);
	}

	/**
	 * Affects only the five actions, not the menu manager itself.
	 */
	public void setEnabled(boolean enable) {
		actionDef.setEnabled(enable);
		actionHex.setEnabled(enable);
		actionDec.setEnabled(enable);
		actionOct.setEnabled(enable);
		actionBin.setEnabled(enable);
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
