/*
 * Starts the RVProf plug-in and hands out its preferences: the defaults and the persistent
 * (project, workspace, global) values of RVProf and of the Nuclei Model simulator it runs first.
 */
package org.talvevan.ide.tools.rvprof;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.rvprof.preferences.DefaultNucleiModelPreferences;
import org.talvevan.ide.tools.rvprof.preferences.DefaultRVProfPreferences;
import org.talvevan.ide.tools.rvprof.preferences.PersistentNucleiModelPreferences;
import org.talvevan.ide.tools.rvprof.preferences.PersistentRVProfPreferences;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "org.talvevan.ide.tools.rvprof"; //$NON-NLS-1$

	/**
	 * Set in start and cleared in stop, so getInstance returns null before the bundle starts and
	 * after it stops; every caller of the preference getters reaches them through this instance.
	 */
	private static Activator fgInstance;

	/**
	 * Each of the four preference objects is built on its first request and reused after that; the
	 * getters are synchronized so that two threads asking at once still get a single shared
	 * object.
	 */
	private DefaultRVProfPreferences fDefaultPreferences;
	private PersistentRVProfPreferences fPersistentPreferences;
	private DefaultNucleiModelPreferences fDefaultNucleiModelPreferences;
	private PersistentNucleiModelPreferences fPersistentNucleiModelPreferences;

	public static Activator getInstance() {
		return fgInstance;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned only after super.start has returned, so the instance is handed out only once
		// the plug-in's base startup is done.
		fgInstance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop runs, so no caller gets the instance while the bundle is
		// shutting down.
		fgInstance = null;
		super.stop(context);
	}

	public synchronized DefaultRVProfPreferences getDefaultPreferences() {
		if (fDefaultPreferences == null) {
			fDefaultPreferences = new DefaultRVProfPreferences(PLUGIN_ID);
		}
		return fDefaultPreferences;
	}

	public synchronized PersistentRVProfPreferences getPersistentPreferences() {
		if (fPersistentPreferences == null) {
			fPersistentPreferences = new PersistentRVProfPreferences(PLUGIN_ID);
		}
		return fPersistentPreferences;
	}

	public synchronized DefaultNucleiModelPreferences getDefaultNucleiModelPreferences() {
		if (fDefaultNucleiModelPreferences == null) {
			fDefaultNucleiModelPreferences = new DefaultNucleiModelPreferences(PLUGIN_ID);
		}
		return fDefaultNucleiModelPreferences;
	}

	public synchronized PersistentNucleiModelPreferences getPersistentNucleiModelPreferences() {
		if (fPersistentNucleiModelPreferences == null) {
			fPersistentNucleiModelPreferences = new PersistentNucleiModelPreferences(PLUGIN_ID);
		}
		return fPersistentNucleiModelPreferences;
	}

	/**
	 * The status goes to the shared logger tagged with this plug-in's ID.
	 */
	public static void log(IStatus status) {
		Logging.logStatus(status, PLUGIN_ID);
	}

	public static void log(Throwable e) {
		// String.valueOf turns a null exception message into the text "null", so the logger always
		// receives a string.
		Logging.logError(String.valueOf(e.getMessage()), e, PLUGIN_ID);
	}

	public static void log(String message) {
		Logging.logError(message, PLUGIN_ID);
	}
}
