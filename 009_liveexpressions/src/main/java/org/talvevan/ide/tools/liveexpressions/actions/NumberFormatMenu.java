/*
 * A submenu of five format items (default, hex, decimal, octal and binary), each bound to the
 * view's data model. Each item's tick is computed once, when the menu is built. setEnabled
 * switches all five together.
 */
package org.talvevan.ide.tools.liveexpressions.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.talvevan.ide.tools.liveexpressions.LiveExpressions;
import org.talvevan.ide.tools.liveexpressions.LiveExpressionsView;

public class NumberFormatMenu extends MenuManager{

	public static final String NUMBER_FORMAT_MENU_LABEL = Messages.NumberFormatMenu_numberFormat;
	public static final String NUMBER_FORMAT_MENU_ID    = "number_format_menu_id"; //$NON-NLS-1$
	
	private Action actionDef;
	private Action actionHex;
	private Action actionDec;
	private Action actionOct;
	private Action actionBin;
	
	public NumberFormatMenu(LiveExpressionsView view) {
		super(NUMBER_FORMAT_MENU_LABEL, NUMBER_FORMAT_MENU_ID);
		// Each item reads the view's selection in its constructor, so the menu must be built after
		// the view can return one.
		actionDef = new NumberFormatAction(LiveExpressions.FORMAT_DEFAULT, view.getDataModel(), view);
		actionHex = new NumberFormatAction(LiveExpressions.FORMAT_HEX,  view.getDataModel(), view);
		actionDec = new NumberFormatAction(LiveExpressions.FORMAT_DEC,  view.getDataModel(), view);
		actionOct = new NumberFormatAction(LiveExpressions.FORMAT_OCTAL,  view.getDataModel(), view);
		actionBin = new NumberFormatAction(LiveExpressions.FORMAT_BINARY,  view.getDataModel(), view);
		
		this.add(actionDef);
		this.add(actionHex);
		this.add(actionDec);
		this.add(actionOct);
		this.add(actionBin);
	}
	
	/**
	 * Only the five items change; the menu manager itself is left as it is.
	 */
	public void setEnabled(boolean enabled) {
		actionDef.setEnabled(enabled);
		actionHex.setEnabled(enabled);
		actionDec.setEnabled(enabled);
		actionOct.setEnabled(enabled);
		actionBin.setEnabled(enabled);
	}
	
	@Override
	public void dispose() {
		// Only delegates; the actions hold no resources of their own.
		super.dispose();
	}

}
