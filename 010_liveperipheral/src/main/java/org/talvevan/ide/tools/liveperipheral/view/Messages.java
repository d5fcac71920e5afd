/*
 * Holds the localized strings for the live peripheral view. When the class loads, NLS fills each
 * public static String field from the key of the same name in the "messages" bundle of this
 * package. A field name must therefore match a key exactly, or that field gets no text from the
 * bundle.
 */
package org.talvevan.ide.tools.liveperipheral.view;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * A base name in dot form, which NLS resolves to a properties file next to this class.
	 */
	private static final String BUNDLE_NAME = "org.talvevan.ide.tools.liveperipheral.view.messages"; //$NON-NLS-1$

	public static String LivePeripheralView_READ_ACTION;
	public static String LivePeripheralView_ACCESS_PERMISSION;
	public static String LivePeripheralView_DISABLE_CONDITION_INHIBITS_READING;
	public static String LivePeripheralView_ACTION_CONFIGURE;
	public static String LivePeripheralView_ADDRESS;
	public static String LivePeripheralView_BASE_ADDRESS;
	public static String LivePeripheralView_BIT_FIELD;
	public static String LivePeripheralView_DESCRIPTION;
	public static String LivePeripheralView_DEVICE;
	public static String LivePeripheralView_PERIPHERAL;
	public static String LivePeripheralView_REFRESH_SVD_DATA;
	public static String LivePeripheralView_IGNORE_SELECTION_CHANGED;
	public static String LivePeripheralView_REGISTER;
	public static String LivePeripheralView_RESET_MASK;
	public static String LivePeripheralView_RESET_VALUE;
	public static String LivePeripheralView_SIZE;
	public static String LivePeripheralView_TOOLTIP_BIN;
	public static String LivePeripheralView_TOOLTIP_DECIMAL;
	public static String LivePeripheralView_TOOLTIP_HEX;
	public static String LivePeripheralView_TOOLTIP_FORCE_READ;
	public static String LivePeripheralView_VALUE;
	public static String LivePeripheralView_VERSION;

	public static String LivePeripheralViewLabelProvider_BIN;
	public static String LivePeripheralViewLabelProvider_DEC;
	public static String LivePeripheralViewLabelProvider_ERROR_READING_VALUE;
	public static String LivePeripheralViewLabelProvider_HEX;
	public static String LivePeripheralViewLabelProvider_DISABLE_CONDITION_INHIBITS_READING;

	public static String SvdConfigureAction_TOOLTIP_CONFIGURE_SVD_SETTINGS;

	public static String ValueColumnEditingSupport_ERROR_ILLEGAL_INPUT;
	public static String ValueColumnEditingSupport_ERROR_NEW_VALUE_OUT_OF_RANGE;

	public static String MSB;
	public static String LSB;
	public static String VAL;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so the class is never instantiated.
	 */
	private Messages() {
	}
}
