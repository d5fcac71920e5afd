/*
 * Starts the flame graph plug-in bundle and logs an info message once the base UI plug-in start-up
 * has run.
 */
package org.talvevan.ide.tools.flamegraph;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.talvevan.ide.tools.logging.Logging;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "org.talvevan.ide.tools.flamegraph"; //$NON-NLS-1$

	@Override
	public void start(BundleContext context) throws Exception {
		// The superclass start runs first, so the plug-in is set up before anything is logged.
		super.start(context);
		Logging.logInfo("[LOG] Flamegraph Plugin Activated.","");
	}
	
}
