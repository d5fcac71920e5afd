/*
 * Defines the keys and default values for the model tool's preferences and reads and writes them
 * through the inherited getString and putString. Boolean settings are stored as strings and
 * converted when read. The executable name and search path each have a plain key and an
 * OS-specific key built from a ".%s" template. The install folder uses a single key. The
 * initializer combines these getters and putters to settle the executable name and install folder.
 * getRegistryInstallFolder overrides the inherited registry lookup with this tool's own subkey and
 * value name.
 */
package org.talvevan.ide.tools.rvprof.preferences;

import org.eclipse.embedcdt.core.EclipseUtils;
import org.eclipse.embedcdt.core.preferences.Discoverer;
import org.eclipse.embedcdt.debug.gdbjtag.core.preferences.DefaultPreferences;
import org.talvevan.ide.tools.rvprof.Activator;

public class DefaultNucleiModelPreferences extends DefaultPreferences {

	// ------------------------------------------------------------------------

	public static final String EXECUTABLE_NAME = "nucleimodel.executable.name";
	/**
	 * An empty value marks the name as unset; the initializer checks isEmpty and falls back to
	 * other sources.
	 */
	public static final String EXECUTABLE_NAME_DEFAULT = "";

	public static final String INSTALL_FOLDER = "nucleimodel.install.folder";
	public static final String INSTALL_FOLDER_DEFAULT = "";

	public static final String FOLDER_STRICT = "nucleimodel.folder.strict";
	public static final boolean FOLDER_STRICT_DEFAULT = true;

	public static final String SEARCH_PATH = "nucleimodel.search.path";
	public static final String SEARCH_PATH_DEFAULT = "";

	/**
	 * Used only as a template in this code; EclipseUtils.getKeyOs turns it into the key that is
	 * actually read.
	 */
	public static final String EXECUTABLE_NAME_OS = EXECUTABLE_NAME + ".%s";

	public static final String SEARCH_PATH_OS = SEARCH_PATH + ".%s";

	// nucleimodel preferences
	public static final String NUCLEI_MODEL = "nuclei.model.";
	/**
	 * Every model key shares the "nuclei.model." prefix, so this key resolves to
	 * "nuclei.model.doStart".
	 */
	public static final String NUCLEI_MODEL_DO_START = NUCLEI_MODEL + "doStart";
	public static final String NUCLEI_MODEL_EXECUTABLE = NUCLEI_MODEL + "nucleimodel_executable";
	public static final String NUCLEI_MODEL_OTHER_OPTIONS = NUCLEI_MODEL + "other";
	// Defaults.

	public static final String NUCLEI_MODEL_EXECUTABLE_DEFAULT = "${nucleimodel_path}/${nucleimodel_executable}";

	public static final boolean DO_START_NUCLEI_MODEL_DEFAULT = true;
	public static final boolean NUCLEI_MODEL_ALLOW_TRACE_DEFAULT = true;
	public static final String NUCLEI_MODEL_TRACE_PATH_DEFAULT = "";
	public static final String NUCLEI_MODEL_CONNECTION_ADDRESS_DEFAULT = "";
	public static final int NUCLEI_MODEL_GDB_PORT_NUMBER_DEFAULT = 3333;
	public static final int NUCLEI_MODEL_TELNET_PORT_NUMBER_DEFAULT = 4444;
	public static final String NUCLEI_MODEL_TCL_PORT_NUMBER_DEFAULT = "6666";
	public static final String NUCLEI_MODEL_LOG_DEFAULT = "";
	public static final String NUCLEI_MODEL_OTHER_DEFAULT = "";
	public static final boolean DO_NUCLEI_MODEL_ALLOCATE_CONSOLE_DEFAULT = true;
	public static final boolean DO_NUCLEI_MODEL_ALLOCATE_TELNET_CONSOLE_DEFAULT = false;

	public static final boolean ENABLE_SEMIHOSTING_DEFAULT = true;
	public static final boolean DO_DEBUG_IN_RAM_DEFAULT = false;
	public static final boolean DO_SECOND_RESET_DEFAULT = true;
	public static final String SECOND_RESET_TYPE_DEFAULT = "halt";
	public static final boolean DO_STOP_AT_DEFAULT = true;
	public static final String STOP_AT_NAME_DEFAULT = "main";
	public static final boolean DO_CONTINUE_DEFAULT = true;
	// ------------------------------------------------------------------------

	public DefaultNucleiModelPreferences(String pluginId) {

		super(pluginId);
	}

	// ------------------------------------------------------------------------
	// nucleimodel
	public boolean getNucleiModelDoStart() {

		// The default is passed as the string "true", so a missing key reads as true. A stored
		// value counts as true only if it equals "true" ignoring case, so "yes" reads as false.
		return Boolean.valueOf(getString(NUCLEI_MODEL_DO_START, Boolean.toString(DO_START_NUCLEI_MODEL_DEFAULT)));
	}

