package org.talvevan.ide.tools.rvprof;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.embedcdt.core.EclipseUtils;
import org.eclipse.embedcdt.core.StringUtils;
import org.eclipse.embedcdt.debug.gdbjtag.core.DebugUtils;
import org.eclipse.embedcdt.managedbuild.cross.core.preferences.DefaultPreferences;
import org.eclipse.embedcdt.managedbuild.cross.core.preferences.PersistentPreferences;
import org.eclipse.embedcdt.managedbuild.cross.riscv.core.ToolchainDefinition;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IOConsole;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.tools.rvprof.preferences.DefaultNucleiModelPreferences;
import org.talvevan.ide.tools.rvprof.preferences.DefaultRVProfPreferences;

/**
 * The Class Configuration.
 *
 * Builds the command lines of the RVProf launch tools from a launch
 * configuration.
 */
public class Configuration {

	/**
	 * The first part of the names of the configuration's Nuclei Model settings: a configuration of
	 * the model launch type holds them under that type's own prefix, as the project wizard writes
	 * them, an RVProf configuration under this plug-in's.
	 *
	 * @param configuration the launch configuration.
	 * @return the prefix of the Nuclei Model attribute names.
	 */
	private static String getNucleiModelPrefix(ILaunchConfiguration configuration) {
		try {
			if ("org.talvevan.ide.tools.model.launchConfigurationType".equals(configuration.getType().getIdentifier())) {
				return "org.talvevan.ide.tools.model.";
			}
		} catch (CoreException e) {
			Activator.log(e);
		}
		return "org.talvevan.ide.tools.rvprof.";
	}

	/**
	 * Gets the console.
	 *
	 * @param process the process
	 * @return the console
	 */
	public static IOConsole getConsole(IProcess process) {
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		for (IConsole console : manager.getConsoles()) {
			// Only consoles that are both a ProcessConsole and an IOConsole qualify, and the first
			// one whose process equals the argument is returned.
			if (console instanceof ProcessConsole && (console instanceof IOConsole)) {
				IOConsole ioConsole = (IOConsole) console;
				ProcessConsole pc = (ProcessConsole) console;
				if (pc.getProcess().equals(process)) {
					return ioConsole;
				}
			}
		}

		// Null means no console in the manager belongs to that process.
		return null;
	}

	/**
	 * Return the complete OpenOCD command.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @param executable
	 *            The path to the openocd exe. If null, read the configuration.
	 * @return The full OpenOCD command string.
	 */
	public static String getGdbServerCommand(ILaunchConfiguration configuration, String executable) {
		try {

			// A caller-supplied executable skips both the do-start check and the stored attribute;
			// only a null one reads them, so getGdbServerCommandLineArray gets null here when the
			// server is switched off.
			if (executable == null) {

				if (!configuration.getAttribute("org.talvevan.ide.tools.rvprof.doStartGdbServer", true)) {
					return null;
				}

				// The default is a variable template that becomes a real path only in resolveAll
				// below, using whatever openocd_path and openocd_executable resolve to for this
				// project or launch.
				executable = configuration.getAttribute("org.talvevan.ide.tools.rvprof.gdbServerExecutable",
						"${openocd_path}/${openocd_executable}");
			}

			// resolveAll trims its input and returns null for blank text, so a blank attribute
			// also ends up as a null command here.
			executable = Configuration.resolveAll(executable, configuration);
			return executable;

		} catch (CoreException e) {
			// A CoreException from reading attributes or resolving variables is logged, and the
			// method then returns null, the same result as a disabled server.
			Activator.log(e);
		}

		return null;
	}

	/**
	 * Return the complete RISC-V objdump command.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @param executable
	 *            The name of the objdump exe, relative to the toolchain path.
	 * @return The full RISC-V objdump command string.
	 */
	public static String getProDumpCommand(ILaunchConfiguration configuration, String executable) {
		String toolchainPath = null;

		IProject project = EclipseUtils.getProjectByLaunchConfiguration(configuration);

		// Preferences are read under this plugin's own id, while
		// getRVProfTraceProcessorShellCommand and getToolChainGCCBinPath read the RISC-V managed
		// build plugin's id, so the two lookups can find different folders.
		PersistentPreferences fPersistentPreferences = new PersistentPreferences(
				"org.talvevan.ide.tools.rvprof");
		DefaultPreferences fDefaultPreferences = new DefaultPreferences(
				"org.talvevan.ide.tools.rvprof");
		String toolchainName = "RISC-V GCC/Newlib";
		int ix;
		try {
			// findToolchainByName reports an unknown name with IndexOutOfBoundsException, so the
			// catch falls back to the default toolchain index instead of failing.
			ix = ToolchainDefinition.findToolchainByName(toolchainName);
		} catch (IndexOutOfBoundsException e) {
			ix = ToolchainDefinition.getDefault();
		}
		// The folder tests below look for the toolchain's C compiler command, not for the
		// executable passed in, so a folder is accepted when it holds the compiler.
		String executableName = ToolchainDefinition.getToolchain(ix).getFullCmdC();

		// First try with default preferences
		String path = fDefaultPreferences.getToolchainPath(toolchainName);
		// Lookup order is default preferences, then workspace-wide persistent preferences (null
		// project), then discovery; each later source is tried only when the path so far fails the
		// folder check.
		if (!fDefaultPreferences.checkFolderExecutable(path, executableName)) {
			path = fPersistentPreferences.getToolchainPath(toolchainName, null);
		}
		if (!fDefaultPreferences.checkFolderExecutable(path, executableName)) {
			// The default path does not exist, so try to discover one folder.
			path = fDefaultPreferences.discoverToolchainPath(toolchainName, executableName);
		}

		// When none of the three sources produced a path, the project-scoped persistent preference
		// is used as the toolchain folder without any folder check.
		if (path == null || path.isEmpty()) {
			toolchainPath = fPersistentPreferences.getToolchainPath(toolchainName, project);
			executable = toolchainPath + "/" + executable;

			// Normalise separators and strip a trailing '.' or '/'.
			executable = executable.replaceAll("\\\\", "/");
			// replaceAll makes one left-to-right pass, so '//' becomes '/' but '///' becomes '//'.
			executable = executable.replaceAll("//", "/");

			// Stripping '.' before '/' lets a path ending in '/.' reduce fully, e.g. 'C:\tc\bin\.'
			// becomes 'C:/tc/bin/.', then 'C:/tc/bin/', then 'C:/tc/bin'.
			if (executable.endsWith(".")) {
				executable = executable.substring(0, executable.length() - 1);
			}

			if (executable.endsWith("/")) {
				executable = executable.substring(0, executable.length() - 1);
			}

			// quoteReplacement is required because a lone backslash in a replacement string is an
			// escape; on Windows this turns 'C:/tc/bin/objdump' into 'C:\tc\bin\objdump'.
			executable = executable.replaceAll("/", Matcher.quoteReplacement(File.separator));

			try {
				// Variables are resolved after the separator rewrite, so text inserted by a ${...}
				// value keeps its own separators; if resolution throws, the normalised but
				// unresolved string is still returned.
				executable = Configuration.resolveAll(executable, configuration);
			} catch (CoreException e) {
				Logging.logError("Exception occurred", e, "");
			}

			return executable;
		} else {
			// Same normalisation and resolution as the branch above, applied to the path found in
			// preferences or by discovery.
			toolchainPath = path;
			executable = toolchainPath + "/" + executable;
			// Normalise separators and strip a trailing '.' or '/'.
			executable = executable.replaceAll("\\\\", "/");
			executable = executable.replaceAll("//", "/");

			if (executable.endsWith(".")) {
				executable = executable.substring(0, executable.length() - 1);
			}

			if (executable.endsWith("/")) {
				executable = executable.substring(0, executable.length() - 1);
			}

			executable = executable.replaceAll("/", Matcher.quoteReplacement(File.separator));

			try {
				executable = Configuration.resolveAll(executable, configuration);
			} catch (CoreException e) {
				Logging.logError("Exception occurred", e, "");
			}

			return executable;
		}
	}

