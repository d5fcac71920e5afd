/*
 * Starts the gcov plug-in bundle and tells where its files lie in the file system, so that the
 * gdb script it ships (gcov.stp) can be read as a plain file.
 */
package org.talvevan.ide.tools.riscv.gcov;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.talvevan.ide.tools.logging.Logging;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "org.talvevan.ide.tools.riscv.gcov"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * The bundle's folder, ending with a separator; a bundle packed in a jar is unpacked first. An
	 * empty string when it cannot be had.
	 */
	public static String getPluginLocation() {
		try {
			return new File(FileLocator.toFileURL(plugin.getBundle().getEntry("/")).getPath()).getAbsolutePath() + File.separator;
		} catch (IOException e) {
			Logging.logError("Exception occurred", e, "");
			return "";
		}
	}
}
