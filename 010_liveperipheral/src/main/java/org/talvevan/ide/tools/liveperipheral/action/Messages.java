/*
 * Holds the localized labels for the number-format menu and the remove actions. When the class
 * first loads, NLS fills each public static String from the key with the same name in the messages
 * bundle.
 */
package org.talvevan.ide.tools.liveperipheral.action;

import org.eclipse.osgi.util.NLS;

public class Messages
	extends NLS
{
	private static final String BUNDLE_NAME = "org.talvevan.ide.tools.liveperipheral.action.messages"; //$NON-NLS-1$
	
	public static String                NumberFormatMenu_numberFormat;
	public static String                NumberFormatAction_default;
	public static String                NumberFormatAction_hex;
	public static String                NumberFormatAction_decimal;
	public static String                NumberFormatAction_octal;
	public static String                NumberFormatAction_binary;
	public static String                NumberFormatAction_string;
	
	public static String                RemoveAction_remove;
	public static String                RemoveAllAction_removeAll;
	
	/**
	 * This must run before any field is read. Classes such as NumberFormatAction copy these values
	 * into their own constants when they load, so they see whatever was loaded here.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
