/*
 * The keys and default values of RVProf's preferences, in this plug-in's default scope: the
 * executable name and install folder that ${rvprof_path} and ${rvprof_executable} fall back to,
 * and the launch tab's defaults for both servers. The initializer settles the executable name and
 * install folder from these getters and putters.
 */
package org.talvevan.ide.tools.rvprof.preferences;

import org.eclipse.embedcdt.core.EclipseUtils;
import org.eclipse.embedcdt.debug.gdbjtag.core.preferences.DefaultPreferences;
import org.talvevan.ide.tools.rvprof.Activator;

/**
 * Each getter returns the stored value of its key, or the matching constant when the key holds
 * none; the putters write the executable name and install folder back under the same keys.
 */
public class DefaultRVProfPreferences extends DefaultPreferences {

	// ------------------------------------------------------------------------

	public static final String EXECUTABLE_NAME = "rvprof.executable.name";
	public static final String EXECUTABLE_NAME_DEFAULT = "rvprof";
	/**
	 * A pattern with one %s slot; getExecutableNameOs passes it to EclipseUtils.getKeyOs to form
	 * the key it reads.
	 */
	public static final String EXECUTABLE_NAME_OS = EXECUTABLE_NAME + ".%s";

	public static final String INSTALL_FOLDER = "rvprof.install.folder";
	public static final String INSTALL_FOLDER_DEFAULT = "";

	// rvprof preferences
	public static final String RVPROF = "rvprof.";
	public static final String RVPROF_DO_START = RVPROF + "doStart";
	public static final String RVPROF_EXECUTABLE = RVPROF + "executable";
	public static final String RVPROF_TIMEOUT = RVPROF + "timeout";
	public static final String RVPROF_OTHER_OPTIONS = RVPROF + "other";
	/**
	 * This key sits under the NucleiModel prefix from DefaultNucleiModelPreferences, not under
	 * "rvprof.", even though RVProf's defaults read it.
	 */
	public static final String NUCLEI_MODEL_PROCESSOR_CORES = DefaultNucleiModelPreferences.NUCLEI_MODEL + "cores";

	// Defaults.
	public static final String RVPROF_EXECUTABLE_DEFAULT = "${rvprof_path}/${rvprof_executable}";
	public static final boolean DO_START_RVPROF_DEFAULT = true;
	public static final String RVPROF_TIMEOUT_DEFAULT = "20";
	public static final String OTHER_OPTIONS_DEFAULT = "";
	/** The simulator model runs on one host core. */
	public static final String NUCLEI_MODEL_PROCESSOR_CORES_DEFAULT = "1";

	// ------------------------------------------------------------------------

	public DefaultRVProfPreferences(String pluginId) {
		super(pluginId);
	}

	// ------------------------------------------------------------------------

	public boolean getRVProfDoStart() {
		// The flag is stored as text; Boolean.valueOf reads "true" in any letter case as true and
		// every other stored value as false, so "yes" disables the start.
		return Boolean.valueOf(getString(RVPROF_DO_START, Boolean.toString(DO_START_RVPROF_DEFAULT)));
	}

	public String getRVProfExecutable() {
		return getString(RVPROF_EXECUTABLE, RVPROF_EXECUTABLE_DEFAULT);
	}

	public String getRVProfTimeOutConfig() {
		return getString(RVPROF_TIMEOUT, RVPROF_TIMEOUT_DEFAULT);
	}

	/** The extra options of both servers. */
	public String getOpenocdConfig() {
		return getString(RVPROF_OTHER_OPTIONS, OTHER_OPTIONS_DEFAULT);
	}

	public String getNucleiModelExecutable() {
		return getString(DefaultNucleiModelPreferences.NUCLEI_MODEL_EXECUTABLE,
				DefaultNucleiModelPreferences.NUCLEI_MODEL_EXECUTABLE_DEFAULT);
	}

	public String getNucleiModelTimeOutConfig() {
		// Not read from this object's own keys: it delegates to the NucleiModel default
		// preferences that the Activator holds, so the plug-in must be started.
		return Activator.getInstance().getDefaultNucleiModelPreferences().getNucleiModelTimeOutConfig();
	}

	public String getNucleiModelProcessorCoresConfig() {
		// Kept as text, "1" unless set; code that parses it must handle a non-numeric value
		// itself.
		return getString(NUCLEI_MODEL_PROCESSOR_CORES, NUCLEI_MODEL_PROCESSOR_CORES_DEFAULT);
	}

	// ------------------------------------------------------------------------

	public String getExecutableName() {
		return getString(EXECUTABLE_NAME, EXECUTABLE_NAME_DEFAULT);
	}

	public String getExecutableNameOs() {
		// An empty default means no OS-specific name is set, unlike getExecutableName, which falls
		// back to "rvprof".
		return getString(EclipseUtils.getKeyOs(EXECUTABLE_NAME_OS), "");
	}

	public void putExecutableName(String name) {
		putString(EXECUTABLE_NAME, name);
	}

	public String getInstallFolder() {
		return getString(INSTALL_FOLDER, INSTALL_FOLDER_DEFAULT);
	}

	/**
	 * Paired with getInstallFolder; once a folder is put, the getter no longer returns the empty
	 * default.
	 */
	public void putInstallFolder(String path) {
		putString(INSTALL_FOLDER, path);
	}
}