	public boolean getNucleiModelAllowTrace() {

		// Uses a literal key under the same "nuclei.model." prefix and the same string-to-boolean
		// rule as getNucleiModelDoStart.
		return Boolean
				.valueOf(getString("nuclei.model.allowtrace", Boolean.toString(NUCLEI_MODEL_ALLOW_TRACE_DEFAULT)));
	}

	public String getNucleiModelTracePath() {

		return String.valueOf(getString("nuclei.model.tracepath", NUCLEI_MODEL_TRACE_PATH_DEFAULT));
	}

	public String getNucleiModelTimeOutConfig() {
		// Returned as the raw string with default "30"; callers must parse it and handle
		// non-numeric text themselves.
		return getString("nuclei.model.timeout", "30");
	}

	public String getNucleiModelOtherOptions() {

		return String.valueOf(getString(NUCLEI_MODEL_OTHER_OPTIONS, NUCLEI_MODEL_OTHER_DEFAULT));
	}

	// ------------------------------------------------------------------------

	public String getExecutableName() {

		String propertyKey = DefaultNucleiModelPreferences.EXECUTABLE_NAME;
		// The empty default lets callers detect an unset name with isEmpty instead of a null
		// check.
		String result = getString(propertyKey, DefaultNucleiModelPreferences.EXECUTABLE_NAME_DEFAULT);

		if (Activator.getInstance().isDebugging())
			System.out.println("nucleimodel.DefaultPreferences.getExecutableName() = \"" + result + "\"");

		return result;
	}

	public String getExecutableNameOs() {

		// Same lookup, but under the OS-specific key and with a literal empty default.
		String propertyKey = EclipseUtils.getKeyOs(DefaultNucleiModelPreferences.EXECUTABLE_NAME_OS);
		String result = getString(propertyKey, "");

		if (Activator.getInstance().isDebugging())
			System.out.println("nucleimodel.DefaultPreferences.getExecutableNameOs() = \"" + result + "\" ("
					+ propertyKey + ")");

		return result;
	}

	public void putExecutableName(String path) {

		String propertyKey = DefaultNucleiModelPreferences.EXECUTABLE_NAME;

		if (Activator.getInstance().isDebugging())
			System.out.println("nucleimodel.DefaultPreferences.putExecutableName(\"" + path + "\")");

		// Writes only the plain key; any OS-specific value stays unchanged.
		putString(propertyKey, path);
	}

	public String getInstallFolder() {

		String propertyKey = DefaultNucleiModelPreferences.INSTALL_FOLDER;
		String result = getString(propertyKey, DefaultNucleiModelPreferences.INSTALL_FOLDER_DEFAULT);

		if (Activator.getInstance().isDebugging())
			System.out.println("nucleimodel.DefaultPreferences.getInstallFolder() = \"" + result + "\"");

		return result;
	}

	public void putInstallFolder(String path) {

		String propertyKey = DefaultNucleiModelPreferences.INSTALL_FOLDER;

		if (Activator.getInstance().isDebugging())
			System.out.println("nucleimodel.DefaultPreferences.putInstallFolder(\"" + path + "\")");

		putString(propertyKey, path);
	}

	public String getSearchPath() {

		String propertyKey = DefaultNucleiModelPreferences.SEARCH_PATH;
		String result = getString(propertyKey, DefaultNucleiModelPreferences.SEARCH_PATH_DEFAULT);

		if (Activator.getInstance().isDebugging())
			System.out.println("nucleimodel.DefaultPreferences.getSearchPath() = \"" + result + "\"");

		return result;
	}

	public String getSearchPathOs() {

		// Follows the same OS-key pattern as getExecutableNameOs, applied to SEARCH_PATH_OS.
		String propertyKey = EclipseUtils.getKeyOs(DefaultNucleiModelPreferences.SEARCH_PATH_OS);
		String result = getString(propertyKey, "");

		if (Activator.getInstance().isDebugging())
			System.out.println("nucleimodel.DefaultPreferences.getSearchPathOs() = \"" + result + "\"");

		return result;
	}

	public void putSearchPath(String path) {

		String propertyKey = DefaultNucleiModelPreferences.SEARCH_PATH;

		if (Activator.getInstance().isDebugging())
			System.out.println("nucleimodel.DefaultPreferences.putSearchPath(\"" + path + "\")");

		putString(propertyKey, path);
	}

	/**
	 * Registry subkey passed to Discoverer, with REG_NAME as the value name to read.
	 */
	private static final String REG_SUBKEY = "\\RV Eclipse\\nuclei Mode";
	private static final String REG_NAME = "InstallLocation";

	@Override
	protected String getRegistryInstallFolder(String parentFolder, String executableName) {

		// Hands the executable name and parent folder to Discoverer together with this tool's
		// subkey and value name, and returns its result unchanged.
		return Discoverer.getRegistryInstallFolder(executableName, parentFolder, REG_SUBKEY, REG_NAME);
	}

}
