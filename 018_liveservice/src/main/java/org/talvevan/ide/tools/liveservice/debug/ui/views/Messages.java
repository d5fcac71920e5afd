/*
 * Fills each public static String field with the bundle's text of the same key when the class
 * first loads.
 */
package org.talvevan.ide.tools.liveservice.debug.ui.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "org.talvevan.ide.tools.liveservice.debug.ui.views.messages"; //$NON-NLS-1$

	/**
	 * AbstractDebugView names its data-update job with this text.
	 */
	public static String AbstractCubeIdeDebugView_debugger_update_job;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
