/*
 * Where RVProf is installed (the preference pages' values, which ${rvprof_path} and
 * ${rvprof_executable} resolve to), and the launch tab's last applied values of both servers,
 * kept in the workspace so that a new configuration starts from them. Unset values fall back to
 * the plug-in's defaults.
 */
package org.talvevan.ide.tools.rvprof.preferences;

import org.eclipse.cdt.core.model.ICProject;
import org.talvevan.ide.tools.rvprof.Activator;
import org.talvevan.ide.tools.rvprof.Configuration;

/**
 * Every getter reads its key with getString and falls back to a default, and every put writes the
 * value to the workspace with putWorkspaceString; the constructor hands the plug-in id and the
 * "rvprof." prefix to the superclass.
 */
public class PersistentRVProfPreferences extends PersistentNucleiModelPreferences {

	/**
	 * Both keys are built from the Nuclei Model prefix, so they share a namespace with the keys
	 * defined in DefaultNucleiModelPreferences.
	 */
	private static final String NUCLEI_MODEL_TIMEOUT = DefaultNucleiModelPreferences.NUCLEI_MODEL + "timeout";
	private static final String NUCLEI_MODEL_TRACE_PATH = DefaultNucleiModelPreferences.NUCLEI_MODEL + "tracepath";

	public PersistentRVProfPreferences(String pluginId) {
		super(pluginId, "rvprof.");
	}

	/**
	 * Looked up through the Activator instance on each call rather than kept in a field.
	 */
	private DefaultRVProfPreferences getDefaults() {
		return Activator.getInstance().getDefaultPreferences();
	}

	@Override
	protected String getDefaultExecutableName() {
		return getDefaults().getExecutableName();
	}

	@Override
	protected String getDefaultInstallFolder() {
		return getDefaults().getInstallFolder();
	}

	// ---- Nuclei Model ------------------------------------------------------

	public boolean getNucleiModelDoStart() {
		// The flag is stored as text; Boolean.valueOf gives true for "true" in any letter case and
		// false for any other stored text.
		return Boolean.valueOf(getString(DefaultNucleiModelPreferences.NUCLEI_MODEL_DO_START,
				Boolean.toString(DefaultNucleiModelPreferences.DO_START_NUCLEI_MODEL_DEFAULT)));
	}

	public void putNucleiModelDoStart(boolean value) {
		putWorkspaceString(DefaultNucleiModelPreferences.NUCLEI_MODEL_DO_START, Boolean.toString(value));
	}

	public String getNucleiModelExecutable() {
		return getString(DefaultNucleiModelPreferences.NUCLEI_MODEL_EXECUTABLE, getDefaults().getNucleiModelExecutable());
	}

	public void putNucleiModelExecutable(String value) {
		putWorkspaceString(DefaultNucleiModelPreferences.NUCLEI_MODEL_EXECUTABLE, value);
	}

	/**
	 * Timeout and cores are kept as strings, so whatever text was put comes back unchanged; no
	 * number is checked here.
	 */
	public String getNucleiModelTimeout() {
		return getString(NUCLEI_MODEL_TIMEOUT, getDefaults().getNucleiModelTimeOutConfig());
	}

	public void putNucleiModelTimeout(String value) {
		putWorkspaceString(NUCLEI_MODEL_TIMEOUT, value);
	}

	public String getNucleiModelProcessorCores() {
		return getString(DefaultRVProfPreferences.NUCLEI_MODEL_PROCESSOR_CORES, getDefaults().getNucleiModelProcessorCoresConfig());
	}

	public void putNucleiModelProcessorCores(String value) {
		putWorkspaceString(DefaultRVProfPreferences.NUCLEI_MODEL_PROCESSOR_CORES, value);
	}

	/**
	 * A project's trace lies beside its program, where the RVProf stage reads it; the stored value
	 * serves a configuration without a project.
	 */
	public String getNucleiModelTracePath(ICProject cproject) {
		// With a project the stored value is ignored and the name comes from Configuration for
		// that project; only a null project reads the key, falling back to the constant default.
		return cproject != null ? Configuration.getDebugRVtraceName(cproject)
				: getString(NUCLEI_MODEL_TRACE_PATH, DefaultNucleiModelPreferences.NUCLEI_MODEL_TRACE_PATH_DEFAULT);
	}

	public void putNucleiModelTracePath(String value) {
		putWorkspaceString(NUCLEI_MODEL_TRACE_PATH, value);
	}

	public String getNucleiModelOtherOptions() {
		// Unlike the other getters, this fallback is a constant rather than a value from the
		// plug-in's default preferences.
		return getString(DefaultNucleiModelPreferences.NUCLEI_MODEL_OTHER_OPTIONS, DefaultNucleiModelPreferences.NUCLEI_MODEL_OTHER_DEFAULT);
	}

	public void putNucleiModelOtherOptions(String value) {
		putWorkspaceString(DefaultNucleiModelPreferences.NUCLEI_MODEL_OTHER_OPTIONS, value);
	}

	// ---- RVProf ------------------------------------------------------------

	public boolean getRVProfDoStart() {
		// Works as getNucleiModelDoStart does, but the fallback comes from the plug-in's default
		// preferences.
		return Boolean.valueOf(getString(DefaultRVProfPreferences.RVPROF_DO_START, Boolean.toString(getDefaults().getRVProfDoStart())));
	}

	public void putRVProfDoStart(boolean value) {
		putWorkspaceString(DefaultRVProfPreferences.RVPROF_DO_START, Boolean.toString(value));
	}

	public String getRVProfExecutable() {
		return getString(DefaultRVProfPreferences.RVPROF_EXECUTABLE, getDefaults().getRVProfExecutable());
	}

	public void putRVProfExecutable(String value) {
		putWorkspaceString(DefaultRVProfPreferences.RVPROF_EXECUTABLE, value);
	}

	public String getRVProfTimeout() {
		return getString(DefaultRVProfPreferences.RVPROF_TIMEOUT, getDefaults().getRVProfTimeOutConfig());
	}

	public void putRVProfTimeout(String value) {
		putWorkspaceString(DefaultRVProfPreferences.RVPROF_TIMEOUT, value);
	}

	public String getRVProfOtherOptions() {
		return getString(DefaultRVProfPreferences.RVPROF_OTHER_OPTIONS, getDefaults().getOpenocdConfig());
	}

	public void putRVProfOtherOptions(String value) {
		putWorkspaceString(DefaultRVProfPreferences.RVPROF_OTHER_OPTIONS, value);
	}
}