	/**
	 * Return the complete nuclei_model command.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @param executable
	 *            The path to the nuclei_model exe. If null, read the configuration.
	 * @return The full nuclei_model command string.
	 */
	public static String getNucleiModelCommand(ILaunchConfiguration configuration, String executable) {
		try {

			// As in getGdbServerCommand, only a null executable consults the nuclei_model do-start
			// attribute, which defaults to true, and the stored executable template.
			if (executable == null) {

				if (!configuration.getAttribute(getNucleiModelPrefix(configuration) + "doStartNucleiModel", true)) {
					return null;
				}

				executable = configuration.getAttribute(getNucleiModelPrefix(configuration) + "nucleiModelExecutable",
						"${nucleimodel_path}/${nucleimodel_executable}");
			}

			// The ${nucleimodel_path}/${nucleimodel_executable} default only becomes usable if
			// those variables resolve; a blank result comes back as null.
			executable = Configuration.resolveAll(executable, configuration);
			return executable;

		} catch (CoreException e) {
			Activator.log(e);
		}

		return null;
	}

	/**
	 * Return the complete RVProf command.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @param executable
	 *            The path to the RVProf exe. If null, read the configuration.
	 * @return The full RVProf command string.
	 */
	public static String getRVProfCommand(ILaunchConfiguration configuration, String executable) {
		try {

			if (executable == null) {

				// This gate uses a fixed default of true, while getRVProfCommandLineArray defaults
				// to the RVProf preference, so an unset attribute can pass here yet stop the
				// command line there.
				if (!configuration.getAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf", true)) {
					return null;
				}

				executable = configuration.getAttribute("org.talvevan.ide.tools.rvprof.RVProfExecutable",
						"${rvprof_path}/${rvprof_executable}");
			}
			// The resolved RVProf path is reused by the trace processor lookup, the UI server
			// command and the trace-convert command line.
			executable = Configuration.resolveAll(executable, configuration);
			return executable;

		} catch (CoreException e) {
			Activator.log(e);
		}
		return null;
	}

	/**
	 * Return the complete Perfetto UI command.
	 * @param configuration configuration
	 * @param executable executable
	 * @return result
	 */
	public static String getPerfettoUICommand(ILaunchConfiguration configuration, String executable) {
		// The UI command line is built first because its first element, the resolved RVProf
		// executable, replaces the executable argument whenever the array has elements.
		String[] CommandLine = getPerfettoUICommandLineArray(configuration);

		try {
			if (CommandLine != null && CommandLine.length > 0) {
				executable = CommandLine[0];
			}
			if (executable == null) {
				return null;
			}
			// Resolving an already resolved path again only trims it, because the variable stages
			// run only when '${' is present.
			executable = Configuration.resolveAll(executable, configuration);
			return executable;
		} catch (CoreException e) {
			Activator.log(e);
		}
		return null;
	}

	/**
	 * Return the complete RVProfTraceProcessorShell command.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @param executable
	 *            The name of the RVProfTraceProcessorShell exe.
	 * @return The full RVProfTraceProcessorShell command string.
	 */
	public static String getRVProfTraceProcessorShellCommand(ILaunchConfiguration configuration, String executable) {

		// The trace processor is looked for beside the RVProf executable first, e.g. RVProf at
		// /opt/rvprof/bin/rvprof with name trace_processor_shell gives
		// /opt/rvprof/bin/trace_processor_shell.
		String RVProfPath = Configuration.getRVProfCommand(configuration, null);
		IPath filePath = RVProfPath == null ? null : new Path(RVProfPath);

		// Only the RVProf file's existence is tested, not that of the resulting path, and neither
		// branch passes the result through resolveAll.
		if (filePath != null && filePath.toFile().exists()) {
			File file = new File(RVProfPath);
			//strip filename from RVProfPath
			String RVProfPathDir = file.getParent();
			executable = RVProfPathDir + "/" + executable;
			// Normalise separators and strip a trailing '.' or '/'.
			executable = executable.replaceAll("\\\\", "/");
			executable = executable.replaceAll("//", "/");

			if (executable.endsWith(".")) {
				executable = executable.substring(0, executable.length() - 1);
			}

			if (executable.endsWith("/")) {
				executable = executable.substring(0, executable.length() - 1);
			}

			executable = executable.replaceAll("/", Matcher.quoteReplacement(File.separator));

			return executable;


		} else {
			// The fallback folder is the RISC-V managed build plugin's project-scoped toolchain
			// path, normalised the same way as in getProDumpCommand.
			IProject project = EclipseUtils.getProjectByLaunchConfiguration(configuration);

			PersistentPreferences fPersistentPreferences = new PersistentPreferences(
					"org.eclipse.embedcdt.managedbuild.cross.riscv.core");
			String toolchainName = "RISC-V GCC/Newlib";
			String toolchainPath = fPersistentPreferences.getToolchainPath(toolchainName, project);

			executable = toolchainPath + "/" + executable;

			// Normalise separators and strip a trailing '.' or '/'.
			executable = executable.replaceAll("\\\\", "/");
			executable = executable.replaceAll("//", "/");

			if (executable.endsWith(".")) {
				executable = executable.substring(0, executable.length() - 1);
			}

			if (executable.endsWith("/")) {
				executable = executable.substring(0, executable.length() - 1);
			}

			executable = executable.replaceAll("/", Matcher.quoteReplacement(File.separator));

		}

		return executable;
	}

