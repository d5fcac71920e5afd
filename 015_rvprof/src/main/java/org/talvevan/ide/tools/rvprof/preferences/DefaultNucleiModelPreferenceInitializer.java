/*
 * Sets fixed default preferences and then waits for this plug-in's node to appear under the
 * "default" scope before settling the executable name and install folder.
 * initializeDefaultPreferences first assigns the two shared preference fields and then registers
 * LateInitializer. That listener reads the fields, runs the fallback lookups once and unregisters
 * itself.
 */
package org.talvevan.ide.tools.rvprof.preferences;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.Preferences;
import org.talvevan.ide.tools.rvprof.Activator;

public class DefaultNucleiModelPreferenceInitializer extends AbstractPreferenceInitializer {
	/**
	 * Assigned in initializeDefaultPreferences before the listener exists, so LateInitializer
	 * never reads them as null.
	 */
	DefaultNucleiModelPreferences fDefaultPreferences;
	PersistentNucleiModelPreferences fPersistentPreferences;

	// ------------------------------------------------------------------------

	public DefaultNucleiModelPreferenceInitializer() {

		// no-op
	}

	@Override
	public void initializeDefaultPreferences() {

		if (Activator.getInstance().isDebugging())
			System.out.println("nucleimodel.DefaultPreferenceInitializer.initializeDefaultPreferences()");

		fDefaultPreferences = Activator.getInstance().getDefaultNucleiModelPreferences();
		fPersistentPreferences = Activator.getInstance().getPersistentNucleiModelPreferences();

		// Global values.
		fDefaultPreferences.putBoolean("gdb.server.doStart", true);

		fDefaultPreferences.putString("gdb.client.commands", "set mem inaccessible-by-default off\n");

		fDefaultPreferences.putBoolean("tab.main.checkProgram", false);

		// Finish the initialisation once this plug-in's default node appears.
		Preferences prefs = Platform.getPreferencesService().getRootNode().node("default"); //$NON-NLS-1$
		// If the root's "default" node is not an IEclipsePreferences, no listener is added and the
		// late executable and folder lookup never runs.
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
						.println("nucleimodel.LateInitializer.added() " + event + " " + event.getChild().name());

			// Other nodes added under the default scope are ignored, and the listener stays
			// registered until the named node arrives.
			if ("org.talvevan.ide.tools.rvprof".equals(event.getChild().name())) {

				// The listener removes itself right after this call, so one registration performs
				// the lookup at most once.
				finalizeInitializationsDefaultPreferences();

				((IEclipsePreferences) event.getSource()).removeNodeChangeListener(this);
			}
		}

		@Override
		public void removed(IEclipsePreferences.NodeChangeEvent event) {

			if (Activator.getInstance().isDebugging())
				System.out.println("nucleimodel.LateInitializer.removed() " + event);
		}

		public void finalizeInitializationsDefaultPreferences() {

			if (Activator.getInstance().isDebugging())
				System.out
						.println("nucleimodel.LateInitializer.finalizeInitializationsDefaultPreferences()");

			// Fallback order is the default key, then the OS-specific default key, then the
			// persistent value. For example, empty, empty, "x" picks "x" and stores it as the
			// default.
			String executableName = fDefaultPreferences.getExecutableName();
			if (executableName.isEmpty()) {
				executableName = fDefaultPreferences.getExecutableNameOs();
			}
			if (executableName.isEmpty()) {
				executableName = fPersistentPreferences.getExecutableName();
			}
			// When all three sources are empty, nothing is written and the default name stays
			// empty.
			if (!executableName.isEmpty()) {
				fDefaultPreferences.putExecutableName(executableName);
			}

			// A folder is kept only if checkFolderExecutable accepts it with the chosen name,
			// which may still be empty. Otherwise the persistent folder is tried, and after that
			// discovery under "bin".
			String path = fDefaultPreferences.getInstallFolder();
			if (!fDefaultPreferences.checkFolderExecutable(path, executableName)) {
				path = fPersistentPreferences.getInstallFolder();
			}
			if (!fDefaultPreferences.checkFolderExecutable(path, executableName)) {
				path = fDefaultPreferences.discoverInstallPath("bin", executableName);
			}
			// A null or empty result leaves the stored default folder untouched.
			if (path != null && !path.isEmpty()) {
				fDefaultPreferences.putInstallFolder(path);
			}

			if (Activator.getInstance().isDebugging())
				System.out.println(
						"nucleimodel.LateInitializer.finalizeInitializationsDefaultPreferences() done");
		}
	}

}
