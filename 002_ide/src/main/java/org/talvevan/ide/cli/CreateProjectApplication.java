/*
 * Runs as an Equinox application that creates, and optionally builds, a CDT managed-makefile
 * project from a locally cached package index, without going through a wizard. start parses the
 * command line into options and configOverrides, then does one of three things: lists the index,
 * runs a job file line by line, or calls createProject once. createHeadless reaches the same path
 * by filling those fields itself. createProject loads the index, may scope it to a pinned SDK, and
 * resolves a board and an example. It then merges the package configurations into one key/value
 * map and checks the toolchain before it changes the workspace. options, configOverrides and
 * pinnedSdk are instance state that every resolution step reads, so they describe whichever run
 * parsed last.
 */
package org.talvevan.ide.cli;

import com.vdurmont.semver4j.Semver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.talvevan.ide.common.PackageString;
import org.talvevan.ide.handlers.PackageHandler;
import org.talvevan.ide.pack.source.repository.BuildTools;
import org.talvevan.ide.pack.source.repository.Choices;
import org.talvevan.ide.pack.source.repository.Conf;
import org.talvevan.ide.pack.source.repository.ConfigInfo2;
import org.talvevan.ide.pack.source.repository.MatchSspBsp;
import org.talvevan.ide.pack.source.repository.PackageYmlIndex;
import org.talvevan.ide.pack.source.repository.PackageYmlIndexDto;
import org.talvevan.ide.pack.source.repository.ProjectPackageYml;
import org.talvevan.ide.pack.source.repository.SetInfo;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.wizard.internal.ProcessArgument;
import org.talvevan.ide.wizard.internal.ProcessToolChain;

/**
 * The fields below hold the parsed options of the current run, and every resolving or creating
 * method reads them instead of taking parameters.
 */
public class CreateProjectApplication implements IApplication {

	/**
	 * These values are compared with the type field of a package's index entry by isType; the
	 * listing, the per-type project slots and the SDK handling all key on these strings.
	 */
	private static final String TYPE_CSP = "csp";
	private static final String TYPE_SSP = "ssp";
	private static final String TYPE_BSP = "bsp";
	private static final String TYPE_OSP = "osp";
	private static final String TYPE_APP = "app";
	private static final String TYPE_MWP = "mwp";
	private static final String TYPE_SDK = "sdk";

	/**
	 * These keys are written into the configuration map that ProjectPackageYml carries; the
	 * toolchain key is read back in createProject to pick the CDT project type.
	 */
	private static final String KEY_PROJECT_NAME = "projectName";
	private static final String KEY_PROJECT_EXAMPLE = "projectExample";
	private static final String KEY_BUILDCONFIG_TYPE = "buildconfig.type";
	private static final String KEY_BUILDCONFIG_TOOLCHAIN = "buildconfig.toolchain_name";

	/**
	 * Shared by every instance and used for index initialisation, dependency resolution and
	 * removeRepeat.
	 */
	private static final PackageHandler<?> packageHandler = new PackageHandler<>();

	/**
	 * Maps an option flag, leading dashes included, to its value; value-less flags map to the
	 * empty string, so callers test presence with containsKey rather than reading the value.
	 */
	private final Map<String, String> options = new HashMap<>();

	/** --config key=value overrides applied on top of resolved defaults. */
	private final List<String> configOverrides = new ArrayList<>();

	/** SDK pinned via --sdk (null => pick latest implicit SDK). */
	private PackageYmlIndexDto pinnedSdk;

