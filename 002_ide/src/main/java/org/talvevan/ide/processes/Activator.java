/*
 * Plugin activator that keeps the running instance in a static field for getInstance and
 * getDefault, and on start writes "true" to one workbench preference in user scope. The instance
 * is set only after super.start and cleared before super.stop, so the getters return null outside
 * the started lifetime.
 */
package org.talvevan.ide.processes;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.UserScope;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.BackingStoreException;
import org.talvevan.ide.tools.logging.Logging;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.talvevan.ide";

	private static Activator fgInstance;

	public static Activator getInstance() {
		return fgInstance;
	}

	public static Activator getDefault() {
		return Activator.getInstance();
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		fgInstance = this;
		// A runtime failure while writing the preference is logged, so it cannot abort plugin
		// startup.
		try {
			setStartupCheckSkip("true"); //$NON-NLS-1$
		} catch (RuntimeException e) {
			Logging.logError("Failed to set startup check skip preference", e, PLUGIN_ID); //$NON-NLS-1$
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		fgInstance = null;
		super.stop(context);
	}

	private static final String PREFERENCE_STARTUP_CHECK_SKIP = "windows.defender.startup.check.skip"; //$NON-NLS-1$

	private static final String PI_WORKBENCH = "org.eclipse.ui.workbench"; //$NON-NLS-1$

	/**
	 * A null value writes nothing; otherwise the key is stored in the workbench node and flushed
	 * at once so it persists, and a flush failure is only logged.
	 */
	public void setStartupCheckSkip(String value) {
		IEclipsePreferences preferences = getPreference(UserScope.INSTANCE);
		if (value != null) {
			preferences.put(PREFERENCE_STARTUP_CHECK_SKIP, value);
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
				Logging.logError("Exception occurred", e, PLUGIN_ID); //$NON-NLS-1$
			}
		}
	}

	public static IEclipsePreferences getPreference(IScopeContext scope) {
		return scope.getNode(PI_WORKBENCH);
	}
}
