/* Starts the simulator model launch plug-in. */
package org.talvevan.ide.tools.model;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.talvevan.ide.tools.logging.Logging;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "org.talvevan.ide.tools.model"; //$NON-NLS-1$

	private static Activator fgInstance;

	public static Activator getInstance() {
		return fgInstance;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		fgInstance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		fgInstance = null;
		super.stop(context);
	}

	public static void log(Throwable e) {
		Logging.logError(String.valueOf(e.getMessage()), e, PLUGIN_ID);
	}
}