	// ---------------------------------------------------------------- entry

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// Arguments arrive through the context under application.args; anything else yields an
		// empty array, which parses to no options and reaches createProject, which then reports
		// the missing required options.
		String[] args = applicationArgs(context);
		if (!parseArgs(args)) {
			System.out.println("RESULT: setup error, nothing was created");
			// Every outcome, failures included, returns EXIT_OK, so the RESULT line on standard
			// output is the only thing that tells them apart.
			return IApplication.EXIT_OK;
		}
		// --help is checked after parsing, so it wins over --list, --file and creation even when
		// given together with them.
		if (options.containsKey("--help")) {
			printUsage();
			return IApplication.EXIT_OK;
		}
		try {
			// Exactly one mode runs: --list takes precedence over --file, which takes precedence
			// over single-project creation.
			if (options.containsKey("--list")) {
				listAvailable();
			} else if (options.containsKey("--file")) {
				// batch mode: one IDE start, many projects
				int failed = runBatch(options.get("--file"));
				// failed counts only job lines that threw; a line whose --build reports compile
				// errors still counts as successful here.
				System.out.println("RESULT: " + (failed == 0 ? "ok" : "failed") + " (" + failed + " job(s) failed)");
			} else if (!createProject()) {
				System.out.println("RESULT: setup error, nothing was created");
			}
		} catch (Exception e) {
			// Exceptions from any mode end here; they are logged, echoed with the stack trace to
			// standard output and reported as RESULT: failed, yet the application still exits
			// normally.
			Logging.logError("Headless project creation failed", e, "");
			System.out.println("ERROR: " + e.getMessage());
			e.printStackTrace(System.out);
			System.out.println("RESULT: failed");
		}
		return IApplication.EXIT_OK;
	}

	@Override
	public void stop() {
	}

	/**
	 * An empty array is returned when the runtime supplies no argument array, so parseArgs never
	 * sees null.
	 */
	private static String[] applicationArgs(IApplicationContext context) {
		Object arg = context.getArguments().get("application.args");
		if (arg instanceof String[]) {
			return (String[]) arg;
		}
		return new String[0];
	}

	// ----------------------------------------------------------------- args

	/**
	 * --help, --list, --dump and --build take no value; every other --option takes
	 * one, and --config may be repeated.
	 */
	private boolean parseArgs(String[] args) {
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			// Value-less flags are stored with an empty value; a repeated flag simply overwrites
			// the earlier entry.
			if ("--help".equals(arg) || "--list".equals(arg) || "--dump".equals(arg) || "--build".equals(arg)) {
				options.put(arg, "");
				continue;
			}
			// Any token not starting with two dashes aborts parsing, so a stray second word after
			// an option value is rejected rather than ignored.
			if (!arg.startsWith("--")) {
				System.out.println("Unrecognised argument: " + arg);
				printUsage();
				return false;
			}
			// An option in the last position has no value and aborts parsing; unknown options
			// otherwise pass through and are stored without validation.
			if (i + 1 >= args.length) {
				System.out.println("Missing value for " + arg);
				printUsage();
				return false;
			}
			// The pre-increment consumes the value so the loop skips it; the value may itself
			// begin with dashes, e.g. --name --x stores --x as the name.
			String value = args[++i];
			// --config keeps every occurrence in order, while other options keep only their last
			// value, e.g. --name a --name b leaves b.
			if ("--config".equals(arg)) {
				configOverrides.add(value);
			} else {
				options.put(arg, value);
			}
		}
		return true;
	}

	private void printUsage() {
		// Usage text goes to standard output, like every other message of this application.
		System.out.println();
		System.out.println("Usage:");
		System.out.println("  eclipsec -noSplash -data <workspace> \\");
		System.out.println("      -application org.talvevan.ide.createproject \\");
		System.out.println("      --name <projectName> --board <board> --example <app>[@<version>] \\");
		System.out.println("      [--toolchain <toolchainName>] [--config <key>=<value>]...");
		System.out.println();
		System.out.println("  --list              List available boards, examples and toolchains.");
		System.out.println("  --dump              Print the resolved configuration map before creating.");
		System.out.println("  --build             Build the project after creating it and report errors.");
		System.out.println("  --file <jobs.txt>   Create every project described by the file, one per");
		System.out.println("                      line, reusing the same options. One IDE start for the");
		System.out.println("                      whole batch instead of one per project.");
		System.out.println("  --help              Print this message.");
		System.out.println();
		System.out.println("Examples:");
		System.out.println("  --list");
		System.out.println("  --name my_sdk --board gd32vf103 --example led_blink");
		System.out.println("  --name my_sdk --board gd32vf103 --example led_blink@1.0.0 --config use_printf=true");
		System.out.println();
	}

	// ----------------------------------------------------------------- list

	private void listAvailable() throws Exception {
		// The index is loaded fresh and --sdk is ignored here, so the listing always shows the
		// global index.
		Index index = loadIndex();

		System.out.println("== Boards (Vendor > SoC > Board > package) ==");
		// The walk goes from vendor to SSP name to BSP name; the package mapping is keyed by the
		// SSP and BSP names concatenated with no separator, so the lookup key must be built the
		// same way.
		for (String vendor : index.vendors) {
			System.out.println(vendor);
			for (String ssp : index.vendorSspMapping.getOrDefault(vendor, Collections.emptySet())) {
				System.out.println("  " + ssp);
				for (String bsp : index.sspBspMapping.getOrDefault(ssp, Collections.emptySet())) {
					System.out.println("    " + bsp);
					for (MatchSspBsp matching : index.sspBspPackageMapping.getOrDefault(ssp + bsp,
							Collections.emptyList())) {
						// Boards are printed in the NAME@VERSION form; resolveBoard accepts this
						// form and drops the version part.
						System.out.println("      --board " + visibleBoardName(matching));
					}
				}
			}
		}

		// TreeMapOfSets sorts the example names and each TreeSet sorts its versions as plain
		// strings, so 1.10.0 prints before 1.9.0.
		Map<String, Set<String>> nameToVersions = new TreeMapOfSets();
		for (PackageYmlIndexDto pack : index.allPackages) {
			// Only app packages count as examples; several versions of one name collapse into a
			// single line.
			if (isType(pack, TYPE_APP)) {
				nameToVersions.computeIfAbsent(nameOf(pack), k -> new TreeSet<String>()).add(versionOf(pack));
			}
		}
		System.out.println();
		System.out.println("== Examples (" + nameToVersions.size() + ") ==");
		for (Map.Entry<String, Set<String>> e : nameToVersions.entrySet()) {
			System.out.println("  " + e.getKey() + "  versions=" + e.getValue());
		}

		// Toolchains are collected from every package's buildconfig, not only from apps, and a
		// TreeSet of the formatted text removes duplicates across packages.
		Set<String> toolchains = new TreeSet<>();
		for (PackageYmlIndexDto pack : index.allPackages) {
			List<BuildTools> buildconfig = pack.getPackageYmlIndex().getBuildconfig();
			if (buildconfig == null) {
				continue;
			}
			for (BuildTools bt : buildconfig) {
				// Entries lacking either a name or a type are skipped; unlike selectToolchain,
				// entries of type common are listed here too.
				if (StringUtils.isNotBlank(bt.getToolchain_name()) && StringUtils.isNotBlank(bt.getType())) {
					toolchains.add(bt.getToolchain_name() + "  [type=" + bt.getType() + "]");
				}
			}
		}
		System.out.println();
		System.out.println("== Toolchains (" + toolchains.size() + ") ==");
		for (String t : toolchains) {
			System.out.println("  " + t);
		}
	}

	// --------------------------------------------------------------- create

	private boolean createProject() throws Exception {
		// These values come from options, which parseArgs, parseLine or createHeadless filled
		// beforehand.
		String projectName = options.get("--name");
		String boardName = options.get("--board");
		String exampleName = options.get("--example");

		// Missing required options return false instead of throwing, so start prints a setup
		// error; an existing project name throws instead and is reported as a failure.
		if (StringUtils.isBlank(projectName) || StringUtils.isBlank(boardName) || StringUtils.isBlank(exampleName)) {
			System.out.println("--name, --board and --example are all required.");
			printUsage();
			return false;
		}
		if (!ProjectUtils.isNotExistProject(projectName)) {
			throw new Exception("A project named '" + projectName + "' already exists in the workspace.");
		}

		// The index is reloaded from disk on every call, including each job line of a batch.
		Index global = loadIndex();

		// --sdk pins the SDK and scopes the board/example lookup to it.
		String sdkSpec = options.get("--sdk");
		// scoped starts as the very same object as global; the identity comparison in the catch
		// below relies on this to tell whether a pinned SDK was applied.
		Index scoped = global;
		if (StringUtils.isNotBlank(sdkSpec)) {
			// scopeToSdk also sets pinnedSdk, which addImplicitSdk reads later during
			// configuration resolution.
			scoped = scopeToSdk(global, sdkSpec);
		}

		// Board from the pinned set; if missing, fall back to the global index.
		MatchSspBsp matching;
		try {
			// resolveBoard signals a miss with IllegalArgumentException, and only that type
			// triggers the fallback.
			matching = resolveBoard(scoped, boardName);
		} catch (IllegalArgumentException e) {
			// Without --sdk there is no wider index to try, so the miss is rethrown unchanged.
			if (scoped == global) {
				throw e;
			}
			System.out.println("Note    : board '" + boardName + "' is not in the pinned SDK; searching the global index.");
			// After this fallback the example is also resolved in the global index, because scoped
			// now refers to it; pinnedSdk stays set, so the pinned SDK is still added to the
			// dependencies.
			scoped = global;
			matching = resolveBoard(scoped, boardName);
		}

		// resolveExample applies its own fallback from the pinned package pool to the full index.
		PackageYmlIndexDto appDto = resolveExample(scoped, exampleName);
		System.out.println("Board   : " + visibleBoardName(matching));
		System.out.println("Example : " + nameOf(appDto) + "@" + versionOf(appDto));

		// Build the resolved package set and merge configuration.
		ProjectPackageYml projectPackageYml = buildProjectPackageYml(scoped, matching, appDto, projectName);

		// Resolve and validate the toolchain name up front (fail fast before any
		// workspace mutation).
		String toolchainName = (String) projectPackageYml.getMap().get(KEY_BUILDCONFIG_TOOLCHAIN);
		// selectToolchain always stores a non-blank name, so this is blank only if a --config
		// override replaced it, e.g. --config buildconfig.toolchain_name= with nothing after the
		// equals sign.
		if (StringUtils.isBlank(toolchainName)) {
			throw new Exception("No toolchain resolved; pass --toolchain explicitly.");
		}
		System.out.println("Toolchain: " + toolchainName);

		// --dump prints before the project is created, so the resolved map stays visible even when
		// createCdtProject fails.
		if (options.containsKey("--dump")) {
			System.out.println("== packages ==");
			System.out.println("  bsp = " + nameOf(matching.getBsp()));
			System.out.println("  ssp = " + nameOf(matching.getSsp()));
			System.out.println("  app = " + nameOf(appDto) + "@" + versionOf(appDto));
			System.out.println("== resolved configuration ==");
			List<String> keys = new ArrayList<>(projectPackageYml.getMap().keySet());
			Collections.sort(keys);
			for (String k : keys) {
				// The merged Conf objects stored under this key are skipped; only the plain
				// resolved values are printed, sorted by key.
				if ("yml_conf_data".equals(k)) {
					continue;
				}
				System.out.println("  " + k + " = " + projectPackageYml.getMap().get(k));
			}
		}

		// Create + populate the CDT project.
		IProject project = createCdtProject(projectName, toolchainName, projectPackageYml, new NullProgressMonitor());
		System.out.println("Project created: " + projectName);

		// The build runs only after creation succeeded; its outcome is printed but never changes
		// the return value.
		if (options.containsKey("--build")) {
			buildAndReport(projectName, project, new NullProgressMonitor());
		}
		return true;
	}

	// Generate the CDT Makefiles and run `make all` ourselves, scanning its output
	// for "<file>: error:" lines. If make cannot be run, fall back to the
	// workspace build and count its error markers.
	private void buildAndReport(String projectName, IProject project, IProgressMonitor monitor) throws CoreException {
		// Auto-building is switched off for the whole method so the workspace does not start its
		// own build while make runs; the finally block restores the previous setting even if a
		// step throws.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription wsDescription = workspace.getDescription();
		boolean wasAutoBuilding = wsDescription.isAutoBuilding();
		wsDescription.setAutoBuilding(false);
		workspace.setDescription(wsDescription);

		List<String> errors = new ArrayList<>();
		boolean ranMake = false;
		try {
			// generateMakefiles returns null on any failure; a null here hands Makefile generation
			// to the managed builder through a full workspace build.
			IFolder buildDir = generateMakefiles(project, monitor);
			boolean madeHere = false;
			if (buildDir == null) {
				// generation failed; let the managed builder write its own Makefiles
				project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
				buildDir = findBuildDir(project);
				madeHere = true;
			}
			if (buildDir != null) {
				// the workspace build already produced output here; clean it first
				if (madeHere) {
					// Output and errors of the clean pass go to a throwaway list, so only the all
					// pass contributes to the report.
					runMake(buildDir, "clean", new ArrayList<String>());
				}
				// ranMake is true once make started and finished, whatever its exit code; errors
				// then holds compiler diagnostics or a synthetic exit-code line.
				ranMake = runMake(buildDir, "all", errors);
			}
			// If make could not run at all, any partial errors are dropped and the result comes
			// from a full workspace build and its problem markers instead.
			if (!ranMake) {
				errors.clear();
				project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
			}
			// The refresh makes files written by the external make visible to the workspace.
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} finally {
			wsDescription.setAutoBuilding(wasAutoBuilding);
			workspace.setDescription(wsDescription);
		}

		// Only the first five collected errors are printed, e.g. twelve errors print the count 12
		// followed by five error lines.
		if (ranMake) {
			if (!errors.isEmpty()) {
				System.out.println("Build FAILED: " + projectName + " (" + errors.size() + " error(s))");
				for (String e : errors.subList(0, Math.min(5, errors.size()))) {
					System.out.println("  error: " + e);
				}
			} else {
				System.out.println("Build ok: " + projectName);
			}
		} else {
			// countErrors prints up to five marker messages itself before this summary line.
			int markerErrors = countErrors(project);
			if (markerErrors == 0) {
				System.out.println("Build ok: " + projectName);
			} else {
				System.out.println("Build FAILED: " + projectName + " (" + markerErrors + " error(s))");
			}
		}
	}

	/**
	 * Generate the CDT Makefiles in the project's default-configuration build
	 * directory. Returns that folder, else null. Uses reflection so either
	 * signature of the generator's initialize/generateMakefiles methods works.
	 */
	private IFolder generateMakefiles(IProject project, IProgressMonitor monitor) {
		try {
			IManagedBuildInfo bi = ManagedBuildManager.getBuildInfo(project);
			IConfiguration cfg = bi.getDefaultConfiguration();
			if (cfg == null) {
				System.out.println("build-note: no default configuration");
				return null;
			}
			// getBuildfileGenerator may return null; the reflective lookup of
			// getBuildFileGenerator is a second attempt, and any failure there leaves gen null.
			IManagedBuilderMakefileGenerator gen = ManagedBuildManager.getBuildfileGenerator(cfg);
			if (gen == null) {
				try { // alternative spelling of the factory
					gen = (IManagedBuilderMakefileGenerator) ManagedBuildManager.class
							.getMethod("getBuildFileGenerator").invoke(null);
				} catch (Throwable ignore) {
					// not present in this CDT
				}
			}
			if (gen == null) {
				System.out.println("build-note: no makefile generator for configuration " + cfg.getName());
				return null;
			}
			System.out.println("build-note: generator " + gen.getClass().getName());

			// The generator's methods are looked up with getMethod, so only public overloads are
			// found; an exception thrown inside them arrives wrapped and lands in the outer catch.
			Class<?> gc = gen.getClass();
			// initialize(IProject, IManagedBuildInfo, IProgressMonitor)
			try {
				// The three-argument initialize is tried first; NoSuchMethodException moves to the
				// four-argument form, which gets a full build kind, the default configuration and
				// the project as top-level container.
				gc.getMethod("initialize", IProject.class, IManagedBuildInfo.class, IProgressMonitor.class)
						.invoke(gen, project, ManagedBuildManager.getBuildInfo(project), monitor);
			} catch (NoSuchMethodException ex) {
				// initialize(int, IConfiguration, IContainer, IProgressMonitor)
				gc.getMethod("initialize", int.class, IConfiguration.class, IContainer.class, IProgressMonitor.class)
						.invoke(gen, IncrementalProjectBuilder.FULL_BUILD, cfg, project, monitor);
			}
			// generateMakefiles(IProgressMonitor), else the no-arg form
			try {
				gc.getMethod("generateMakefiles", IProgressMonitor.class).invoke(gen, monitor);
			} catch (NoSuchMethodException ex) {
				gc.getMethod("generateMakefiles").invoke(gen);
			}
			System.out.println("build-note: makefiles generated");

			// In-tree project: the build dir is the default configuration's folder.
			IFolder buildDir = project.getFolder(cfg.getName());
			// The build folder is expected directly under the project, named after the default
			// configuration; if it is absent, null makes buildAndReport fall back to a workspace
			// build.
			if (!buildDir.exists()) {
				System.out.println("build-note: build directory not present: " + buildDir.getLocation());
				return null;
			}
			System.out.println("build-note: build directory " + buildDir.getLocation());
			return buildDir;
		} catch (Throwable t) {
			// Reflective calls wrap the real failure, so the cause is printed when present; every
			// failure returns null and none is rethrown.
			Throwable c = t.getCause() != null ? t.getCause() : t;
			System.out.println("build-note: " + c);
			return null;
		}
	}

	/** Returns the default configuration's build folder, else the first with a "makefile". */
	private IFolder findBuildDir(IProject project) {
		try {
			// Any exception here, including a project without build info, is swallowed so the
			// folder scan below still runs.
			IConfiguration cfg = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
			if (cfg != null) {
				IFolder byConfig = project.getFolder(cfg.getName());
				if (byConfig.getFile("makefile").exists()) {
					return byConfig;
				}
			}
		} catch (Throwable ignore) {
			// no config => fall through to the makefile scan
		}
		try {
			// Only direct child folders are checked, in members order, and the first one holding a
			// file named makefile wins.
			for (IResource m : project.members()) {
				if (m instanceof IFolder && ((IFolder) m).getFile("makefile").exists()) {
					return (IFolder) m;
				}
			}
		} catch (Throwable ignore) {
			// no build dir yet
		}
		return null;
	}

	/**
	 * Run make in the build directory; returns true if make was runnable.
	 * Echoes raw output only for the informational "all" pass and always
	 * collects {@code "<file>: error:"} compiler diagnostics (counted errors, not
	 * make's summary lines such as "*** [all] Error 1").
	 */
	private boolean runMake(IFolder buildDir, String goal, List<String> errors) {
		String make = findMake();
		if (make == null) {
			System.out.println("build-note: no make executable found");
			return false;
		}
		// Only the all goal echoes output, so the clean pass prints nothing but its command line.
		boolean echo = "all".equals(goal);
		List<String> cmd = new ArrayList<>();
		cmd.add(make);
		// The parallel job count equals the processor count and is at least one, e.g. -j8 on an
		// eight-core machine.
		cmd.add("-j" + Math.max(1, Runtime.getRuntime().availableProcessors()));
		cmd.add(goal);
		System.out.println("build-note: " + String.join(" ", cmd) + "   cwd=" + buildDir.getLocation());
		try {
			ProcessBuilder pb = new ProcessBuilder(cmd);
			pb.directory(buildDir.getLocation().toFile());
			// Merging standard error into standard output lets one reader see compiler diagnostics
			// and leaves no second stream unread.
			pb.redirectErrorStream(true);
			Map<String, String> env = pb.environment();
			// The child gets the inherited PATH extended with every toolchain bin folder under the
			// install location, so compilers named in the Makefiles can be found.
			env.put("PATH", withToolchainOnPath(env.get("PATH")));
			Process p = pb.start();
			try (BufferedReader r = new BufferedReader(
					new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = r.readLine()) != null) {
					if (echo) {
						System.out.println(line);
					}
					// Only lines containing : error: or : fatal error: count; warnings and make's
					// own summary lines are not collected.
					if (line.contains(": error:") || line.contains(": fatal error:")) {
						errors.add(line.trim());
					}
				}
			}
			int exit = p.waitFor();
			// A non-zero exit with no matched diagnostic, such as a missing rule, still adds one
			// error so the build is not reported ok.
			if (exit != 0 && errors.isEmpty()) {
				errors.add("make exited with code " + exit);
			}
			// true means make was launched and finished, not that it succeeded; callers read
			// success from the errors list.
			return true;
		} catch (Exception e) {
			System.out.println("build-note: make could not be run: " + e);
			return false;
		}
	}

	/** Locate the make executable under the install location's build tools. */
	private String findMake() {
		File install = installLocation();
		if (install != null) {
			// Only a file named make.exe is looked for; when it is absent the plain name make is
			// handed to the process launcher for a PATH search.
			File m = new File(install, "toolchain" + File.separator + "build-tools" + File.separator
					+ "bin" + File.separator + "make.exe");
			if (m.isFile()) {
				return m.getAbsolutePath();
			}
		}
		return "make"; // fall back to PATH
	}

	/** Append the bin dirs of the install location's toolchains to the PATH. */
	private String withToolchainOnPath(String basePath) {
		// A null PATH starts empty, so no separator is placed before the first added folder.
		StringBuilder path = new StringBuilder(basePath == null ? "" : basePath);
		File install = installLocation();
		if (install == null) {
			return path.toString();
		}
		File toolchainRoot = new File(install, "toolchain");
		// listFiles returns null when the folder is missing or unreadable, and the base PATH is
		// then returned unchanged.
		File[] dirs = toolchainRoot.listFiles();
		if (dirs == null) {
			return path.toString();
		}
		// Folders are appended after the inherited entries, so a tool of the same name found
		// earlier on the PATH is used first; listFiles order is not sorted.
		for (File tc : dirs) {
			File bin = new File(tc, "bin");
			if (bin.isDirectory()) {
				if (path.length() > 0) {
					path.append(File.pathSeparator);
				}
				path.append(bin.getAbsolutePath());
			}
		}
		return path.toString();
	}

	private File installLocation() {
		try {
			// Any failure, such as no install location or a URL that is not a valid URI, returns
			// null, which callers treat as having no bundled tools.
			return new File(Platform.getInstallLocation().getURL().toURI());
		} catch (Exception e) {
			return null;
		}
	}

	private int countErrors(IProject project) throws CoreException {
		// Markers are searched with subtypes included, across the whole project tree.
		IMarker[] markers = project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		int n = 0;
		for (IMarker m : markers) {
			try {
				Object sev = m.getAttribute(IMarker.SEVERITY);
				// Only error severity counts; warnings and infos are skipped, and a marker whose
				// attributes cannot be read is ignored.
				if (sev instanceof Integer && ((Integer) sev) == IMarker.SEVERITY_ERROR) {
					n++;
					if (n <= 5) {
						System.out.println("  error: " + m.getAttribute(IMarker.MESSAGE));
					}
				}
			} catch (CoreException ex) {
				// ignore
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- batch

	/**
	 * Create every project described by {@code jobsFile}, one per line, keeping
	 * the current --build/--dump flags. A line holds the same options as the
	 * command line, separated by whitespace (double quotes group a value
	 * containing spaces); e.g.
	 * <pre>
	 *   --name led_off --board gd32vf103v-eval --example led_off_evcip@1.0.0
	 * </pre>
	 * Empty lines and lines starting with '#' are skipped. A failed line is logged
	 * and the batch continues. Returns the number of failed lines.
	 */
	private int runBatch(String jobsFile) throws Exception {
		// The whole file is read up front as UTF-8; an unreadable file throws out of runBatch to
		// start's handler before any job runs.
		List<String> lines = Files.readAllLines(Paths.get(jobsFile), StandardCharsets.UTF_8);
		// The global --build and --dump flags are captured before options is cleared, then
		// restored for every line so they apply to each job.
		boolean build = options.containsKey("--build");
		boolean dump = options.containsKey("--dump");
		int done = 0;
		int failed = 0;
		for (String raw : lines) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			done++;
			// Each line starts from an empty options map and override list, so values from one job
			// do not carry into the next through these two fields.
			options.clear();
			configOverrides.clear();
			if (build) {
				options.put("--build", "");
			}
			if (dump) {
				options.put("--dump", "");
			}
			try {
				// parseLine only adds entries, so a line may turn on --build or --dump for itself
				// even when they were not given globally.
				parseLine(line);
				String projectName = options.get("--name");
				// A missing name throws here so the line counts as failed; createProject's boolean
				// result is not checked, so only exceptions mark a line failed.
				if (StringUtils.isBlank(projectName)) {
					throw new Exception("job line has no --name");
				}
				createProject();
			} catch (Exception e) {
				failed++;
				Logging.logError("batch job failed: " + line, e, "");
				System.out.println("JOB FAILED: " + line);
				System.out.println("  " + e);
			}
		}
		// done counts the non-blank, non-comment lines, e.g. ten jobs with two failures prints
		// 8/10 ok.
		System.out.println("Batch done: " + (done - failed) + "/" + done + " ok");
		return failed;
	}

	/** Parse one job line into {@link #options}/{@link #configOverrides}. */
	private void parseLine(String line) {
		// key holds the option waiting for its value; the next token becomes that value even if it
		// starts with dashes.
		String key = null;
		for (String tok : tokenize(line)) {
			if (key != null) {
				if ("--config".equals(key)) {
					configOverrides.add(tok);
				} else {
					options.put(key, tok);
				}
				key = null;
			} else if ("--build".equals(tok) || "--dump".equals(tok)) {
				options.put(tok, "");
			} else if (tok.startsWith("--")) {
				key = tok;
			}
			// bare tokens are otherwise ignored
		}
	}

	/** Whitespace split honouring double quotes; quotes are delimiters, not copied. */
	private static List<String> tokenize(String s) {
		List<String> out = new ArrayList<>();
		// Quotes toggle grouping anywhere inside a token, e.g. a"b c"d yields the single token ab
		// cd, and an unclosed quote groups to the end of the line.
		boolean inQuotes = false;
		StringBuilder cur = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				inQuotes = !inQuotes;
				continue;
			}
			// A token is emitted only when non-empty, so runs of whitespace and a pair of empty
			// quotes produce no tokens.
			if (Character.isWhitespace(c) && !inQuotes) {
				if (cur.length() > 0) {
					out.add(cur.toString());
					cur.setLength(0);
				}
			} else {
				cur.append(c);
			}
		}
		if (cur.length() > 0) {
			out.add(cur.toString());
		}
		return out;
	}

	// ----------------------------------------------------- config resolution

	private ProjectPackageYml buildProjectPackageYml(Index index, MatchSspBsp matching, PackageYmlIndexDto appDto,
			String projectName) throws Exception {

		// The BSP and SSP of the board together seed dependency resolution against the full
		// package list, whatever SDK scoping applied to board and example lookup.
		PackageYmlIndexDto bsp = matching.getBsp();
		List<PackageYmlIndexDto> baseWithDeps = new ArrayList<>();
		baseWithDeps.add(bsp);
		baseWithDeps.add(matching.getSsp());
		List<PackageYmlIndexDto> dependencies = packageHandler.getDependenciePackageYml(baseWithDeps, index.allPackages,
				new ArrayList<PackageYmlIndexDto>(), null);
		// An empty result means nothing can be built for the board, so creation stops before the
		// example is considered.
		if (dependencies == null || dependencies.isEmpty()) {
			throw new Exception("No packages resolved for board '" + nameOf(bsp) + "'.");
		}
		// addImplicitSdk may append to or remove from the list it is given, and returns that same
		// list.
		dependencies = addImplicitSdk(index, matching, dependencies);

		List<PackageYmlIndexDto> appWithDeps = new ArrayList<>();
		appWithDeps.add(appDto);
		// The example's own dependency closure is resolved separately so it can be told apart from
		// the board's.
		List<PackageYmlIndexDto> appDeps = packageHandler.getDependenciePackageYml(appWithDeps, index.allPackages,
				new ArrayList<PackageYmlIndexDto>(), null);
		if (appDeps == null) {
			appDeps = new ArrayList<>();
		}
		// removeAll relies on the equals of the package objects; what remains are packages only
		// the example needs.
		appDeps.removeAll(dependencies); // keep example-only extras; no dupes

		// related lists the example-only packages before the board's, so findFirstOfEachType
		// prefers the example side's package of each type when choosing toolchains and setconfig
		// sources.
		List<PackageYmlIndexDto> related = new ArrayList<>();
		related.addAll(appDeps);
		related.addAll(dependencies);
		// all lists board packages first, and each type slot below then holds distinct
		// NAME@VERSION pairs in that order.
		List<PackageYmlIndexDto> all = packageHandler.removeRepeat(concat(dependencies, appDeps));

		ProjectPackageYml project = new ProjectPackageYml();
		project.setCsp(selectType(all, TYPE_CSP));
		project.setSsp(selectType(all, TYPE_SSP));
		project.setBsp(selectType(all, TYPE_BSP));
		project.setOsp(selectType(all, TYPE_OSP));
		project.setApp(selectType(all, TYPE_APP));
		project.setMwp(selectType(all, TYPE_MWP));
		project.setSdk(selectType(all, TYPE_SDK));

		// Within each side, a later package overwrites an earlier one's configuration of the same
		// key.
		Map<String, Conf> noAppConf = getConf(dependencies);
		Map<String, Conf> appConf = getConf(appDeps);
		// A key defined on both sides takes the example's Conf but keeps the board's position in
		// insertion order; appConf is left with only keys new to the example.
		mergeNamedConfigurations(noAppConf, appConf);
		// Board keys come first, then example-only keys, and this order drives applyDefaults and
		// appendChoiceData.
		Map<String, Conf> mergedConf = new LinkedHashMap<>();
		mergedConf.putAll(noAppConf);
		mergedConf.putAll(appConf);

		Map<String, Object> mapData = new HashMap<>();
		mapData.put(KEY_PROJECT_NAME, projectName);
		mapData.put(KEY_PROJECT_EXAMPLE, nameOf(appDto));
		// The merged Conf map travels inside the value map under this key, which --dump skips when
		// printing.
		mapData.put("yml_conf_data", mergedConf);

		selectToolchain(related, mapData); // gcc first, explicit override wins

		// Defaults fill only keys not yet set, so the project name, example and toolchain entries
		// written above are never replaced by a configuration of the same name.
		applyDefaults(mergedConf, mapData);

		// --core <name>: select the nuclei_core choice by name or description.
		String reqCore = options.get("--core");
		// --core is resolved against the choices of the core configuration in the merged map; if
		// that configuration is absent, resolveChoiceValue returns null and the request fails with
		// an empty list of names.
		if (StringUtils.isNotBlank(reqCore)) {
			Conf coreConf = mergedConf.get("nuclei_core");
			String resolved = resolveChoiceValue(coreConf, reqCore.trim());
			if (resolved == null) {
				throw new IllegalArgumentException("Core '" + reqCore.trim() + "' not found for this SDK. Available:"
						+ choiceNames(coreConf));
			}
			mapData.put("nuclei_core", resolved);
			System.out.println("Core    : " + resolved);
		}

		// Overrides and choice data are applied twice: first so setconfig conditions see the
		// user's values and the expanded choice keys, then again so computed setconfig values
		// cannot outlast an explicit --config and the choice flags match the final selection.
		applyCommandLineOverrides(mapData);
		appendChoiceData(mergedConf, mapData);
		// Reversing the first-of-each-type list means packages near the end of related are
		// consulted first, and a config key they claim is skipped for packages near the front.
		List<SetInfo> setConfigInfo = collectSetConfig(reverse(findFirstOfEachType(related)));
		applySetConfig(setConfigInfo, mapData);
		applyCommandLineOverrides(mapData); // --config wins over computed setconfig values
		appendChoiceData(mergedConf, mapData);

		project.setMap(mapData);
		return project;
	}

	/**
	 * Add an SDK to the dependencies. Precedence: the SDK pinned via --sdk > an
	 * SDK already among the dependencies > the newest SDK whose path is the
	 * board's or SSP's main package path.
	 */
	private List<PackageYmlIndexDto> addImplicitSdk(Index index, MatchSspBsp matching,
			List<PackageYmlIndexDto> dependencies) {
		if (pinnedSdk != null) {
			// A pinned SDK replaces any resolved SDK of the same name, whatever its version, so
			// only the pinned version of that name remains; SDKs with other names stay.
			dependencies.removeIf(d -> isType(d, TYPE_SDK) && nameOf(d).equals(nameOf(pinnedSdk)));
			dependencies.add(pinnedSdk);
			return dependencies;
		}
		// Without a pin, an SDK already among the board's dependencies is kept as is and nothing
		// is added.
		for (PackageYmlIndexDto d : dependencies) {
			if (isType(d, TYPE_SDK)) {
				return dependencies;
			}
		}
		List<PackageYmlIndexDto> candidates = new ArrayList<>();
		for (PackageYmlIndexDto pkg : index.allPackages) {
			// Candidates are SDK packages whose path equals the path of the BSP's or SSP's main
			// package.
			if (isType(pkg, TYPE_SDK) && isSdkPathMatching(matching, pkg)) {
				candidates.add(pkg);
			}
		}
		if (candidates.isEmpty()) {
			return dependencies;
		}
		// The highest npm-style semver wins, e.g. 0.5.0 and 0.6.0 give 0.6.0; ties keep the
		// earlier candidate, and a comparison that throws leaves the current best in place.
		PackageYmlIndexDto best = candidates.get(0);
		for (PackageYmlIndexDto pkg : candidates) {
			try {
				if (new Semver(versionOf(pkg), Semver.SemverType.NPM)
						.isGreaterThan(new Semver(versionOf(best), Semver.SemverType.NPM))) {
					best = pkg;
				}
			} catch (Exception e) {
			}
		}
		dependencies.add(best);
		return dependencies;
	}

	/**
	 * True if {@code sdk}'s path equals the path of the board's or the SSP's main
	 * package.
	 */
	private boolean isSdkPathMatching(MatchSspBsp matching, PackageYmlIndexDto sdk) {
		String sdkPath = sdk.getPath();
		// An SDK without a path never matches; the paths compared come from the main packages of
		// the BSP and SSP, not from those packages themselves.
		if (sdkPath == null) {
			return false;
		}
		PackageYmlIndexDto bsp = matching.getBsp() == null ? null : matching.getBsp().getMainPackageYmlIndex();
		PackageYmlIndexDto ssp = matching.getSsp() == null ? null : matching.getSsp().getMainPackageYmlIndex();
		return (bsp != null && sdkPath.equals(bsp.getPath()))
				|| (ssp != null && sdkPath.equals(ssp.getPath()));
	}

	// ------------------------------------------------------------ conf merge

	private static Map<String, Conf> getConf(List<PackageYmlIndexDto> packsList) {
		// A later package overwrites an earlier one for the same key, while the key keeps its
		// first insertion position in the LinkedHashMap.
		Map<String, Conf> mergedConf = new LinkedHashMap<>();
		for (PackageYmlIndexDto pack : packsList) {
			Map<String, Conf> conf = pack.getPackageYmlIndex().getConfiguration();
			if (conf != null) {
				mergedConf.putAll(conf);
			}
		}
		return mergedConf;
	}

	private static void mergeNamedConfigurations(Map<String, Conf> noAppConf, Map<String, Conf> appConf) {
		// Matching keys are collected first and removed afterwards, since removing from appConf
		// while iterating its entry set would throw ConcurrentModificationException.
		List<String> dup = new ArrayList<>();
		for (Map.Entry<String, Conf> entry : appConf.entrySet()) {
			String confName = entry.getKey();
			if (noAppConf.containsKey(confName)) {
				noAppConf.put(confName, entry.getValue());
				dup.add(confName);
			}
		}
		for (String confName : dup) {
			appConf.remove(confName);
		}
	}

	// -------------------------------------------------------------- toolchain

	private void selectToolchain(List<PackageYmlIndexDto> related, Map<String, Object> mapData) {
		// Only the first package of each type is consulted, in related order, so for a shared type
		// the example side's package supplies the entries.
		List<BuildTools> candidates = new ArrayList<>();
		Set<String> found = new HashSet<>();
		for (PackageYmlIndexDto d : findFirstOfEachType(related)) {
			List<BuildTools> buildconfig = d.getPackageYmlIndex().getBuildconfig();
			if (buildconfig == null) {
				continue;
			}
			for (BuildTools bt : buildconfig) {
				// A candidate needs a type other than common and a non-blank name, and only the
				// first entry per type is kept, e.g. two gcc entries from different packages yield
				// one candidate.
				if (bt.getType() != null && !"common".equals(bt.getType()) && !StringUtils.isBlank(bt.getToolchain_name())
						&& !found.contains(bt.getType())) {
					candidates.add(bt);
					found.add(bt.getType());
				}
			}
		}
		// With no candidate the built-in GCC entry is used, so a toolchain is always chosen.
		if (candidates.isEmpty()) {
			candidates.add(defaultGcc());
		}

		BuildTools chosen = null;
		String requested = options.get("--toolchain");
		if (StringUtils.isNotBlank(requested)) {
			for (BuildTools bt : candidates) {
				// The request matches the bare name or the display form of name plus prefix and
				// type in parentheses, case-insensitively; e.g. for the built-in entry, RISC-V
				// GCC/Newlib (riscv64-unknown-elf-gcc) also matches.
				if (requested.equalsIgnoreCase(bt.getToolchain_name())
						|| requested.equalsIgnoreCase(bt.getToolchain_name() + " (" + bt.getCross_prefix() + bt.getType() + ")")) {
					chosen = bt;
					break;
				}
			}
			// An unmatched request throws with the candidate names rather than falling back to a
			// default.
			if (chosen == null) {
				throw new IllegalArgumentException("Toolchain '" + requested + "' not found. Available: "
						+ toolchainNames(candidates));
			}
		} else {
			// Without a request the first gcc candidate wins, otherwise the first candidate in
			// related order.
			for (BuildTools bt : candidates) {
				if ("gcc".equals(bt.getType())) {
					chosen = bt;
					break;
				}
			}
			if (chosen == null) {
				chosen = candidates.get(0);
			}
		}
		// Only the type and the name are stored; the cross prefix serves only to match the
		// request.
		mapData.put(KEY_BUILDCONFIG_TYPE, chosen.getType());
		mapData.put(KEY_BUILDCONFIG_TOOLCHAIN, chosen.getToolchain_name());
	}

	private static BuildTools defaultGcc() {
		BuildTools bt = new BuildTools();
		bt.setToolchain_name("RISC-V GCC/Newlib");
		bt.setCross_prefix("riscv64-unknown-elf-");
		bt.setType("gcc");
		return bt;
	}

	private static String toolchainNames(List<BuildTools> candidates) {
		List<String> names = new ArrayList<>();
		for (BuildTools bt : candidates) {
			names.add(bt.getToolchain_name());
		}
		return ArrayUtils.toString(names);
	}

	// ---------------------------------------------------------- defaults

	private static void applyDefaults(Map<String, Conf> mergedConf, Map<String, Object> mapData) {
		// Configurations are visited in merged order, and a key already present is never
		// overwritten.
		for (Map.Entry<String, Conf> e : mergedConf.entrySet()) {
			if (mapData.containsKey(e.getKey())) {
				continue;
			}
			Conf conf = e.getValue();
			// A non-blank default_value wins over value; a null result becomes the empty string,
			// so every configuration key ends up present in the map.
			String def = StringUtils.isNotBlank(conf.getDefault_value()) ? conf.getDefault_value() : conf.getValue();
			mapData.put(e.getKey(), def == null ? "" : def);
		}
	}

	/** Collect setconfig rules; a config claimed by an earlier package is skipped in later ones. */
	private static List<SetInfo> collectSetConfig(List<PackageYmlIndexDto> renew) {
		List<SetInfo> out = new ArrayList<>();
		Set<String> found = new HashSet<>();
		for (PackageYmlIndexDto pack : renew) {
			List<SetInfo> setconfig = pack.getPackageYmlIndex().getSetconfig();
			if (setconfig == null) {
				continue;
			}
			// Keys seen in one package join found only after that package, so all of a package's
			// rules for the same key are kept.
			Set<String> local = new HashSet<>();
			for (SetInfo info : setconfig) {
				if (StringUtils.isNotBlank(info.getConfig()) && !found.contains(info.getConfig())) {
					out.add(info);
					local.add(info.getConfig());
				}
			}
			found.addAll(local);
		}
		return out;
	}

	/** Apply setconfig rules to convergence (values can feed other conditions). */
	private static void applySetConfig(List<SetInfo> setInfoList, Map<String, Object> mapData) {
		boolean changed = true;
		int passes = 0;
		// At most three passes run, and a pass that changes nothing ends the loop; when rule A's
		// value feeds rule B's condition, B may fire only in the second pass, and longer chains
		// can stop before settling.
		while (changed && passes < 3) {
			changed = false;
			for (SetInfo info : setInfoList) {
				try {
					boolean execute = StringUtils.isBlank(info.getCondition())
							|| PackageString.toTranslationVariableToBoolean(info.getCondition(), mapData);
					if (execute) {
						String value = PackageString.toTranslationVariableToString("" + info.getValue(), mapData);
						Object old = mapData.get(info.getConfig());
						// The new text is compared with the stored object, so a stored non-string
						// of equal text still counts as a change and is replaced.
						if (!value.equals(old)) {
							mapData.put(info.getConfig(), value);
							changed = true;
						}
					}
				} catch (Exception e) {
					Logging.logError("setconfig evaluation failed for " + info.getConfig(), e, "");
				}
			}
			passes++;
		}
	}

	/** --config key=value: an explicit override of any resolved key (wins). */
	private void applyCommandLineOverrides(Map<String, Object> mapData) {
		for (String spec : configOverrides) {
			int eq = spec.indexOf('=');
			// A spec with no equals sign or one at position zero is skipped, e.g. =x; everything
			// after the first equals sign is the value, so a=b=c sets a to b=c.
			if (eq <= 0) {
				System.out.println("Ignoring malformed --config (expected key=value): " + spec);
				continue;
			}
			// The key is trimmed but the value is kept verbatim, spaces and empty value included.
			String key = spec.substring(0, eq).trim();
			String value = spec.substring(eq + 1);
			mapData.put(key, value);
		}
	}

	/** Add the choice list, per-choice flags and choice info for every config with choices. */
	private static void appendChoiceData(Map<String, Conf> mergedConf, Map<String, Object> mapData) {
		for (Map.Entry<String, Conf> e : mergedConf.entrySet()) {
			Conf conf = e.getValue();
			String confKey = e.getKey();
			// Only configurations with choices get derived keys; types other than multicheckbox,
			// choice and list get just the choice list and the per-choice info keys.
			List<Choices> choices = conf.getChoices();
			if (choices == null || choices.isEmpty()) {
				continue;
			}
			List<String> choiceNames = new ArrayList<>();
			for (Choices choice : choices) {
				choiceNames.add(choice.getName());
				if (choice.getInfo() != null) {
					for (ConfigInfo2 info : choice.getInfo()) {
						// Info is exposed for every choice, not only the selected one, under
						// key.choices.NAME.info.INFONAME.
						mapData.put(confKey + ".choices." + choice.getName() + ".info." + info.getName(), info.getValue());
					}
				}
			}
			// The choices key holds one formatted string rather than a list object.
			mapData.put(confKey + ".choices", ArrayUtils.toString(choiceNames));

			Object selected = mapData.get(confKey);
			String selectedValue = selected == null ? null : selected.toString();
			// A multicheckbox value is read as a comma list with brackets stripped, e.g. [a, b]
			// sets key.choices.a and key.choices.b to 1 and every other choice to 0.
			if ("multicheckbox".equals(conf.getType())) {
				List<String> selectedList = new ArrayList<>();
				if (selectedValue != null) {
					String val = selectedValue.replace("[", "").replace("]", "");
					selectedList.addAll(Arrays.asList(val.split(",")));
				}
				for (String name : choiceNames) {
					boolean on = false;
					for (String s : selectedList) {
						if (name.equals(s.trim())) {
							on = true;
							break;
						}
					}
					mapData.put(confKey + ".choices." + name, on ? "1" : "0");
				}
			} else if ("choice".equals(conf.getType()) || "list".equals(conf.getType())) {
				for (String name : choiceNames) {
					mapData.put(confKey + ".choices." + name, name.equals(selectedValue) ? "1" : "0");
				}
				// The selected choice's attributes are written here; a selection matching no
				// choice adds no attribute keys.
				applySelectedChoiceAttributes(mapData, confKey, choices, selectedValue);
			}
		}
	}

	/** Expose the selected choice's name, abi, arch, tune, cmodel and info under the option key. */
	private static void applySelectedChoiceAttributes(Map<String, Object> mapData, String confKey,
			List<Choices> choices, String selectedValue) {
		if (selectedValue == null) {
			return;
		}
		for (Choices choice : choices) {
			if (!selectedValue.equals(choice.getName())) {
				continue;
			}
			mapData.put(confKey, choice.getName());
			// Attributes are written only when non-blank, so an attribute the choice lacks is not
			// written at all.
			putIfNotBlank(mapData, confKey + ".name", choice.getName());
			putIfNotBlank(mapData, confKey + ".abi", choice.getAbi());
			putIfNotBlank(mapData, confKey + ".arch", choice.getArch());
			putIfNotBlank(mapData, confKey + ".tune", choice.getTune());
			putIfNotBlank(mapData, confKey + ".cmodel", choice.getCmodel());
			// As the wizard's choice widgets do, a choice with target attributes names the core_flag
			// key, which gives the __IDE_RV_CORE define and the launch files' arch.
			if (StringUtils.isNotBlank(choice.getAbi()) || StringUtils.isNotBlank(choice.getArch())
					|| StringUtils.isNotBlank(choice.getTune()) || StringUtils.isNotBlank(choice.getCmodel())) {
				mapData.put("core_flag", confKey);
			}
			if (choice.getInfo() != null) {
				for (ConfigInfo2 info : choice.getInfo()) {
					if (info != null && StringUtils.isNotBlank(info.getName())) {
						// Unlike the per-choice keys from appendChoiceData, the selected choice's
						// info lands directly under key.info.NAME.
						mapData.put(confKey + ".info." + info.getName(), info.getValue());
					}
				}
			}
			return;
		}
	}

	private static void putIfNotBlank(Map<String, Object> mapData, String key, String value) {
		if (StringUtils.isNotBlank(value)) {
			mapData.put(key, value);
		}
	}

	/**
	 * Resolve a {@code --core} request against a choice config (e.g.
	 * {@code nuclei_core}) to the exact choice name, case-insensitively. Matches in
	 * order: exact name -> exact description -> the request is contained in a
	 * name or description. Returns null if nothing matches.
	 */
	private static String resolveChoiceValue(Conf conf, String requested) {
		if (conf == null) {
			return null;
		}
		List<Choices> choices = conf.getChoices();
		if (choices == null || choices.isEmpty()) {
			return null;
		}
		// normalize lower-cases and keeps only ASCII letters and digits, so N300-FD and n300fd
		// compare equal; a query with neither returns null.
		String q = normalize(requested);
		if (q.isEmpty()) {
			return null;
		}
		for (Choices c : choices) {
			if (q.equals(normalize(c.getName()))) {
				return c.getName();
			}
		}
		for (Choices c : choices) {
			String d = normalize(c.getDescription());
			if (!d.isEmpty() && q.equals(d)) {
				return c.getName();
			}
		}
		// The contains pass returns the first choice in list order, e.g. 300 picks whichever
		// choice containing 300 is listed first.
		for (Choices c : choices) {
			if (normalize(c.getName()).contains(q) || normalize(c.getDescription()).contains(q)) {
				return c.getName();
			}
		}
		return null;
	}

	/** Choice names of a config, for an error message. */
	private static String choiceNames(Conf conf) {
		List<String> names = new ArrayList<>();
		if (conf != null && conf.getChoices() != null) {
			for (Choices c : conf.getChoices()) {
				names.add(c.getName());
			}
		}
		return ArrayUtils.toString(names);
	}

	// --------------------------------------------------------- CDT creation

	/** Create + populate the CDT managed-makefile project. */
	private IProject createCdtProject(String projectName, String toolchainName, ProjectPackageYml projectPackageYml,
			IProgressMonitor monitor) throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(projectName);

		// The toolchain name is mapped to a CDT project type id; an unknown name or a type missing
		// from the build registry aborts before the workspace is touched.
		String projectTypeId = ProcessToolChain.getprojectTypeID(toolchainName);
		if (StringUtils.isBlank(projectTypeId)) {
			throw new Exception("Unknown toolchain: " + toolchainName);
		}

		IProjectType projectType = ManagedBuildManager.getExtensionProjectType(projectTypeId);
		if (projectType == null) {
			throw new Exception("No project type for toolchain: " + toolchainName);
		}

		IProjectDescription description = workspace.newProjectDescription(projectName);
		// Workspace changes start here, after all the lookups above have succeeded.
		CCorePlugin.getDefault().createCDTProject(description, project, monitor);
		CCProjectNature.addCCNature(project, new SubProgressMonitor(monitor, 1));

		// The project type's first configuration supplies the tool-chain for the initial
		// description, so the type must define at least one configuration.
		IConfiguration[] selected = getSelectedConfigurations(projectTypeId);
		IToolChain toolChain = selected[0].getToolChain();

		ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
		ICProjectDescription des = mngr.createProjectDescription(project, false);
		ManagedBuildInfo info = ManagedBuildManager.createBuildInfo(project);

		ManagedProject mProj = new ManagedProject(des);
		info.setManagedProject(mProj);
		// Without a tool-chain the id base is 0 and the configuration is named Debug.
		String toolChainId = (toolChain == null) ? "0" : ((ToolChain) toolChain).getId();
		Configuration config = new Configuration(mProj, toolChain,
				ManagedBuildManager.calculateChildId(toolChainId, null), (toolChain == null) ? "Debug" : toolChain.getName());
		IBuilder builder = config.getEditableBuilder();
		// The initial configuration has managed build turned off; convertProject below then
		// creates the managed project and its configurations.
		builder.setManagedBuildOn(false);

		CConfigurationData data = config.getConfigurationData();
		// The configuration data is registered under CDT's managed-build data provider id and
		// stored on the project before conversion.
		des.createConfiguration("org.eclipse.cdt.managedbuilder.core.configurationDataProvider", data);
		mngr.setProjectDescription(project, des);

		convertProject(project, monitor, projectTypeId, projectType);

		// makeProject receives the resolved package set and value map after conversion, when the
		// managed project and its default configuration already exist.
		ProcessArgument.makeProject(project, projectPackageYml);

		// Save the managed build info with auto-building suspended.
		IWorkspaceDescription wsDescription = workspace.getDescription();
		// Auto-building is suspended only around saving the build info and is then restored to its
		// previous value.
		boolean wasAutoBuilding = wsDescription.isAutoBuilding();
		wsDescription.setAutoBuilding(false);
		workspace.setDescription(wsDescription);
		ManagedBuildManager.saveBuildInfo(project, true);
		wsDescription.setAutoBuilding(wasAutoBuilding);
		workspace.setDescription(wsDescription);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	private void convertProject(IProject project, IProgressMonitor monitor, String projectTypeId, IProjectType projectType)
			throws CoreException, BuildException {
		IConfiguration defaultConfig = null;

		// A null managed project ends conversion early, and no default configuration is set.
		IManagedProject newManagedProject = ManagedBuildManager.createManagedProject(project, projectType);
		if (newManagedProject == null) {
			return;
		}

		IConfiguration[] configurations = getSelectedConfigurations(projectTypeId);
		for (IConfiguration config : configurations) {
			// Each copied configuration gets a random numeric suffix, e.g. id X becomes X.12345,
			// so the new ids differ from the extension's.
			int id = ManagedBuildManager.getRandomNumber();
			IConfiguration newConfig = newManagedProject.createConfiguration(config, config.getId() + "." + id);
			newConfig.setArtifactName(newManagedProject.getDefaultArtifactName());
		}

		IConfiguration[] newConfigs = newManagedProject.getConfigurations();
		// The first supported configuration becomes the default and selected one; if none is
		// supported, the first configuration is used.
		for (IConfiguration config : newConfigs) {
			if (config.isSupported()) {
				defaultConfig = config;
				break;
			}
		}
		if (defaultConfig == null && newConfigs.length > 0) {
			defaultConfig = newConfigs[0];
		}
		if (defaultConfig != null) {
			ManagedBuildManager.setDefaultConfiguration(project, defaultConfig);
			ManagedBuildManager.setSelectedConfiguration(project, defaultConfig);
		}
		ManagedBuildManager.setNewProjectVersion(project);
		ProjectUtils.modifyFile(project);
	}

	private static IConfiguration[] getSelectedConfigurations(String projectTypeId) {
		// The type is reloaded by id; both callers have already confirmed that the id resolves, so
		// the result is not null-checked.
		IProjectType projectType = ManagedBuildManager.getExtensionProjectType(projectTypeId);
		return projectType.getConfigurations();
	}

	// --------------------------------------------------------------- index

	private static final class Index {
		/** All packages of the index; dependencies are resolved from these. */
		List<PackageYmlIndexDto> allPackages = new ArrayList<>();
		/** Packages searched for examples; the pinned SDK's packages when --sdk
		 *  is given, else all packages. */
		List<PackageYmlIndexDto> resolutionPackages = new ArrayList<>();
		/**
		 * Keyed by SSP name plus BSP name with no separator, each holding the boards of that pair.
		 */
		Map<String, List<MatchSspBsp>> sspBspPackageMapping = new HashMap<>();
		/**
		 * Insertion-ordered vendor names, printed in this order by listAvailable.
		 */
		Set<String> vendors = new LinkedHashSet<>();
		/**
		 * Vendor to SSP names, and below it SSP name to BSP names, used only for the listing.
		 */
		Map<String, Set<String>> vendorSspMapping = new HashMap<>();
		Map<String, Set<String>> sspBspMapping = new HashMap<>();
	}

	/**
	 * Load the package index from the data file, creating it first if it does
	 * not exist.
	 */
	@SuppressWarnings("unchecked")
	private static Index loadIndex() throws Exception {
		File data = new File(Const.RISCVYML_DATA_BATH);
		// initData runs only when the data file is missing; an existing file is read as it is.
		if (!data.exists()) {
			packageHandler.initData(); // create the local package index
		}
		// Anything other than a Map, null included, is treated as a corrupt index.
		Object obj = ProjectUtils.readObject();
		if (!(obj instanceof Map)) {
			throw new Exception("Package index is unavailable or corrupt: " + Const.RISCVYML_DATA_BATH);
		}
		Map<String, Object> map = (Map<String, Object>) obj;

		Index index = new Index();
		Object allList = map.get("allList");
		// Each entry is taken only if it has the expected collection type, otherwise the empty
		// default of Index stays; element types are not checked.
		if (allList instanceof List) {
			index.allPackages = (List<PackageYmlIndexDto>) allList;
		}
		// resolutionPackages shares the same list object as allPackages, and resolveExample and
		// exampleList compare the two by identity to detect scoping.
		index.resolutionPackages = index.allPackages; // no SDK scoping by default
		Object sspBspPackMap = map.get("sspBspPackMap");
		if (sspBspPackMap instanceof Map) {
			index.sspBspPackageMapping = (Map<String, List<MatchSspBsp>>) sspBspPackMap;
		}
		Object vendorSet = map.get("vendorSet");
		if (vendorSet instanceof Set) {
			index.vendors = (Set<String>) vendorSet;
		}
		Object vendorSspMap = map.get("vendorSspMap");
		if (vendorSspMap instanceof Map) {
			index.vendorSspMapping = (Map<String, Set<String>>) vendorSspMap;
		}
		Object sspBspMap = map.get("sspBspMap");
		if (sspBspMap instanceof Map) {
			index.sspBspMapping = (Map<String, Set<String>>) sspBspMap;
		}

		// An empty package list is fatal, while empty board or vendor maps are not checked here.
		if (index.allPackages.isEmpty()) {
			throw new Exception("Package index is empty; run the package manager once in the IDE first.");
		}
		return index;
	}

	/**
	 * Accept an exact (case-insensitive) name, description or packinfo name of
	 * the BSP/SSP or their main packages, or - with a note - a loose substring
	 * match.
	 */
	private static MatchSspBsp resolveBoard(Index index, String requested) {
		String name = requested;
		int at = name.lastIndexOf('@');
		if (at > 0) {
			name = name.substring(0, at); // tolerate --board NAME@VERSION
		}
		MatchSspBsp loose = null;
		// An exact case-insensitive alias match returns at once; otherwise the first alias
		// containing the query, in the map's iteration order, is kept as the loose match.
		for (List<MatchSspBsp> list : index.sspBspPackageMapping.values()) {
			for (MatchSspBsp matching : list) {
				for (String alias : boardAliases(matching)) {
					if (alias.equalsIgnoreCase(name)) {
						return matching;
					}
					if (loose == null && alias.toLowerCase().contains(name.toLowerCase())) {
						loose = matching;
					}
				}
			}
		}
		if (loose != null) {
			System.out.println("Note    : '" + name + "' matched loosely to " + visibleBoardName(loose));
			return loose;
		}
		// The error lists every board of the given index, so with --sdk it lists only the scoped
		// boards.
		StringBuilder available = new StringBuilder();
		for (List<MatchSspBsp> list : index.sspBspPackageMapping.values()) {
			for (MatchSspBsp matching : list) {
				available.append("\n  --board ").append(visibleBoardName(matching));
			}
		}
		throw new IllegalArgumentException("Board '" + name + "' not found. Available:" + available);
	}

	/**
	 * Pin the SDK named by {@code spec} ({@code NAME} or {@code NAME@VERSION}).
	 * Returns an index scoped to that SDK and sets {@link #pinnedSdk}, or throws
	 * if the SDK is absent. If no board belongs to the SDK, the scoped index keeps
	 * the global board mappings.
	 */
	private Index scopeToSdk(Index global, String spec) throws Exception {
		String name = spec;
		String explicitVersion = null;
		int at = spec.lastIndexOf('@');
		if (at > 0) {
			name = spec.substring(0, at);
			explicitVersion = spec.substring(at + 1);
		}
		// Scoring uses the normalized name, so case and punctuation are ignored, e.g. My_Sdk and
		// mysdk score the same.
		String key = normalize(name);

		// pick the best-matching SDK package name across the whole index
		int best = 0;
		// The first pass finds the best score over all SDK packages: 1000 for an equal name, 800
		// when the name contains the query, 700 when the query contains the name.
		for (PackageYmlIndexDto pack : global.allPackages) {
			if (!isType(pack, TYPE_SDK)) {
				continue;
			}
			int score = sdkScore(pack, key);
			if (score > best) {
				best = score;
			}
		}
		// A best score of 0 means no SDK name relates to the query at all.
		if (best == 0) {
			throw new IllegalArgumentException("SDK '" + spec + "' not found. Please install this SDK first (Nuclei Package Manager -> download the matching SDK), then create the project." + sdkList(global));
		}

		// among that name's versions, honour an explicit @version, else take the highest
		List<PackageYmlIndexDto> matches = new ArrayList<>();
		// The second pass keeps every SDK at the best score, which at 800 or 700 can span several
		// names, e.g. query sdk matches sdka and sdkb alike.
		for (PackageYmlIndexDto pack : global.allPackages) {
			if (isType(pack, TYPE_SDK) && sdkScore(pack, key) == best) {
				matches.add(pack);
			}
		}
		PackageYmlIndexDto sdk = null;
		if (explicitVersion != null) {
			for (PackageYmlIndexDto pack : matches) {
				// An explicit version must equal the version string exactly, with no semver
				// normalisation, e.g. 0.6 does not match 0.6.0.
				if (explicitVersion.equals(versionOf(pack))) {
					sdk = pack;
					break;
				}
			}
			if (sdk == null) {
				throw new IllegalArgumentException("SDK '" + spec + "' has no version " + explicitVersion
						+ "; please install it first. Available:" + sdkList(global));
			}
		} else {
			// Without a version the highest npm-style semver wins, and a version that cannot be
			// parsed leaves the current pick.
			sdk = matches.get(0);
			for (PackageYmlIndexDto pack : matches) {
				try {
					if (new Semver(versionOf(pack), Semver.SemverType.NPM)
							.isGreaterThan(new Semver(versionOf(sdk), Semver.SemverType.NPM))) {
						sdk = pack;
					}
				} catch (Exception e) {
				}
			}
		}
		// pinnedSdk is set here, before the board and example are resolved, and stays set on this
		// instance after the call returns.
		pinnedSdk = sdk;

		List<PackageYmlIndexDto> scopedPkgs = new ArrayList<>();
		for (PackageYmlIndexDto pack : global.allPackages) {
			// Packages belonging to the SDK form the example search pool, while allPackages stays
			// global so dependencies still resolve from everything.
			if (belongsToSdk(pack, sdk)) {
				scopedPkgs.add(pack);
			}
		}
		// No packages belong to the SDK -> resolve from the full index; the pinned
		// SDK is still added to the dependencies.
		if (scopedPkgs.isEmpty()) {
			System.out.println("Note    : SDK '" + nameOf(sdk) + "' owns no packages in the index; using the global package index.");
			scopedPkgs = global.allPackages;
		}
		// Board pool: boards whose BSP/SSP main package path is the SDK path.
		Index scoped = new Index();
		scoped.allPackages = global.allPackages;
		scoped.resolutionPackages = scopedPkgs;
		// Boards are kept only where the BSP's or SSP's main package path equals the SDK path, and
		// map keys left with no board are dropped.
		for (Map.Entry<String, List<MatchSspBsp>> e : global.sspBspPackageMapping.entrySet()) {
			List<MatchSspBsp> kept = new ArrayList<>();
			for (MatchSspBsp m : e.getValue()) {
				if (isSdkPathMatching(m, sdk)) {
					kept.add(m);
				}
			}
			if (!kept.isEmpty()) {
				scoped.sspBspPackageMapping.put(e.getKey(), kept);
			}
		}
		// When no board belongs to the SDK, the global board mappings are reused, so any board can
		// still be chosen.
		if (scoped.sspBspPackageMapping.isEmpty()) {
			scoped.sspBspPackageMapping = global.sspBspPackageMapping; // board from global
			scoped.vendors = global.vendors;
			scoped.vendorSspMapping = global.vendorSspMapping;
			scoped.sspBspMapping = global.sspBspMapping;
			return scoped;
		}
		// recompute mappings from the scoped set
		Set<String> vendors = new LinkedHashSet<>();
		Map<String, Set<String>> vendorSsp = new HashMap<>();
		Map<String, Set<String>> sspBsp = new HashMap<>();
		// Vendor, SSP and BSP name mappings are rebuilt from the kept boards, so a listing of this
		// index would show only them; a board lacking its SSP or BSP is skipped.
		for (List<MatchSspBsp> list : scoped.sspBspPackageMapping.values()) {
			for (MatchSspBsp m : list) {
				PackageYmlIndexDto ssp = m.getSsp();
				PackageYmlIndexDto bsp = m.getBsp();
				if (ssp == null || bsp == null) {
					continue;
				}
				String sspName = nameOf(ssp);
				String bspName = nameOf(bsp);
				// The vendor comes from the SSP's owner, then the BSP's, else the empty string.
				String v = ownerOf(ssp);
				if (StringUtils.isBlank(v)) {
					v = ownerOf(bsp);
				}
				if (StringUtils.isBlank(v)) {
					v = "";
				}
				vendors.add(v);
				vendorSsp.computeIfAbsent(v, k -> new LinkedHashSet<String>()).add(sspName);
				sspBsp.computeIfAbsent(sspName, k -> new LinkedHashSet<String>()).add(bspName);
			}
		}
		scoped.vendors = vendors;
		scoped.vendorSspMapping = vendorSsp;
		scoped.sspBspMapping = sspBsp;
		return scoped;
	}

	/**
	 * True if {@code pack} or its main package is the SDK itself (same name and
	 * version), or if its path equals or contains the SDK path.
	 */
	private static boolean belongsToSdk(PackageYmlIndexDto pack, PackageYmlIndexDto sdk) {
		if (pack == null || sdk == null) {
			return false;
		}
		if (nameOf(pack).equals(nameOf(sdk)) && versionOf(pack).equals(versionOf(sdk))) {
			return true;
		}
		PackageYmlIndexDto main = pack.getMainPackageYmlIndex();
		if (main != null && nameOf(main).equals(nameOf(sdk)) && versionOf(main).equals(versionOf(sdk))) {
			return true;
		}
		String sdkPath = sdk.getPath();
		String packPath = pack.getPath();
		if (sdkPath == null || packPath == null) {
			return false;
		}
		// Containment is plain substring matching, e.g. a package at /x/sdk/apps/blink belongs to
		// an SDK at /x/sdk.
		return packPath.equals(sdkPath) || packPath.contains(sdkPath);
	}

	private static String sdkList(Index index) {
		List<String> names = new ArrayList<>();
		for (PackageYmlIndexDto pack : index.allPackages) {
			if (isType(pack, TYPE_SDK)) {
				names.add(nameOf(pack) + "@" + versionOf(pack));
			}
		}
		Collections.sort(names);
		StringBuilder available = new StringBuilder();
		// At most 40 sorted entries are shown, followed by the total when there are more, e.g. 55
		// SDKs show 40 lines and then 55 in total.
		int shown = Math.min(names.size(), 40);
		for (int i = 0; i < shown; i++) {
			available.append("\n  --sdk ").append(names.get(i));
		}
		if (names.size() > shown) {
			available.append("\n  ... (").append(names.size()).append(" in total)");
		}
		return available.toString();
	}

	/** Score an SDK package name against the query (higher = better). */
	private static int sdkScore(PackageYmlIndexDto pack, String key) {
		// An empty query scores 0 for every package, so scopeToSdk rejects it as not found.
		if (key.isEmpty()) {
			return 0;
		}
		String n = normalize(nameOf(pack));
		if (key.equals(n)) {
			return 1000;
		}
		if (n.contains(key)) {
			return 800;
		}
		if (key.contains(n)) {
			return 700;
		}
		return 0;
	}

	/** Owner/vendor of a package. */
	private static String ownerOf(PackageYmlIndexDto pack) {
		if (pack == null || pack.getPackageYmlIndex() == null) {
			return "";
		}
		String o = pack.getPackageYmlIndex().getOwner();
		return o == null ? "" : o;
	}

	/** NAME@VERSION of the board's BSP (its main package if it has one). */
	private static String visibleBoardName(MatchSspBsp matching) {
		PackageYmlIndexDto bsp = matching.getBsp();
		if (bsp == null) {
			return "";
		}
		PackageYmlIndexDto main = bsp.getMainPackageYmlIndex();
		// The main package is preferred, so boards sharing one main package print the same text.
		PackageYmlIndexDto pkg = main != null ? main : bsp;
		return nameOf(pkg) + "@" + versionOf(pkg);
	}

	/**
	 * Aliases are the name, description and packinfo name of the BSP and the SSP, then of each
	 * one's main package, without duplicates; an SSP name therefore picks the first board found
	 * with that SSP.
	 */
	private static List<String> boardAliases(MatchSspBsp matching) {
		List<String> aliases = new ArrayList<>();
		collectAliases(aliases, matching.getBsp(), true);
		collectAliases(aliases, matching.getSsp(), true);
		return aliases;
	}

	private static void collectAliases(List<String> aliases, PackageYmlIndexDto pack, boolean includeMain) {
		if (pack == null) {
			return;
		}
		PackageYmlIndex index = pack.getPackageYmlIndex();
		if (index != null) {
			addAlias(aliases, index.getName());
			addAlias(aliases, index.getDescription());
			if (index.getPackinfo() != null) {
				addAlias(aliases, index.getPackinfo().getName());
			}
		}
		// includeMain is false for the main package, so recursion stops after one level.
		if (includeMain && pack.getMainPackageYmlIndex() != null) {
			collectAliases(aliases, pack.getMainPackageYmlIndex(), false);
		}
	}

	private static void addAlias(List<String> aliases, String alias) {
		// Duplicates are compared exactly, case included.
		if (StringUtils.isNotBlank(alias) && !aliases.contains(alias)) {
			aliases.add(alias);
		}
	}

	/**
	 * Resolve an example request to one app package.
	 *
	 * Accepts {@code NAME}, {@code NAME@VERSION} or a loose name/description query
	 * in the pinned SDK's package set (global fallback). Ranks exact ids over fuzzy
	 * matches; loose and fallback selections are surfaced as notes.
	 */
	private static PackageYmlIndexDto resolveExample(Index index, String requested) {
		String name = requested;
		String explicitVersion = null;
		// Only an @ after the first character splits the request into name and version.
		int at = requested.lastIndexOf('@');
		if (at > 0) {
			name = requested.substring(0, at);
			explicitVersion = requested.substring(at + 1);
		}

		// A missing or empty scoped pool means the full index is searched directly.
		List<PackageYmlIndexDto> primary = index.resolutionPackages == null || index.resolutionPackages.isEmpty()
				? index.allPackages : index.resolutionPackages;
		String key = normalize(name);
		PackageYmlIndexDto selected = bestExampleIn(primary, key);
		// The fallback applies only when the pool is a different list from the full index,
		// compared by identity.
		if (selected == null && primary != index.allPackages) {
			System.out.println("Note    : example '" + requested + "' is not in the pinned SDK; searching the global index.");
			primary = index.allPackages;
			selected = bestExampleIn(primary, key);
		}
		if (selected == null) {
			throw new IllegalArgumentException("Example '" + requested + "' not found. Available:" + exampleList(index));
		}
		// Anything below an exact id match is announced as loose, even an exact description match
		// at 950.
		if (exampleScore(selected, key) < 1000) {
			System.out.println("Note    : '" + requested + "' matched loosely to " + nameOf(selected));
		}

		// Versions are gathered from the pool where the match was found, comparing names
		// case-insensitively; the selected package itself is among them, so the list is not empty.
		List<PackageYmlIndexDto> sameName = new ArrayList<>();
		for (PackageYmlIndexDto pack : primary) {
			if (isType(pack, TYPE_APP) && nameOf(pack).equalsIgnoreCase(nameOf(selected))) {
				sameName.add(pack);
			}
		}
		// An explicit version must match exactly as a string, and a miss throws rather than
		// falling back to another version.
		if (explicitVersion != null) {
			for (PackageYmlIndexDto pack : sameName) {
				if (explicitVersion.equals(versionOf(pack))) {
					return pack;
				}
			}
			throw new IllegalArgumentException("Example '" + name + "' has no version " + explicitVersion);
		}
		// The highest npm-style semver wins; a comparison that throws keeps the current choice.
		PackageYmlIndexDto latest = sameName.get(0);
		for (PackageYmlIndexDto pack : sameName) {
			try {
				if (new Semver(versionOf(pack), Semver.SemverType.NPM)
						.isGreaterThan(new Semver(versionOf(latest), Semver.SemverType.NPM))) {
					latest = pack;
				}
			} catch (Exception e) {
				// keep current
			}
		}
		return latest;
	}

	private static int exampleScore(PackageYmlIndexDto pack, String key) {
		if (key.isEmpty()) {
			return 0;
		}
		// The tiers are 1000 for an exact id, 950 for an exact description, 900 for an id ending
		// with the query, 800 for an id containing it and 700 for a description containing it;
		// e.g. query blink against id ledblink scores 900.
		String id = normalize(nameOf(pack));
		String description = normalize(descriptionOf(pack));
		if (key.equals(id)) {
			return 1000;
		}
		if (!description.isEmpty() && key.equals(description)) {
			return 950;
		}
		if (id.endsWith(key)) {
			return 900;
		}
		if (id.contains(key)) {
			return 800;
		}
		if (!description.isEmpty() && description.contains(key)) {
			return 700;
		}
		if (key.length() >= 3 && (id.contains(key) || description.contains(key))) {
			return 600;
		}
		return 0;
	}

	private static PackageYmlIndexDto bestExampleIn(List<PackageYmlIndexDto> packages, String key) {
		PackageYmlIndexDto selected = null;
		int score = 0;
		for (PackageYmlIndexDto pack : packages) {
			if (!isType(pack, TYPE_APP)) {
				continue;
			}
			int packageScore = exampleScore(pack, key);
			// A higher score replaces the pick, and on a tie the shorter id wins, e.g. query led
			// against ledon and ledoff scores 800 for both and picks ledon; zero scores are never
			// picked.
			if (packageScore > score || (packageScore == score && packageScore > 0
					&& selected != null && nameOf(pack).length() < nameOf(selected).length())) {
				selected = pack;
				score = packageScore;
			}
		}
		return selected;
	}

	private static String normalize(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = Character.toLowerCase(value.charAt(i));
			// Only ASCII letters and digits survive, so underscores, dashes, spaces and non-ASCII
			// letters vanish, e.g. LED_Blink-1 becomes ledblink1.
			if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
				out.append(c);
			}
		}
		return out.toString();
	}

	private static String descriptionOf(PackageYmlIndexDto pack) {
		if (pack == null || pack.getPackageYmlIndex() == null) {
			return "";
		}
		String d = pack.getPackageYmlIndex().getDescription();
		return d == null ? "" : d;
	}

	private static String exampleList(Index index) {
		// The same pool that resolveExample searches first is listed, capped at 40 sorted names.
		List<PackageYmlIndexDto> primary = index.resolutionPackages == null || index.resolutionPackages.isEmpty()
				? index.allPackages : index.resolutionPackages;
		List<String> names = new ArrayList<>();
		for (PackageYmlIndexDto pack : primary) {
			if (isType(pack, TYPE_APP)) {
				names.add(nameOf(pack));
			}
		}
		Collections.sort(names);
		StringBuilder available = new StringBuilder();
		int shown = Math.min(names.size(), 40);
		for (int i = 0; i < shown; i++) {
			available.append("\n  --example ").append(names.get(i));
		}
		if (names.size() > shown) {
			available.append("\n  ... (").append(names.size()).append(" in total)");
		}
		return available.toString();
	}

	private static boolean isType(PackageYmlIndexDto pack, String type) {
		return pack != null && pack.getPackageYmlIndex() != null
				&& type.equals(pack.getPackageYmlIndex().getType());
	}

	private static String nameOf(PackageYmlIndexDto pack) {
		return pack != null && pack.getPackageYmlIndex() != null ? pack.getPackageYmlIndex().getName() : "";
	}

	private static String versionOf(PackageYmlIndexDto pack) {
		// A package without index data reports 0.0.0, so semver parsing and printing still get a
		// version.
		return pack != null && pack.getPackageYmlIndex() != null ? pack.getPackageYmlIndex().getVersion() : "0.0.0";
	}

	// --------------------------------------------------------- list utilities

	private static List<PackageYmlIndexDto> selectType(List<PackageYmlIndexDto> all, String type) {
		List<PackageYmlIndexDto> list = new ArrayList<>();
		for (PackageYmlIndexDto d : all) {
			// Duplicates are judged by name and version rather than object identity, and the first
			// occurrence is kept.
			if (isType(d, type) && !contains(list, d)) {
				list.add(d);
			}
		}
		return list;
	}

	private static boolean contains(List<PackageYmlIndexDto> list, PackageYmlIndexDto d) {
		for (PackageYmlIndexDto p : list) {
			if (nameOf(p).equals(nameOf(d)) && versionOf(p).equals(versionOf(d))) {
				return true;
			}
		}
		return false;
	}

	private static List<PackageYmlIndexDto> concat(List<PackageYmlIndexDto> a, List<PackageYmlIndexDto> b) {
		List<PackageYmlIndexDto> list = new ArrayList<>();
		list.addAll(a);
		list.addAll(b);
		return list;
	}

	private static List<PackageYmlIndexDto> findFirstOfEachType(List<PackageYmlIndexDto> all) {
		List<PackageYmlIndexDto> list = new ArrayList<>();
		Set<String> found = new HashSet<>();
		for (PackageYmlIndexDto d : all) {
			// Packages without a type are skipped, and each type keeps its first package in list
			// order.
			String type = (d == null || d.getPackageYmlIndex() == null) ? null : d.getPackageYmlIndex().getType();
			if (type != null && !found.contains(type)) {
				list.add(d);
				found.add(type);
			}
		}
		return list;
	}

	private static List<PackageYmlIndexDto> reverse(List<PackageYmlIndexDto> data) {
		// A reversed copy is returned, and the caller's list is left unchanged.
		List<PackageYmlIndexDto> list = new ArrayList<>(data);
		Collections.reverse(list);
		return list;
	}

	// ----------------------------------------------------------- programmatic

	/**
	 * Programmatic (non-CLI) entry point: creates a project without parsing CLI
	 * strings. Resolves a board, an example, a toolchain, an SDK and a set of
	 * config overrides from the package index, creates + populates the CDT
	 * managed-makefile project in the current workspace, and returns it (not
	 * built).
	 *
	 * @param sdk     an SDK name or {@code NAME@VERSION}; may be null (implicit SDK)
	 * @param version SDK version appended when {@code sdk} has none; may be null
	 * @param config  config key to value overrides; may be null/empty
	 */
	public IProject createHeadless(String projectName, String board, String example, String toolchain, String sdk, String version, String core, Map<String, String> config)
			throws Exception {
		// options and configOverrides are filled here exactly as parseArgs would fill them, so
		// createProject takes the same path as on the command line.
		options.clear();
		configOverrides.clear();
		if (projectName != null) options.put("--name", projectName);
		if (board != null) options.put("--board", board);
		if (example != null) options.put("--example", example);
		if (toolchain != null) options.put("--toolchain", toolchain);
		if (sdk != null) {
			String s = sdk.trim();
			if (!s.isEmpty()) {
				String spec = s;
				if (version != null && !version.trim().isEmpty() && s.indexOf('@') < 0) spec = s + "@" + version.trim();
				options.put("--sdk", spec);
			}
		}
		if (core != null) {
			String c = core.trim();
			if (!c.isEmpty()) options.put("--core", c);
		}
		if (config != null) {
			for (Map.Entry<String, String> e : config.entrySet()) {
				// Each entry becomes a key=value override; since applyCommandLineOverrides splits
				// at the first equals sign, a key containing one is split there.
				configOverrides.add(e.getKey() + "=" + e.getValue());
			}
		}
		// A false result, caused by a blank name, board or example, becomes an exception; --build
		// is never set here, so the project is returned unbuilt.
		if (!createProject()) {
			throw new Exception("Project creation failed for '" + projectName + "'.");
		}
		// The project is looked up again by name, because createProject returns only a boolean.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}

	/** Programmatic boards/examples/toolchains listing (mirrors {@code --list}). */
	public void listHeadless() throws Exception {
		listAvailable();
	}

	/** TreeMap whose values are sets, sorted by key. */
	private static final class TreeMapOfSets extends TreeMap<String, Set<String>> {
		private static final long serialVersionUID = 1L;
	}
}
