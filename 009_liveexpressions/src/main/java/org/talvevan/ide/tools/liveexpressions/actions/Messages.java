/*
 * Holds the localized labels for the number-format and remove actions. At class load,
 * NLS.initializeMessages fills each public static String field from the bundle key of the same
 * name.
 */
package org.talvevan.ide.tools.liveexpressions.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Resolved as a messages properties bundle in this package; its keys must match the field
	 * names below.
	 */
	private static final String BUNDLE_NAME = "org.talvevan.ide.tools.liveexpressions.actions.messages"; //$NON-NLS-1$

	public static String NumberFormatAction_binary;
	public static String NumberFormatAction_decimal;
	public static String NumberFormatAction_default;
	public static String NumberFormatAction_hex;
	public static String NumberFormatAction_octal;
	public static String NumberFormatAction_string;
	public static String NumberFormatMenu_numberFormat;
	public static String RemoveAction_remove;
	public static String RemoveAllAction_removeAll;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