	/**
	 * Runs the objdump prerequisites without stopping at the first failure; status is only ever
	 * set to false, so a map without 'status' means every check passed, and when several fail the
	 * last message written wins. Null means a CoreException occurred.
	 */
	public static Map<String, Object> checkProDumpFile(ILaunchConfiguration configuration) {
		Map<String, Object> checkfile = new HashMap<>();

		try {
			DefaultNucleiModelPreferences fDefaultNucleiModelPreferences = Activator.getInstance()
					.getDefaultNucleiModelPreferences();
			// The gate reads the doStartRVProf attribute but falls back to the nuclei_model
			// do-start preference when it is unset.
			if (!configuration.getAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf",
					fDefaultNucleiModelPreferences.getNucleiModelDoStart())) {
				checkfile.put("status", false);
				checkfile.put("message", "Nuclei Model is not turned on, the program has stopped running.");
			}

			ICProject cproject = LaunchUtils.getCProject(configuration);

			if (cproject != null) {
				// getToolChainGCCBinPath returns an empty string only when the toolchain folder is
				// missing; a bare 'objdump' still passes this test.
				String executable = getToolChainGCCBinPath(cproject.getProject(), "objdump");
				if (executable == null || executable.length() == 0) {
					checkfile.put("status", false);
					checkfile.put("message", "objdump Executable does not exist, the program has stopped running.");
				}
			}
			// LaunchUtils resolves the launch's own program attribute, i.e. the ELF, unlike this
			// class's verifyProgramPath, which takes a file name.
			IPath fProgramPath = LaunchUtils.verifyProgramPath(configuration, cproject);

			if (!fProgramPath.toFile().exists()) {
				checkfile.put("status", false);
				checkfile.put("message", "Elf file does not exist, the program has stopped running.");
			}

		} catch (CoreException e) {
			Activator.log(e);
			return null;
		}

