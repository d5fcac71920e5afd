/*
 * Stores fixed default preferences for the profiler and defers the executable and install-folder
 * lookup until this plug-in's node is added to the "default" scope. The two fields are filled
 * before the listener is registered. The listener then uses them to pick a name and folder from
 * defaults, persistent values or discovery, and unregisters itself once done.
 */
package org.talvevan.ide.tools.rvprof.preferences;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.Preferences;
import org.talvevan.ide.tools.rvprof.Activator;

public class DefaultRVProfPreferenceInitializer extends AbstractPreferenceInitializer {
	/**
	 * Filled from the Activator in initializeDefaultPreferences; the nested listener shares them.
	 */
	DefaultRVProfPreferences fDefaultPreferences;
	PersistentRVProfPreferences fPersistentPreferences;

	// ------------------------------------------------------------------------

	public DefaultRVProfPreferenceInitializer() {

		// no-op
	}

	@Override
	public void initializeDefaultPreferences() {

		if (Activator.getInstance().isDebugging())
			System.out.println("rvprof.DefaultPreferenceInitializer.initializeDefaultPreferences()");

		// Both fields are assigned before the listener is added below, which
		// finalizeInitializationsDefaultPreferences depends on.
		fDefaultPreferences = Activator.getInstance().getDefaultPreferences();
		fPersistentPreferences = Activator.getInstance().getPersistentPreferences();

		// Global values.
		fDefaultPreferences.putBoolean("gdb.server.doStart", true);

		fDefaultPreferences.putString("gdb.client.commands", "set mem inaccessible-by-default off\n");

		fDefaultPreferences.putBoolean("tab.main.checkProgram", false);

		// Finish the initialisation once this plug-in's default node appears.
		Preferences prefs = Platform.getPreferencesService().getRootNode().node("default"); //$NON-NLS-1$
		// Registration is skipped unless the node is an IEclipsePreferences, and in that case the
		// late lookup never happens.
		if (prefs instanceof IEclipsePreferences) {
			((IEclipsePreferences) prefs).addNodeChangeListener(new LateInitializer());
		}
	}

	// ========================================================================

	private class LateInitializer implements IEclipsePreferences.INodeChangeListener {

		@Override
		public void added(IEclipsePreferences.NodeChangeEvent event) {

			if (Activator.getInstance().isDebugging())
				System.out
						.println("rvprof.LateInitializer.added() " + event + " " + event.getChild().name());

			// Only this node name triggers the lookup; any other added child leaves the listener
			// in place.
			if ("org.talvevan.ide.tools.rvprof".equals(event.getChild().name())) {

				finalizeInitializationsDefaultPreferences();

				((IEclipsePreferences) event.getSource()).removeNodeChangeListener(this);
			}
		}

		@Override
		public void removed(IEclipsePreferences.NodeChangeEvent event) {

			if (Activator.getInstance().isDebugging())
				System.out.println("rvprof.LateInitializer.removed() " + event);
		}

		public void finalizeInitializationsDefaultPreferences() {

			if (Activator.getInstance().isDebugging())
				System.out
						.println("rvprof.LateInitializer.finalizeInitializationsDefaultPreferences()");

			// Order is the plain default key, then the OS-specific key, then the persistent value.
			// The first non-empty one is written back as the default.
			String executableName = fDefaultPreferences.getExecutableName();
			if (executableName.isEmpty()) {
				executableName = fDefaultPreferences.getExecutableNameOs();
			}
			if (executableName.isEmpty()) {
				executableName = fPersistentPreferences.getExecutableName();
			}
			if (!executableName.isEmpty()) {
				fDefaultPreferences.putExecutableName(executableName);
			}

			// The current default folder survives only if checkFolderExecutable accepts it.
			// Otherwise the persistent folder is tried, then discoverInstallPath under "bin".
			String path = fDefaultPreferences.getInstallFolder();
			if (!fDefaultPreferences.checkFolderExecutable(path, executableName)) {
				path = fPersistentPreferences.getInstallFolder();
			}
			if (!fDefaultPreferences.checkFolderExecutable(path, executableName)) {
				path = fDefaultPreferences.discoverInstallPath("bin", executableName);
			}
			// Guards against a null or empty result so a failed discovery never clears the stored
			// folder.
			if (path != null && !path.isEmpty()) {
				fDefaultPreferences.putInstallFolder(path);
			}

			if (Activator.getInstance().isDebugging())
				System.out.println(
						"rvprof.LateInitializer.finalizeInitializationsDefaultPreferences() done");
		}
	}
}
