/*
 * Eclipse UI plug-in activator that keeps the single running instance in a static field, setting
 * it in start and clearing it in stop. Its static log helpers pass messages to the shared Logging
 * class, tagged with this bundle's identifier. Through IStartup it also hooks the WindowListener
 * singleton into the workbench once the UI is up, so that listener receives window events from the
 * start of the session.
 */
package org.talvevan.ide.tools.riscv.binaryanalyzer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.riscv.managedbuilder.listeners.WindowListener;

public class Activator extends AbstractUIPlugin implements IStartup{

	// The plug-in ID
	public static final String PLUGIN_ID = "org.talvevan.ide.tools.riscv.managedbuilder"; //$NON-NLS-1$

	// The shared instance
	// 该插件的唯一实例
	private static Activator plugin;
	
	/**
	 * Fetched when the activator is constructed, so earlyStartup registers the same singleton that
	 * other code gets from getInstance.
	 */
	private WindowListener winLiz = WindowListener.getInstance();
	
	public Activator() {}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after super.start, so getDefault and getUniqueIdentifier return this instance only
		// once the bundle has started.
		plugin = this;
		
		IPreferenceStore p = this.getPreferenceStore();
		// Resets the enableExtlibFilter preference to its default on every bundle start, so a
		// value stored in an earlier session does not carry over.
		p.setToDefault("enableExtlibFilter");		//$NON-NLS-N$
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop; after that, getUniqueIdentifier falls back to PLUGIN_ID.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	public static void log(IStatus status) {
		Logging.logStatus(status, getUniqueIdentifier());
	}

	public static void log(IStatus status, boolean visible){
		Logging.logStatus(status, getUniqueIdentifier());
	}
	
	public static void logErrorMessage(String message) {
		Logging.logError(message, getUniqueIdentifier());
	}

	public static void log(Throwable e) {
		// A null throwable is logged with an empty message instead of calling getMessage on it.
		Logging.logError(e==null ? "" : e.getMessage(), e,getUniqueIdentifier());
	}
	
	public static void log(Throwable t, boolean visible){
		log(t);
	}
	
	public static String getUniqueIdentifier() {
		if (getDefault() == null) {
			// If the default instance is not yet initialized, fall back to the plug-in ID
			return PLUGIN_ID;
		}
		// Uses the symbolic name from the bundle manifest, which need not equal PLUGIN_ID.
		return getDefault().getBundle().getSymbolicName(); //配置文件中的插件名字
	}

	public static void logInfo(String message) {
		Logging.logInfo(message,getUniqueIdentifier());
	}
	
	public static void openErrorDialog(String title, String msg){
	}

	/**
	 * Allows early start of plugin, wired through extension point
	 */
	@Override
	public void earlyStartup() {
		IWorkbench w = PlatformUI.getWorkbench();
		// Runs from the startup extension point, when the workbench already exists.
		w.addWindowListener(winLiz);
	}
	
}