		return checkfile;
	}

	/**
	 * Return the objdump command and arguments as an array of strings.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @return An array of strings containing the command to run objdump.
	 */
	public static String[] getProDumpCommandLineArray(ILaunchConfiguration configuration) {
		List<String> lst = new ArrayList<String>();

		try {
			DefaultNucleiModelPreferences fDefaultNucleiModelPreferences = Activator.getInstance()
					.getDefaultNucleiModelPreferences();
			// Same gate as checkProDumpFile; unlike the check, every failure here returns null at
			// once instead of collecting messages.
			if (!configuration.getAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf",
					fDefaultNucleiModelPreferences.getNucleiModelDoStart())) {
				return null;
			}
			ICProject cproject = LaunchUtils.getCProject(configuration);

			if (cproject == null) {
				return null;
			}

			// The objdump path comes from the project's default build configuration toolchain, not
			// from getProDumpCommand.
			String executable = getToolChainGCCBinPath(cproject.getProject(), "objdump");

			if (executable == null || executable.length() == 0) {
				return null;
			}

			lst.add(executable);

			IPath fProgramPath = LaunchUtils.verifyProgramPath(configuration, cproject);

			// The result is the executable, -S, -d and the ELF path, e.g.
			// [.../riscv64-unknown-elf-objdump, -S, -d, /ws/app/Debug/app.elf]; -d disassembles
			// and -S interleaves source.
			lst.add("-S");
			lst.add("-d");
			lst.add(fProgramPath.toString());

		} catch (CoreException e) {
			Activator.log(e);
			return null;
		}

		return lst.toArray(new String[0]);
	}

	/**
	 * Same map convention as checkProDumpFile: status is only set to false, later failures
	 * overwrite earlier messages, and null means a CoreException.
	 */
	public static Map<String, Object> checkNucleiModelFile(ILaunchConfiguration configuration) {
		Map<String, Object> checkfile = new HashMap<>();

		try {
			DefaultNucleiModelPreferences fDefaultNucleiModelPreferences = Activator.getInstance()
					.getDefaultNucleiModelPreferences();
			if (!configuration.getAttribute(getNucleiModelPrefix(configuration) + "doStartNucleiModel",
					fDefaultNucleiModelPreferences.getNucleiModelDoStart())) {
				checkfile.put("status", false);
				checkfile.put("message", "Nuclei Model is not turned on, the program has stopped running.");
			}
			// Passing null makes getNucleiModelCommand repeat the do-start test with a default of
			// true, independent of the preference default used just above.
			String executable = Configuration.getNucleiModelCommand(configuration, null);
			if (executable == null || executable.length() == 0) {
				checkfile.put("status", false);
				checkfile.put("message", "Nuclei Model Executable does not exist, the program has stopped running.");
			}
			ICProject cproject = LaunchUtils.getCProject(configuration);

			IPath fProgramPath = LaunchUtils.verifyProgramPath(configuration, cproject);

			if (!fProgramPath.toFile().exists()) {
				checkfile.put("status", false);
				checkfile.put("message", "Elf file does not exist, the program has stopped running.");
			}

		} catch (CoreException e) {
			Activator.log(e);
			return null;
		}

		return checkfile;
	}

	/**
	 * Return the nuclei_model command and arguments as an array of strings.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @return An array of strings containing the command to launch nuclei_model.
	 */
	public static String[] getNucleiModelCommandLineArray(ILaunchConfiguration configuration) {
		List<String> lst = new ArrayList<String>();

		try {
			DefaultNucleiModelPreferences fDefaultNucleiModelPreferences = Activator.getInstance()
					.getDefaultNucleiModelPreferences();
			if (!configuration.getAttribute(getNucleiModelPrefix(configuration) + "doStartNucleiModel",
					fDefaultNucleiModelPreferences.getNucleiModelDoStart())) {
				return null;
			}
			// A null or empty command, from a disabled start flag or a blank resolved path, aborts
			// the whole command line.
			String executable = Configuration.getNucleiModelCommand(configuration, null);
			if (executable == null || executable.length() == 0) {
				return null;
			}

			lst.add(executable);

			ICProject cproject = LaunchUtils.getCProject(configuration);
			IPath fProgramPath = LaunchUtils.verifyProgramPath(configuration, cproject);
			// Trace output is added only when tracing is allowed and a trace path is set; an empty
			// path drops -t entirely even with tracing on.
			boolean allowtrace = configuration.getAttribute(getNucleiModelPrefix(configuration) + "donucleiModelAllowTrace",
					fDefaultNucleiModelPreferences.getNucleiModelAllowTrace());
			String TracePath = configuration.getAttribute(getNucleiModelPrefix(configuration) + "nucleiModelTracePath",
					fDefaultNucleiModelPreferences.getNucleiModelTracePath());
			if (allowtrace && TracePath.length() > 0) {
				lst.add("-t");
				lst.add(TracePath);
			}

			// The timeout is sent as one token, e.g. a value of 30 gives --timeout=30, and an
			// empty string omits the option.
			String timeout = configuration.getAttribute(getNucleiModelPrefix(configuration) + "nucleiModelExecutableTimeOut",
					fDefaultNucleiModelPreferences.getNucleiModelTimeOutConfig());
			if (timeout.length() > 0) {
				lst.add("--timeout=" + timeout);
			}

			// The ELF path follows the options built so far and precedes the free-form options,
			// e.g. [model, -t, out.trace, --timeout=30, /ws/app/Debug/app.elf, extra...].
			lst.add(fProgramPath.toString());

			String other = configuration.getAttribute(getNucleiModelPrefix(configuration) + "nucleiModelOther",
					fDefaultNucleiModelPreferences.getNucleiModelOtherOptions()).trim();

			// Resolve all macros before tokenizing, to be sure that macros
			// that evaluate to multiple arguments are tokenized correctly.
			other = DebugUtils.resolveAll(other, configuration.getAttributes());
			if (!other.isEmpty()) {
				// splitCommandLineOptions turns the resolved text into separate array elements, so
				// each extra option becomes its own argument.
				lst.addAll(StringUtils.splitCommandLineOptions(other));
			}

		} catch (CoreException e) {
			Activator.log(e);
			return null;
		}

		return lst.toArray(new String[0]);
	}

	public static Map<String, Object> checkRVProfFile(ILaunchConfiguration configuration) {
		Map<String, Object> checkfile = new HashMap<>();

		try {
			DefaultRVProfPreferences fDefaultRVProfPreferences = Activator.getInstance().getDefaultPreferences();
			if (!configuration.getAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf",
					fDefaultRVProfPreferences.getRVProfDoStart())) {
				checkfile.put("status", false);
				checkfile.put("message", "RVProf is not turned on, the program has stopped running.");
			}
			String executable = Configuration.getRVProfCommand(configuration, null);
			if (executable == null || executable.length() == 0) {
				checkfile.put("status", false);
				checkfile.put("message", "RVProf Executable does not exist, the program has stopped running.");
			}
			ICProject cproject = LaunchUtils.getCProject(configuration);

			// Both inputs are Debug-folder names relative to the project, made absolute by
			// verifyProgramPath.
			IPath fDumpProgramPath = Configuration.verifyProgramPath(configuration, cproject, getDebugDumpName(cproject));
			IPath fProgramPath = Configuration.verifyProgramPath(configuration, cproject, getDebugRVtraceName(cproject));

			// The dump is checked before the rvtrace file, so when both are missing the rvtrace
			// message is the one reported.
			if (!fDumpProgramPath.toFile().exists()) {
				checkfile.put("status", false);
				checkfile.put("message", "Dump file does not exist, the program has stopped running.");
			}
			if (!fProgramPath.toFile().exists()) {
				checkfile.put("status", false);
				checkfile.put("message", "rvtrace file does not exist, the program has stopped running.");
			}

		} catch (CoreException e) {
			Activator.log(e);
			return null;
		}

		return checkfile;
	}

	/**
	 * Return the RVProf command and arguments as an array of strings.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @return An array of strings containing the command to launch RVProf.
	 */
	public static String[] getRVProfCommandLineArray(ILaunchConfiguration configuration) {
		List<String> lst = new ArrayList<String>();

		try {
			DefaultRVProfPreferences fDefaultRVProfPreferences = Activator.getInstance().getDefaultPreferences();

			if (!configuration.getAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf",
					fDefaultRVProfPreferences.getRVProfDoStart())) {
				return null;
			}
			String executable = Configuration.getRVProfCommand(configuration, null);
			if (executable == null || executable.length() == 0) {
				return null;
			}

			ICProject cproject = LaunchUtils.getCProject(configuration);
			if (cproject == null) {
				return null;
			}
			// The same project-relative dump and rvtrace names that checkRVProfFile tests are
			// resolved here.
			IPath fDumpProgramPath = verifyProgramPath(configuration, cproject, getDebugDumpName(cproject));
			IPath fProgramPath = verifyProgramPath(configuration, cproject, getDebugRVtraceName(cproject));

			// Both input files must already exist; if either is missing the result is null rather
			// than a partial command.
			if (fDumpProgramPath.toFile().exists() && fProgramPath.toFile().exists()) {
				lst.add(executable);
				lst.add("trace-convert");
				lst.add("-d");
				lst.add(fDumpProgramPath.toString());
				lst.add("-t");
				lst.add(fProgramPath.toString());
				// Output goes to the project's OS folder plus Debug/<project>.json, the file that
				// the Perfetto checks and command lines later find through verifyProgramPath.
				IPath projectPath = DebugUtils.getProjectOsPath(configuration);
				lst.add("-o");
				// e.g. project app located at /ws/app on Linux gives -o /ws/app/Debug/app.json.
				lst.add(projectPath.toString() + Matcher.quoteReplacement(File.separator) + Configuration.getDebugJsonName(cproject));

			} else {
				return null;
			}

			// Extra options default to the getOpenocdConfig preference value and are trimmed
			// before resolution, so whitespace alone adds nothing.
			String other = configuration.getAttribute("org.talvevan.ide.tools.rvprof.RVProfOther",
					fDefaultRVProfPreferences.getOpenocdConfig()).trim();

			// Resolve all macros before tokenizing, to be sure that macros
			// that evaluate to multiple arguments are tokenized correctly.
			other = DebugUtils.resolveAll(other, configuration.getAttributes());
			if (!other.isEmpty()) {
				lst.addAll(StringUtils.splitCommandLineOptions(other));
			}

		} catch (CoreException e) {
			Activator.log(e);
			return null;
		}

		return lst.toArray(new String[0]);
	}

	public static Map<String, Object> checkPerfettoFile(ILaunchConfiguration configuration) {
		Map<String, Object> checkfile = new HashMap<>();

		try {
			DefaultRVProfPreferences fDefaultRVProfPreferences = Activator.getInstance().getDefaultPreferences();
			if (!configuration.getAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf",
					fDefaultRVProfPreferences.getRVProfDoStart())) {
				checkfile.put("status", false);
				checkfile.put("message", "RVProf is not turned on, the program has stopped running.");
			}
			// The trace processor is located the same way getPerfettoCommandLineArray locates it,
			// so both agree on the path being checked.
			String executable = getRVProfTraceProcessorShellCommand(configuration, "trace_processor_shell");
			if (executable == null || executable.length() == 0) {
				checkfile.put("status", false);
				checkfile.put("message", "RVProf Executable does not exist, the program has stopped running.");
			}
			ICProject cproject = LaunchUtils.getCProject(configuration);

			// Checks the JSON that RVProf's trace-convert writes, resolved against the project
			// folder.
			IPath fProgramPath = verifyProgramPath(configuration, cproject, getDebugJsonName(cproject));

			if (!fProgramPath.toFile().exists()) {
				checkfile.put("status", false);
				checkfile.put("message", "JSON file does not exist, the program has stopped running.");
			} else {
				// A zero-length JSON is reported separately from a missing one, since a file can
				// exist before its contents are written.
				if (fProgramPath.toFile().length() <= 0) {
					checkfile.put("status", false);
					checkfile.put("message", "JSON file is empty, the program has stopped running.");
				}
			}

		} catch (CoreException e) {
			Activator.log(e);
			return null;
		}

		return checkfile;
	}

	/**
	 * Return the trace_processor_shell command and arguments as an array of
	 * strings.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @return An array of strings containing the command to launch
	 *         trace_processor_shell.
	 */
	public static String[] getPerfettoCommandLineArray(ILaunchConfiguration configuration) {
		List<String> lst = new ArrayList<String>();

		try {
			DefaultRVProfPreferences fDefaultRVProfPreferences = Activator.getInstance().getDefaultPreferences();

			if (!configuration.getAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf",
					fDefaultRVProfPreferences.getRVProfDoStart())) {
				return null;
			}
			// A name is always supplied here, so the trace processor path is built beside RVProf
			// or in the toolchain folder.
			String executable = getRVProfTraceProcessorShellCommand(configuration, "trace_processor_shell");
			if (executable == null || executable.length() == 0) {
				return null;
			}

			ICProject cproject = LaunchUtils.getCProject(configuration);
			if (cproject == null) {
				return null;
			}
			IPath fProgramPath = verifyProgramPath(configuration, cproject, getDebugJsonName(cproject));

			// The JSON must exist before anything is added; otherwise the whole command is null.
			if (fProgramPath.toFile().exists()) {
				lst.add(executable);
				lst.add("--httpd");
				// checkFileWritingOn polls the file and can block for about 22 seconds; if the
				// size never settles the command ends at --httpd with no file argument.
				if (checkFileWritingOn(fProgramPath.toString())) {
					lst.add(fProgramPath.toString());
				}

			} else {
				return null;
			}

		} catch (CoreException e) {
			Activator.log(e);
			return null;
		}

		return lst.toArray(new String[0]);
	}

	public static Map<String, Object> checkPerfettoUIFile(ILaunchConfiguration configuration) {
		Map<String, Object> checkfile = new HashMap<>();

		try {
			DefaultRVProfPreferences fDefaultRVProfPreferences = Activator.getInstance().getDefaultPreferences();
			if (!configuration.getAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf",
					fDefaultRVProfPreferences.getRVProfDoStart())) {
				checkfile.put("status", false);
				checkfile.put("message", "RVProf is not turned on, the program has stopped running.");
			}
			// The UI step is served by the RVProf executable itself, so that is the executable
			// checked here rather than the trace processor.
			String executable = Configuration.getRVProfCommand(configuration, null);
			if (executable == null || executable.length() == 0) {
				checkfile.put("status", false);
				checkfile.put("message", "RVProf Executable does not exist, the program has stopped running.");
			}
			ICProject cproject = LaunchUtils.getCProject(configuration);

			// Missing and empty JSON produce separate messages, as in checkPerfettoFile.
			IPath fProgramPath = verifyProgramPath(configuration, cproject, getDebugJsonName(cproject));

			if (!fProgramPath.toFile().exists()) {
				checkfile.put("status", false);
				checkfile.put("message", "JSON file does not exist, the program has stopped running.");
			} else {
				if (fProgramPath.toFile().length() <= 0) {
					checkfile.put("status", false);
					checkfile.put("message", "JSON file is empty, the program has stopped running.");
				}
			}

		} catch (CoreException e) {
			Activator.log(e);
			return null;
		}

		return checkfile;
	}

	/**
	 * Return the Perfetto UI command and arguments as an array of strings.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @return An array of strings containing the command to launch the Perfetto UI
	 *         server.
	 */
	public static String[] getPerfettoUICommandLineArray(ILaunchConfiguration configuration) {
		List<String> lst = new ArrayList<String>();

		try {
			DefaultRVProfPreferences fDefaultRVProfPreferences = Activator.getInstance().getDefaultPreferences();

			if (!configuration.getAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf",
					fDefaultRVProfPreferences.getRVProfDoStart())) {
				return null;
			}

			String executable = Configuration.getRVProfCommand(configuration, null);
			if (executable == null || executable.length() == 0) {
				return null;
			}

			ICProject cproject = LaunchUtils.getCProject(configuration);
			if (cproject == null) {
				return null;
			}
			IPath fProgramPath = verifyProgramPath(configuration, cproject, getDebugJsonName(cproject));

			// The JSON has to exist before the server is started, though its path is not passed as
			// an argument.
			if (fProgramPath.toFile().exists()) {
				// Address defaults to localhost and port to 5000, giving e.g. [rvprof,
				// webui-dev-server, --listen, localhost:5000].
				String address = configuration.getAttribute("org.talvevan.ide.tools.rvprof.RVProfConnectionAddress",
						"localhost");

				int port = configuration.getAttribute("org.talvevan.ide.tools.rvprof.RVProfPortNumber", 5000);

				lst.add(executable);
				lst.add("webui-dev-server");
				lst.add("--listen");
				lst.add(address + ":" + Integer.toString(port));
			} else {
				return null;
			}

		} catch (CoreException e) {
			Activator.log(e);
			return null;
		}

		return lst.toArray(new String[0]);
	}

	/**
	 * Get the OpenOCD command line, as a single string.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @return The command line string.
	 */
	public static String getGdbServerCommandLine(ILaunchConfiguration configuration) {
		String[] cmdLineArray = Configuration.getGdbServerCommandLineArray(configuration);
		// Array elements are joined with single spaces into one display string.
		return StringUtils.join(cmdLineArray, " ");
	}

	/**
	 * Get the OpenOCD command line arguments as an array of strings.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @return An array of strings containing the arguments.
	 */
	public static String[] getGdbServerCommandLineArray(ILaunchConfiguration configuration) {
		List<String> lst = new ArrayList<String>();

		try {

			// The do-start attribute is tested here and again inside getGdbServerCommand; either
			// test returning false gives null.
			if (!configuration.getAttribute("org.talvevan.ide.tools.rvprof.doStartGdbServer", true)) {
				return null;
			}

			String executable = Configuration.getGdbServerCommand(configuration, null);
			if (executable == null || executable.length() == 0) {
				return null;
			}

			lst.add(executable);

		} catch (CoreException e) {
			Activator.log(e);
			return null;
		}

		// These are added after the try block, so they appear only when an executable was found;
		// the echo text after -c is one array element and reaches the server as one argument.
		lst.add("-c");
		lst.add("echo \"Started by GNU MCU Eclipse\"");

		return lst.toArray(new String[0]);
	}

	/**
	 * Return the OpenOCD command short name, i.e. the name without path.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The short name of the OpenOCD command.
	 */
	public static String getGdbServerCommandName(ILaunchConfiguration config) {
		String fullCommand = Configuration.getGdbServerCommand(config, null);
		// extractNameFromPath keeps only the file name, e.g. /opt/openocd/bin/openocd gives
		// openocd.
		return StringUtils.extractNameFromPath(fullCommand);
	}

	/**
	 * Return the nuclei_model command short name, i.e. the name without path.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The short name of the nuclei_model command.
	 */
	public static String getNucleiModelCommandName(ILaunchConfiguration config) {
		String fullCommand = Configuration.getNucleiModelCommand(config, null);
		return StringUtils.extractNameFromPath(fullCommand);
	}

	/**
	 * Get the nuclei_model command line, as a single string.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @return The command line string.
	 */
	public static String getNucleiModelCommandLine(ILaunchConfiguration configuration) {
		String[] cmdLineArray = Configuration.getNucleiModelCommandLineArray(configuration);
		// Null from a disabled or failing nuclei_model lookup is passed straight to join.
		return StringUtils.join(cmdLineArray, " ");
	}

	/**
	 * Return the objdump command short name, i.e. the name without path.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The short name of the objdump command.
	 */
	public static String getProDumpCommandName(ILaunchConfiguration config) {
		// The objdump name is appended to the toolchain folder, and the short name is taken from
		// the resulting path.
		String fullCommand = Configuration.getProDumpCommand(config, "objdump");
		return StringUtils.extractNameFromPath(fullCommand);
	}

	/**
	 * Return the RVProf command short name, i.e. the name without path.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The short name of the RVProf command.
	 */
	public static String getRVProfCommandName(ILaunchConfiguration config) {
		String fullCommand = Configuration.getRVProfCommand(config, null);
		return StringUtils.extractNameFromPath(fullCommand);
	}

	/**
	 * Get the RVProf command line, as a single string.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @return The command line string.
	 */
	public static String getRVProfCommandLine(ILaunchConfiguration configuration) {
		String[] cmdLineArray = Configuration.getRVProfCommandLineArray(configuration);
		return StringUtils.join(cmdLineArray, " ");
	}

	/**
	 * Return the RVProf command short name, i.e. the name without path.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The short name of the RVProf command.
	 */
	public static String getPerfettoUICommandName(ILaunchConfiguration config) {
		// The executable argument is ignored here, since getPerfettoUICommand replaces it with
		// RVProf's resolved path.
		String fullCommand = Configuration.getPerfettoUICommand(config, null);
		return StringUtils.extractNameFromPath(fullCommand);
	}

	/**
	 * Return the trace_processor_shell command short name , i.e. the name without
	 * path.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The short name of the trace_processor_shell command.
	 */
	public static String getProcessorCommandName(ILaunchConfiguration config) {
		String fullCommand = Configuration.getRVProfTraceProcessorShellCommand(config, "trace_processor_shell");
		return StringUtils.extractNameFromPath(fullCommand);
	}

	/**
	 * Get the trace_processor_shell command line, as a single string.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @return The command line string.
	 */
	public static String getProcessorCommandLine(ILaunchConfiguration configuration) {
		String[] cmdLineArray = Configuration.getPerfettoCommandLineArray(configuration);
		// This joins getPerfettoCommandLineArray, so building the string can block while
		// checkFileWritingOn polls the JSON file.
		return StringUtils.join(cmdLineArray, " ");
	}

	/**
	 * Return the GDB server extra arguments.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The extra arguments as a single string.
	 * @throws CoreException
	 */
	public static String getGdbServerOtherConfig(ILaunchConfiguration config) throws CoreException {
		// An unset attribute gives an empty string, and surrounding whitespace is trimmed.
		return config.getAttribute("org.talvevan.ide.tools.rvprof.gdbServerOther", "").trim();
	}

	/**
	 * Return the GDB client command.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @param executable
	 *            The path to the GDB exe. If null, read the configuration.
	 * @return The string with the command to launch the GDB client.
	 */
	public static String getGdbClientCommand(ILaunchConfiguration configuration, String executable) {
		try {
			if (executable == null) {

				// Falls back to CDT's GDB preference 'defaultGdbCommand', and to plain 'gdb' when
				// that preference is unset.
				String defaultGdbCommand = Platform.getPreferencesService().getString("org.eclipse.cdt.dsf.gdb",
						"defaultGdbCommand", "gdb", null);

				// get the contextual launch name variable (that is in fact a default value)
				executable = configuration.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", defaultGdbCommand);
			}

			// The launch's debugger name may itself hold variables, which are resolved through the
			// same project, launch and build stages as the other tools.
			executable = Configuration.resolveAll(executable, configuration);

			return executable;

		} catch (CoreException e) {
			Activator.log(e);
		}

		return null;
	}

	/**
	 * Return the GDB client command and arguments as a string array.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @return An array of strings containing the command to launch the GDB client.
	 */
	public static String[] getGdbClientCommandLineArray(ILaunchConfiguration configuration) {

		List<String> lst = new ArrayList<String>();

		// Unlike the server, the client command line has no do-start check; getDoStartGdbClient
		// reports that setting separately.
		String executable = Configuration.getGdbClientCommand(configuration, null);
		if (executable == null || executable.length() == 0) {
			return null;
		}

		lst.add(executable);

		// mi2 selects GDB's machine interface, the line-oriented protocol a debugger front end
		// parses instead of the console output.
		lst.add("--interpreter=mi2");

		lst.add("--nx"); // do not execute commands from any .gdbinit initialisation files

		// A CoreException here only drops the extra options; the executable, --interpreter=mi2 and
		// --nx are still returned.
		try {
			String other = configuration.getAttribute("org.talvevan.ide.tools.rvprof.gdbClientOtherOptions", "")
					.trim();

			// Resolve all macros before tokenizing, to be sure that macros
			// that evaluate to multiple arguments are tokenized correctly.
			other = DebugUtils.resolveAll(other, configuration.getAttributes());
			if (!other.isEmpty()) {
				lst.addAll(StringUtils.splitCommandLineOptions(other));
			}
		} catch (CoreException e) {
			Activator.log(e);
		}

		return lst.toArray(new String[0]);
	}

	/**
	 * Return the GDB client command and arguments as a single string.
	 *
	 * @param configuration
	 *            the launch configuration.
	 * @return A string with the command to launch the GDB client.
	 */
	public static String getGdbClientCommandLine(ILaunchConfiguration configuration) {
		String[] cmdLineArray = Configuration.getGdbClientCommandLineArray(configuration);
		return StringUtils.join(cmdLineArray, " ");
	}

	/**
	 * Return the GDB client short name, as a single string.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return A string with the short name.
	 */
	public static String getGdbClientCommandName(ILaunchConfiguration config) {
		String fullCommand = Configuration.getGdbClientCommand(config, null);
		return StringUtils.extractNameFromPath(fullCommand);
	}

	/**
	 * Resolve all variables in a given string, using both CDT and Eclipse resolvers.
	 *
	 * @param input
	 *            the input string to be resolved.
	 * @param configuration
	 *            the launch configuration.
	 * @return The given string, resolved all external variables; null if input is
	 *         empty/whitespace.
	 * @throws CoreException
	 */
	public static String resolveAll(String input, ILaunchConfiguration configuration) throws CoreException {
		String value = input;

		// Trimming happens before the empty test, so whitespace-only input also gives null, which
		// every *Command caller treats as no command.
		value = value.trim();
		if (value.length() == 0) {
			return null;
		}

		// Project dynamic variables are tried first, and each later stage runs only if some '${'
		// remains, so a string the project fully resolves never reads launch attributes.
		if (value.indexOf("${") >= 0) {
			IProject project = EclipseUtils.getProjectByLaunchConfiguration(configuration);
			if (project != null) {
				value = DynamicVariableResolver.resolveAll(value, project);
			}
		}

		if (value.indexOf("${") >= 0) {

			// Launch configuration attributes are applied next, then the build configuration's
			// variables; without a build configuration the launch-attribute pass is the last
			// stage.
			value = DebugUtils.resolveAll(value, configuration.getAttributes());
			ICConfigurationDescription buildConfig = EclipseUtils.getBuildConfigDescription(configuration);
			if (buildConfig != null) {
				value = DebugUtils.resolveAll(value, buildConfig);
			}
		}

		if (Activator.getInstance().isDebugging()) {
			// Prints both the original input and the result to standard output when the plugin
			// runs in debug mode.
			System.out.println("openocd.resolveAll(\"" + input + "\") = \"" + value + "\"");
		}

		return value;
	}

	/**
	 * Return the GNU MCU QEMU board name.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The board name.
	 * @throws CoreException
	 */
	public static String getQemuBoardName(ILaunchConfiguration config) throws CoreException {
		return config.getAttribute("org.talvevan.ide.tools.rvprof.gdbServerBoardName", "").trim();
	}

	/**
	 * Return the GNU MCU QEMU device name.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The device name.
	 * @throws CoreException
	 */
	public static String getQemuDeviceName(ILaunchConfiguration config) throws CoreException {
		return config.getAttribute("org.talvevan.ide.tools.rvprof.gdbServerDeviceName", "").trim();
	}

	/**
	 * Return the nuclei_model do-start option.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The do-start boolean.
	 * @throws CoreException
	 */
	public static boolean getDoStartNucleiModel(ILaunchConfiguration config) throws CoreException {
		// An unset attribute counts as enabled.
		return config.getAttribute(getNucleiModelPrefix(config) + "doStartNucleiModel", true);
	}

	/**
	 * Return the RVProf do-start option.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The do-start boolean.
	 * @throws CoreException
	 */
	public static boolean getDoStartRVProf(ILaunchConfiguration config) throws CoreException {
		return config.getAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf", true);
	}

	/**
	 * Return the Perfetto do-start option.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The do-start boolean.
	 * @throws CoreException
	 */
	public static boolean getDoStartPerfetto(ILaunchConfiguration config) throws CoreException {
		// Perfetto has no attribute of its own and shares doStartRVProf, so RVProf and both
		// Perfetto steps start or stop together.
		return config.getAttribute("org.talvevan.ide.tools.rvprof.doStartRVProf", true);
	}

	/**
	 * Return the GDB server do-allocate-server-console option.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The do-allocate-server-console boolean.
	 * @throws CoreException
	 */
	public static boolean getDoAddServerConsole(ILaunchConfiguration config) throws CoreException {

		// A server console is added only when the RVProf do-start flag and the GDB server
		// allocate-console attribute are both true; both default to true.
		if (!Configuration.getDoStartRVProf(config)) {
			return false;
		}

		if (config.getAttribute("org.talvevan.ide.tools.rvprof.doGdbServerAllocateConsole", true)) {
			return true;
		}

		return false;
	}

	/**
	 * Return the nuclei_model do-allocate-server-console option.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The do-allocate-server-console boolean.
	 * @throws CoreException
	 */
	public static boolean getDoAddNucleiModelServerConsole(ILaunchConfiguration config) throws CoreException {

		// The nuclei_model console needs both the nuclei_model do-start flag and its own
		// allocate-console attribute, each defaulting to true.
		if (!Configuration.getDoStartNucleiModel(config)) {
			return false;
		}

		if (config.getAttribute(getNucleiModelPrefix(config) + "donucleiModelAllocateConsole", true)) {
			return true;
		}

		return false;
	}

	/**
	 * Return the RVProf do-allocate-server-console option.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The do-allocate-server-console boolean.
	 * @throws CoreException
	 */
	public static boolean getDoAddRVProfServerConsole(ILaunchConfiguration config) throws CoreException {

		// RVProf, Perfetto and Perfetto UI all read the same doRVProfAllocateConsole attribute, so
		// one setting controls all three consoles.
		if (!Configuration.getDoStartRVProf(config)) {
			return false;
		}

		if (config.getAttribute("org.talvevan.ide.tools.rvprof.doRVProfAllocateConsole", true)) {
			return true;
		}

		return false;
	}

	/**
	 * Return the Perfetto do-allocate-server-console option.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The do-allocate-server-console boolean.
	 * @throws CoreException
	 */
	public static boolean getDoAddPerfettoServerConsole(ILaunchConfiguration config) throws CoreException {

		if (!getDoStartRVProf(config)) {
			return false;
		}

		if (config.getAttribute("org.talvevan.ide.tools.rvprof.doRVProfAllocateConsole", true)) {
			return true;
		}

		return false;
	}

	/**
	 * Return the Perfetto UI do-allocate-server-console option.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The do-allocate-server-console boolean.
	 * @throws CoreException
	 */
	public static boolean getDoAddPerfettoUIServerConsole(ILaunchConfiguration config) throws CoreException {

		if (!getDoStartRVProf(config)) {
			return false;
		}

		if (config.getAttribute("org.talvevan.ide.tools.rvprof.doRVProfAllocateConsole", true)) {
			return true;
		}

		return false;
	}

	/**
	 * Return the GDB client do-start option.
	 *
	 * @param config
	 *            the launch configuration.
	 * @return The do-start boolean.
	 * @throws CoreException
	 */
	public static boolean getDoStartGdbClient(ILaunchConfiguration config) throws CoreException {
		// An unset attribute counts as enabled.
		return config.getAttribute("org.talvevan.ide.tools.rvprof.doStartGdbCLient", true);
	}

	/**
	 * Resolves the program path, relative paths against the project.
	 *
	 * @param configuration
	 *            Launch configuration
	 * @param cproject
	 *            the C project, may be null.
	 * @param programName
	 *            the program name, variables allowed.
	 * @return The resolved program path.
	 * @throws CoreException
	 */
	public static IPath verifyProgramPath(ILaunchConfiguration configuration, ICProject cproject, String programName)
			throws CoreException {

		// Variable substitution comes first so a value such as ${workspace_loc}/x is already
		// absolute before the isAbsolute test.
		programName = VariablesPlugin.getDefault().getStringVariableManager()
				.performStringSubstitution(programName);

		IPath programPath = new Path(programName);

		// Relative paths are resolved through the project file's location on disk; with a null
		// project they stay relative and File then resolves them against the process working
		// directory.
		if (!programPath.isAbsolute() && cproject != null) {
			IFile wsProgramPath = cproject.getProject().getFile(programPath);
			programPath = wsProgramPath.getLocation();
		}
		return programPath;
	}

	/**
	 * get Dump file name
	 *
	 * @param cproject
	 * @return Dump file name
	 */
	public static String getDebugDumpName(ICProject cproject) {
		// e.g. project blink on a platform using '/' gives Debug/blink.dump, a project-relative
		// name for verifyProgramPath.
		return "Debug" + Matcher.quoteReplacement(File.separator) + cproject.getElementName() + ".dump";
	}

	/**
	 * get json file name
	 *
	 * @param cproject
	 * @return json file name
	 */
	public static String getDebugJsonName(ICProject cproject) {
		return "Debug" + Matcher.quoteReplacement(File.separator) + cproject.getElementName() + ".json";
	}

	/**
	 * get rvtrace file name
	 *
	 * @param cproject
	 * @return rvtrace file name
	 */
	public static String getDebugRVtraceName(ICProject cproject) {
		return "Debug" + Matcher.quoteReplacement(File.separator) + cproject.getElementName() + ".rvtrace";
	}


	/**
	 * check file writing on or off
	 * @param fileName filename
	 * @return file writing on or off
	 */
	public static boolean checkFileWritingOn(String fileName) {
		long oldLen = 0;
		long newLen = 0;
		// Each completed 2 s sleep uses one try; false is returned once maxtry drops below 0, i.e.
		// after 11 sleeps, about 22 s.
		int maxtry = 10;
		File file = new File(fileName);
		while (true) {
			newLen = file.length();
			// Stops once two consecutive non-zero reads show no growth; a zero on either side
			// always continues, so a missing or empty file never counts as settled. E.g. lengths
			// 0, 500, 800, 800 break on the fourth read after three sleeps, about 6 s.
			if ((newLen - oldLen) <= 0 && newLen != 0 && oldLen != 0) {
				break;
			}
			oldLen = newLen;
			System.out.println(file.length());

			try {
				Thread.sleep(2000);
				maxtry--;
			} catch (InterruptedException e) {
				// An interrupted sleep ends the wait and keeps the thread's interrupt status.
				Logging.logError("Exception occurred", e, "");
				Thread.currentThread().interrupt();
				return false;
			}
			if (maxtry < 0) {
				return false;
			}
		}
		Logging.logInfo("[LOG] done", "");
		return true;
	}

	public static String getToolChainGCCBinPath(IProject project, String binName) {
		String strPath = "";
		// The toolchain name is read from the managed build option of the project's default build
		// configuration, so the project must carry managed build info with that option.
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		IConfiguration configuration = buildInfo.getDefaultConfiguration();
		IOption option = configuration.getToolChain()
				.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.toolchain.name");
		String toolchainName = (String) option.getValue();
		int index = 0;
		// The IndexOutOfBoundsException that getProDumpCommand catches for an unknown name is not
		// caught here and reaches the caller.
		index = ToolchainDefinition.findToolchainByName(toolchainName);
		ToolchainDefinition td = ToolchainDefinition.getToolchain(index);
		String prefixString = td.getPrefix();
		PersistentPreferences fPersistentPreferences = new PersistentPreferences(
				"org.eclipse.embedcdt.managedbuild.cross.riscv.core");
		// The toolchain folder is read from the RISC-V managed build plugin's preferences by
		// toolchain id and name for this project, then expanded with Eclipse string variables; a
		// failed expansion keeps the unexpanded text.
		String toolchainPath = fPersistentPreferences.getToolchainPath(td.getId(), td.getName(), project);

		IStringVariableManager varManager = VariablesPlugin.getDefault().getStringVariableManager();

		if (toolchainPath != null && !toolchainPath.isEmpty()) {
			try {
				toolchainPath = varManager.performStringSubstitution(toolchainPath);
			} catch (CoreException e) {
				Logging.logError("Exception occurred", e, "");
			}
		}
		File toolchainPathDir = new File(toolchainPath);
		if (toolchainPathDir.exists() && binName != null) {
			String binPath = binName;
			// e.g. folder /opt/tc/bin, prefix riscv64-unknown-elf- and name objdump on Linux give
			// /opt/tc/bin/riscv64-unknown-elf-objdump; on Windows '.exe' is appended.
			binPath = toolchainPathDir + System.getProperty("file.separator") + prefixString + binName + getFileType();
			File file = new File(binPath);
			if (file.exists()) {
				return binPath;
			} else {
				// If the prefixed file is missing the bare name is returned, which callers that
				// only test for an empty result still accept.
				return binName;
			}
		}
		// An empty string means the folder does not exist or binName was null.
		return strPath;
	}

	public static String getFileType() {
		String os = System.getProperty("os.name");
		// os.name is matched by lowercase prefix, so a value such as 'Windows 10' selects the
		// '.exe' suffix.
		if ((os != null) && os.toLowerCase().startsWith("windows")) { //$NON-NLS-1$
			return ".exe";
		} else {
			return "";
		}
	}

}
