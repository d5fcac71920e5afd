/*
 * Applies a project-template build description to the managed build settings of one CDT project
 * configuration. setBuildToolConfig selects the configuration and caches it and its options in
 * static fields. It then runs four workers in parallel, which hand each flag string to
 * getToolByCommand and doToolByCommand. doToolByCommand turns recognised flags into typed option
 * values through the SetXxxOptionByID helpers and returns whatever it could not place, which the
 * workers store as extra flags. Runtime-library flags met along the way are gathered in a shared
 * list that is applied only after all workers finish, just before the build info is saved.
 */
package org.talvevan.ide.wizard.internal.riscv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.resources.IProject;
import org.talvevan.ide.pack.source.repository.BuildToolConfig;
import org.talvevan.ide.processes.ConditionalAppendToMBSStringListOptionValues;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.common.RuntimeLibrary;
import org.talvevan.ide.util.SetCIStringByID;
import org.talvevan.ide.util.StudioUtils;
import org.talvevan.ide.util.riscv.SetBooleanOptionByID;
import org.talvevan.ide.util.riscv.SetStringListOptionByID;
import org.talvevan.ide.util.riscv.SetStringOptionByID;

/**
 * All members are static, so each call to setBuildToolConfig overwrites the project state that
 * every other method here reads; the helpers below assume that call has already set ProjectName,
 * ConfigurationActive, config and options.
 */
public class ProcessBuildToolConfig {

	// Project Information
	static String ProjectName;
	/**
	 * Configuration name given by the caller; it is used as a regular expression when
	 * configurations are matched by name.
	 */
	static String ConfigurationActive;
	/**
	 * Toolchain name of the project; doToolByCommand skips -mtune handling when it equals "RISC-V
	 * Clang/Newlib".
	 */
	static String toolchain;
	static IProject projectHandle;
	/**
	 * The configuration whose name matched ConfigurationActive; getToolByCommand passes it to
	 * doToolByCommand.
	 */
	static IConfiguration config;
	/**
	 * Toolchain options followed by every tool's options for the selected configuration; getOption
	 * searches only this array, so it stays null until setBuildToolConfig has found a matching
	 * configuration.
	 */
	static IOption[] options;

	/**
	 * Runtime-library commands removed from flag strings by handleRuntimeLibrary and applied once
	 * by setBuildToolConfig after all workers finish; the worker threads append to it while they
	 * run.
	 */
	private static ArrayList<String> arrRuntimeLibrary = new ArrayList<String>();

	/*****************************************************************************************************
	 * setBuildToolConfig
	 * @param project
	 * @param ConfActive
	 * @param buildtoolconfig
	 * @throws Exception
	 *****************************************************************************************************/
	public static void setBuildToolConfig(IProject project, String ConfActive, BuildToolConfig buildtoolconfig) throws Exception {
		// These statics must be set before any worker starts, because getOption, doToolByCommand
		// and the handle*Flags methods build their option setters from ProjectName and
		// ConfigurationActive.
		projectHandle = project;
		ProjectName = projectHandle.getProject().getName();
		ConfigurationActive = ConfActive;

		// Read once here so the -mtune branch in doToolByCommand can compare against it without
		// asking the project again.
		toolchain = StudioUtils.getToolchain(project);

		// The three setters are shared by all four workers below; each one targets the same
		// project and configuration name.
		final SetStringOptionByID setStringOptionByID = new SetStringOptionByID(ProjectName, ConfActive);
		final SetCIStringByID setCIStringByID = new SetCIStringByID(ProjectName, ConfActive);
		final SetStringListOptionByID setStringListOptionByID = new SetStringListOptionByID(ProjectName, ConfActive);

		// Pick the active configuration and collect the options of its toolchain and tools
		IManagedProject mProj = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject();
		// String.matches must match the whole name, treating ConfActive as a pattern; if several
		// configurations match, the last one wins and its options replace any gathered earlier.
		for (IConfiguration c : mProj.getConfigurations()) {
			if (c.getName().toString().matches(ConfigurationActive)) {
				config = c;
				options = config.getToolChain().getOptions();
				for (ITool iTool : config.getTools()) {
					// Adding each tool's options after the toolchain options lets getOption find
					// tool-level options such as the linker group-libs flag as well as
					// toolchain-level target options.
					options = (IOption[]) ArrayUtils.addAll(options, iTool.getOptions());
				}
			}
		}
		// Cleared before any worker runs, so the list passed to setRuntimeLibrary holds only the
		// runtime libraries found during this call.
		arrRuntimeLibrary.clear();

		// The four workers below touch different option groups and run at the same time; the latch
		// lets the caller wait for all of them before saving.
		ExecutorService taskExecutor = Executors.newCachedThreadPool();
		// The count of 4 must equal the number of runnables submitted; each one counts down in its
		// finally block, so await returns even when a worker throws.
		final CountDownLatch latch = new CountDownLatch(4);

		Runnable run1 = new Runnable() {
			public void run() {
				// Linker worker: sets the linker script list, then sends the common flags through
				// getToolByCommand with a null tool name, which sets toolchain-level options
				// including -march, -mabi and -mtune, and stores the leftover as extra common
				// flags; finally it handles group-libs and the linker flags.
				try {
					// 5 Linker Options - Linker Script Files
					if (buildtoolconfig.getLinkscript() != null) {
						String[] linkscripts = new String[buildtoolconfig.getLinkscript().size()];
						buildtoolconfig.getLinkscript().toArray(linkscripts);
						// An empty script list is skipped, so existing linker scripts are left as
						// they are.
						if (linkscripts.length > 0)
							setStringListOptionByID.SetLinkerScriptfile(linkscripts);
					}

					// 5 Linker Option - Common Flags
					if (buildtoolconfig.getCommon_flags() != null)
						setStringOptionByID.setExtraCommonFlags(getToolByCommand(String.join(" ", buildtoolconfig.getCommon_flags()).replaceAll(System.getProperty("line.separator"), " "), null));

					// 5 Linker Option - Linker Flags
					String toolName = "GNU RISC-V Cross C Linker";
					// The C linker is the default; if any nature id contains "ccnature", the C++
					// linker is chosen, and both the group-libs option id and the tool used for
					// the linker flags follow that choice.
					String[] natureIds = projectHandle.getDescription().getNatureIds();

					for (String id : natureIds) {
						if (id.contains("ccnature")) {
							toolName = "GNU RISC-V Cross C++ Linker";
						}
					}

					// 5.2 Linker Option - Grouping linker libraries by --start-group/--end-group
					if (StringUtils.isNotBlank(buildtoolconfig.getGrouplibrary()) && buildtoolconfig.getGrouplibrary().equals("true")) {
						// Only the exact string "true" turns on library grouping; any other
						// non-blank value leaves the option untouched.
						final SetBooleanOptionByID setBooleanOptionByID = new SetBooleanOptionByID(ProjectName, ConfActive);
						String optionId = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.grouplibs";
						if (toolName.equals("GNU RISC-V Cross C++ Linker"))
							optionId = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.grouplibs";
						setBooleanOptionByID.setOptionTarget(getOption(optionId), "true");
					}

					// 5.1 Linker Option - Linker Flags
					if (buildtoolconfig.getLdflags() != null)
						setStringOptionByID.setExtraLinkFlags(getToolByCommand(String.join(" ", buildtoolconfig.getLdflags()).replaceAll(System.getProperty("line.separator"), " "), toolName));

				} catch (Exception e) {
					// Errors are logged and swallowed so that the finally block still counts the
					// latch down and the other workers' settings are saved.
					Logging.logError("Exception occurred", e, "");
					Logging.sys(e);
				} finally {
					// Without this countdown a failing worker would leave latch.await blocked
					// forever.
					latch.countDown();
				}
			}
		};

		// Submitted before the next worker is built, so the workers may already be running while
		// the later ones are being created.
		taskExecutor.execute(run1);

		Runnable run2 = new Runnable() {
			public void run() {
				// Compiler worker: each flag list is joined by spaces with line breaks turned into
				// spaces, mapped against the named compiler or assembler tool, and the unplaced
				// remainder is stored as that tool's extra flags.
				try {
					// 3 Compiler/Assembler Options - Compiler Flags
					if (buildtoolconfig.getCflags() != null)
						setStringOptionByID.setExtraCFlags(getToolByCommand(String.join(" ", buildtoolconfig.getCflags()).replaceAll(System.getProperty("line.separator"), " "), "GNU RISC-V Cross C Compiler"));

					// 3 Compiler/Assembler Options - Assembler Flags
					if (buildtoolconfig.getAsmflags() != null)
						setStringOptionByID.setExtraASMFlags(getToolByCommand(String.join(" ", buildtoolconfig.getAsmflags()).replaceAll(System.getProperty("line.separator"), " "), "GNU RISC-V Cross Assembler"));

					// 3 Compiler/Assembler Options - C++ Flags
					if (buildtoolconfig.getCxxflags() != null)
						setStringOptionByID.setExtraCppFlags(getToolByCommand(String.join(" ", buildtoolconfig.getCxxflags()).replaceAll(System.getProperty("line.separator"), " "), "GNU RISC-V Cross C++ Compiler"));
				} catch (Exception e) {
					Logging.sys(e);
				} finally {
					latch.countDown();
				}
			}
		};

		taskExecutor.execute(run2);

		Runnable run3 = new Runnable() {
			public void run() {
				// Definition worker: common defines go to the C, assembler and C++ define options,
				// then the C-only and assembler-only defines are set on their own options.
				try {
					// 1. Add Definitions
					synchronized (ProcessBuildToolConfig.class) {
					if (buildtoolconfig.getCommon_defines() != null) {
						String[] commondefines = new String[buildtoolconfig.getCommon_defines().size()];
						buildtoolconfig.getCommon_defines().toArray(commondefines);
						if (commondefines.length > 0) {
							// All three languages get the same common define array, so a macro
							// listed once in the common defines reaches C, C++ and assembly
							// sources.
							setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.defs", commondefines);
							setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.defs", commondefines);
							setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.defs", commondefines);
						}
					}

					if (buildtoolconfig.getCdefines() != null) {
						String[] cdefines = new String[buildtoolconfig.getCdefines().size()];
						buildtoolconfig.getCdefines().toArray(cdefines);
						if (cdefines.length > 0)
							setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.defs", cdefines);
					}

					if (buildtoolconfig.getAsmdefines() != null) {
						String[] asmdefines = new String[buildtoolconfig.getAsmdefines().size()];
						buildtoolconfig.getAsmdefines().toArray(asmdefines);
						if (asmdefines.length > 0)
							setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.defs", asmdefines);
					}
					}
				} catch (Exception e) {
					Logging.sys(e);
				} finally {
					latch.countDown();
				}
			}
		};

		taskExecutor.execute(run3);

		Runnable run4 = new Runnable() {
			public void run() {
				try {
					// Last worker: C++-only defines, then the pre-build and post-build command and
					// announcement text, each set only when present.
					synchronized (ProcessBuildToolConfig.class) {
					if (buildtoolconfig.getCxxdefines() != null) {
						String[] cxxdefines = new String[buildtoolconfig.getCxxdefines().size()];
						buildtoolconfig.getCxxdefines().toArray(cxxdefines);
						if (cxxdefines.length > 0)
							setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.defs", cxxdefines);
					}
					}

					// 6 Build steps - Pre-build steps
					if (buildtoolconfig.getPrebuild_steps() != null) {
						// Command and description are handled separately, so a step may set one
						// without clearing the other.
						String prestepscommand = buildtoolconfig.getPrebuild_steps().getCommand();
						String prestepsdescription = buildtoolconfig.getPrebuild_steps().getDescription();

						if (prestepscommand != null)
							setCIStringByID.setPrebuildStep(prestepscommand);

						if (prestepsdescription != null)
							setCIStringByID.setPreannouncebuildStep(prestepsdescription);
					}

					// 6 Build steps - Post-build steps
					if (buildtoolconfig.getPostbuild_steps() != null) {
						String poststepscommand = buildtoolconfig.getPostbuild_steps().getCommand();
						String poststepsdescription = buildtoolconfig.getPostbuild_steps().getDescription();

						if (poststepscommand != null)
							setCIStringByID.setPostbuildStep(poststepscommand);

						if (poststepsdescription != null)
							setCIStringByID.setPostannouncebuildStep(poststepsdescription);
					}
				} catch (Exception e) {
					Logging.sys(e);
				} finally {
					latch.countDown();
				}
			}
		};

		taskExecutor.execute(run4);

		try {
			// Blocks until all four workers have counted down; if the wait is interrupted, the
			// error is logged and the code carries on to apply runtime libraries and save.
			latch.await();
		} catch (InterruptedException E) {
			Logging.logError("Exception occurred", E, "");
		}
		// shutdown lets no more tasks in; the submitted ones have already finished because the
		// latch reached zero.
		taskExecutor.shutdown();

		// Applied only after the latch, because every worker may add to arrRuntimeLibrary through
		// handleRuntimeLibrary.
		setRuntimeLibrary(ProjectName, ConfActive, arrRuntimeLibrary);
		// Saves the build info with all option changes made by the workers and the runtime-library
		// step.
		ManagedBuildManager.saveBuildInfo(projectHandle, true);
	}

	/*****************************************************************************************************
	 * Compute the options applicable to the given flags and set their targets
	 * @param config
	 * @param defines
	 * @param toolName
	 * @return the flags that could not be mapped to an option
	 * @throws Exception
	 *****************************************************************************************************/
	public static String doToolByCommand(IConfiguration config, String defines, String toolName) throws Exception {
		// Turns a space-separated flag string into option settings for one tool (or the toolchain
		// when toolName is null) and returns the flags it could not place. Steps run in order:
		// library-group rewriting, runtime-library removal, target flags, boolean and enumerated
		// option commands, then -D, -U, -I, -isystem, -include, -Xassembler and linker flags.
		final SetStringOptionByID setStringOptionByID = new SetStringOptionByID(ProjectName, ConfigurationActive);
		final SetStringListOptionByID setStringListOptionByID = new SetStringListOptionByID(ProjectName, ConfigurationActive);
		final SetBooleanOptionByID setBooleanOptionByID = new SetBooleanOptionByID(ProjectName, ConfigurationActive);

		// Rewriting to the two-token form lets the pairing step below keep "-Xlinker
		// --gc-sections" together, so it ends up in the linker flags list.
		defines = defines.replace("-Wl,--gc-sections", "-Xlinker --gc-sections");

		// Matches a start-group/end-group pair with an optional run of library tokens in between;
		// group 2 holds those tokens including their trailing separator, for example "-lc -lgcc "
		// in "-Wl,--start-group -lc -lgcc -Wl,--end-group".
		Pattern pattern = Pattern.compile("-Wl,--start-group(\\s|,)((-?l|-?L).*?(\\s|,))?(--end-group|-Wl,--end-group)");
		Matcher matcher = pattern.matcher(defines);
		StringBuilder sb = new StringBuilder();
		Boolean grouplibs = false;
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Replacements are collected first and applied later, keyed by the whole matched text, so
		// identical groups map to one entry.
		while (matcher.find()) {
			grouplibs = true;
			String group = matcher.group();
			String group2 = matcher.group(2);
			if (group2 != null) {
				// Splitting on commas or whitespace drops the trailing separator, so "-lc -lgcc "
				// gives ["-lc", "-lgcc"].
				String[] split = group2.split("[,\\s]+");
				for (int i = 0; i < split.length; i++) {
					// A bare library name gains "-l", so a token "lm" becomes "-llm" when it had
					// no leading dash.
					if (!split[i].startsWith("-")) {
						split[i] = "-l" + split[i];
					}
				}
				hashMap.put(group, String.join(" ", split));
			} else {
				// A group with no library tokens is removed from the flags entirely.
				hashMap.put(group, "");
			}
		}
		// Any group found turns on group-libs for both C and C++ linkers when those options exist,
		// then each group's text is replaced by its plain library tokens, so "-Wl,--start-group
		// -lc -lgcc -Wl,--end-group" becomes "-lc -lgcc".
		if (grouplibs) {
			String optionId = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.grouplibs";
			if (getOption(optionId) != null)
				setBooleanOptionByID.setOptionTarget(getOption(optionId), "true");

			optionId = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.grouplibs";
			if (getOption(optionId) != null)
				setBooleanOptionByID.setOptionTarget(getOption(optionId), "true");

			for (Map.Entry<String, String> entry : hashMap.entrySet())
				defines = defines.replace(entry.getKey(), entry.getValue());
		}

		// Runtime-library commands are taken out of the string here and recorded in
		// arrRuntimeLibrary; they are applied later by setBuildToolConfig, not by this method.
		if (!(defines.isEmpty()))
			defines = handleRuntimeLibrary(config, defines);

		// Target flags are handled only for the toolchain-level call; each -mtune, -march or -mabi
		// token is replaced by what its handler returns, which is empty when the handler consumed
		// it, and tokens are rejoined with single spaces.
		if (toolName == null) {
			String[] flags_arr = defines.split(" ");
			String newdefines = "";
			for (String command : flags_arr) {
				// handle -mtune
				if (!command.isEmpty() && command.contains("-mtune=")) {
					// For the Clang toolchain, -mtune tokens are left in the string and can end up
					// as leftover flags.
					if (!"RISC-V Clang/Newlib".equals(toolchain)) {
						command = handleStarMtuneFlags(config, command);
					}
				}
				// handle -march=
				if (!command.isEmpty() && command.startsWith("-march="))
					command = handleStarArchFlags(config, command);

				// handle -mabi=
				if (!command.isEmpty() && command.startsWith("-mabi="))
					command = handleStarAbiFlags(config, command);

				if (command.trim() != null)
					newdefines = newdefines.trim() + " " + command.trim();
			}
			defines = newdefines;
		}

		Map<String, IOption> map = new HashMap<>();
		IOption[] options = null;
		// A named tool supplies its own options; if no tool in the toolchain has that name,
		// options stays null and the string is returned after only the grouping and
		// runtime-library steps.
		if (toolName != null) {
			for (ITool iTool : config.getToolChain().getTools()) {
				if (iTool.getName().equals(toolName)) {
					options = iTool.getOptions();
					break;
				}
			}
		} else {
			options = config.getToolChain().getOptions();
		}

		if (options == null)
			return defines;

		// Builds a command-to-option map: a boolean option contributes its one command, an
		// enumerated option one command per applicable value; a command seen twice keeps the last
		// option.
		for (IOption option : options) {
			if (option != null) {
				if (option.getValueType() == IOption.BOOLEAN) {
					String command = option.getCommand();
					if (StringUtils.isNotBlank(command))
						map.put(command, option);
				} else if (option.getValueType() == IOption.ENUMERATED) {
					for (String optionName : option.getApplicableValues()) {
						String id = option.getId(optionName);
						String command = option.getCommand(id);
						if (StringUtils.isNotBlank(command))
							map.put(command, option);
					}
				}
			}
		}

		// Longest commands first, so that a command is not matched as part of a longer one
		Map<String, IOption> treeMap = new TreeMap<>(new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				if (s1.length() > s2.length())
					return -1;
				if (s1.length() < s2.length())
					return 1;
				// Equal lengths fall back to string order, so distinct commands never compare as
				// equal and none are lost when the map is copied in.
				return s1.compareTo(s2);
			}
		});

		// Ordered longest first, for example "-fno-common" (11 characters) is tried before "-O2"
		// (3 characters).
		treeMap.putAll(map);

		for (Map.Entry<String, IOption> entry : treeMap.entrySet()) {
			String cmd = entry.getKey();
			// Padding both sides with spaces makes this a whole-token match: for "-O2 -g" and
			// command "-O2", " -O2 -g " contains " -O2 ", but "-O2x" would not match.
			if ((" " + defines + " ").contains(" " + cmd + " ")) {
				IOption option = entry.getValue();
				if (option.getValueType() == IOption.BOOLEAN) {
					// The command is removed only when the setter reports success, so flags the
					// option rejects stay in the returned string; "-O2 -g" becomes "-g".
					if (setBooleanOptionByID.setOptionTarget(option, "true")) {
						defines = (" " + defines + " ").replace(" " + cmd + " ", " ").trim();
					}
				} else if (option.getValueType() == IOption.ENUMERATED) {
					// The enumerated value whose command equals cmd is found by scanning the
					// applicable values again, and its id is what is stored in the option.
					for (String optionName : option.getApplicableValues()) {
						String id = option.getId(optionName);
						if (cmd.equals(option.getCommand(id))) {
							if (setStringOptionByID.setOptionTarget(option, id)) {
								defines = (" " + defines + " ").replace(" " + cmd + " ", " ").trim();
							}
						}
					}
				}
			}
		}

		// Splitting on single spaces can yield empty tokens; the blank check below skips them.
		String[] flags_arr = defines.split(" ");

		List<String> flagsList = new ArrayList<>();
		List<String> list1 = new ArrayList<>();
		// Flags in list1 take the following token as their argument; list2 flags carry their
		// argument attached, so they never take the next token.
		list1.add("-T");
		list1.add("-Xlinker");
		list1.add("-isystem");
		list1.add("-Xassembler");

		List<String> list2 = new ArrayList<>();
		list2.add("-D");
		list2.add("-U");
		list2.add("-I");
		list1.add("-include");
		list2.add("-l");
		list2.add("-L");

		// Pairs a list1 flag with the next token unless that token is itself a known command or
		// another list1/list2 flag: "-T link.ld -Xlinker --gc-sections -lc" becomes ["-T link.ld",
		// "-Xlinker --gc-sections", "-lc"].
		for (int i = 0; i < flags_arr.length; i++) {
			if (!StringUtils.isBlank(flags_arr[i])) {
				if (i < flags_arr.length - 1 && list1.contains(flags_arr[i]) && StringUtils.isNotBlank(flags_arr[i + 1]) && !map.containsKey(flags_arr[i + 1]) && !list1.contains(flags_arr[i + 1]) && !list2.contains(flags_arr[i + 1])) {
					flagsList.add(flags_arr[i] + " " + flags_arr[i + 1]);
					i++;
				} else {
					flagsList.add(flags_arr[i]);
				}
			}
		}

		// Indexes into toolArr decide the target: 0 to 2 select the matching assembler, C or C++
		// entry of each opIdArr below, while 3 and 4 (the linkers) leave optionId null for -D, -U,
		// -I, -isystem and -include.
		String[] toolArr = { "GNU RISC-V Cross Assembler", "GNU RISC-V Cross C Compiler", "GNU RISC-V Cross C++ Compiler", "GNU RISC-V Cross C Linker", "GNU RISC-V Cross C++ Linker" };
		String[] opIdArr = { "ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.defs", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.defs", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.defs" };

		// Each "-D" entry loses its two-character prefix, so "-DFOO=1" is stored as "FOO=1".
		List<String> D_List = flagsList.stream().filter(m -> m.startsWith("-D")).collect(Collectors.toList());
		synchronized (ProcessBuildToolConfig.class) {
		if (CollectionUtils.isNotEmpty(D_List)) {
			String[] D_arr = D_List.toArray(new String[D_List.size()]);
			for (int i = 0; i < D_arr.length; i++)
				D_arr[i] = D_arr[i].substring(2);

			String optionId = null;
			// With no tool name the values go to all three language options and are removed from
			// the result unconditionally; with a tool name they are removed only if that tool's
			// option accepted them.
			if (StringUtils.isBlank(toolName)) {

				setStringListOptionByID.setOptionTarget(opIdArr[0], D_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[1], D_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[2], D_arr);
				flagsList.removeAll(D_List);
			} else if (toolName.equals(toolArr[0])) {
				optionId = opIdArr[0];
			} else if (toolName.equals(toolArr[1])) {
				optionId = opIdArr[1];
			} else if (toolName.equals(toolArr[2])) {
				optionId = opIdArr[2];
			}
			if (optionId != null) {
				if (setStringListOptionByID.setOptionTarget(optionId, D_arr))
					flagsList.removeAll(D_List);
			}
		}
		}

		// Same scheme as the -D block for undefines, with "-UFOO" stored as "FOO"; for a linker
		// tool name they stay in the returned flags.
		opIdArr = new String[] { "ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.undefs", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.undef", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.undef" };
		List<String> U_List = flagsList.stream().filter(m -> m.startsWith("-U")).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(U_List)) {
			String[] U_arr = U_List.toArray(new String[U_List.size()]);
			for (int i = 0; i < U_arr.length; i++)
				U_arr[i] = U_arr[i].substring(2);
			String optionId = null;
			if (StringUtils.isBlank(toolName)) {
				setStringListOptionByID.setOptionTarget(opIdArr[0], U_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[1], U_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[2], U_arr);
				flagsList.removeAll(U_List);
			} else if (toolName.equals(toolArr[0])) {
				optionId = opIdArr[0];
			} else if (toolName.equals(toolArr[1])) {
				optionId = opIdArr[1];
			} else if (toolName.equals(toolArr[2])) {
				optionId = opIdArr[2];
			}
			if (optionId != null) {
				if (setStringListOptionByID.setOptionTarget(optionId, U_arr))
					flagsList.removeAll(U_List);
			}
		}

		opIdArr = new String[] { "ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.include.paths", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.include.paths", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.include.paths" };
		// Runs after the -D and -U blocks have removed their entries; "-Iinc" is stored as "inc",
		// and for a linker tool name these stay in the returned flags.
		List<String> I_List = flagsList.stream().filter(m -> m.startsWith("-I")).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(I_List)) {
			String[] I_arr = I_List.toArray(new String[I_List.size()]);
			for (int i = 0; i < I_arr.length; i++)
				I_arr[i] = I_arr[i].substring(2);
			String optionId = null;
			if (StringUtils.isBlank(toolName)) {
				setStringListOptionByID.setOptionTarget(opIdArr[0], I_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[1], I_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[2], I_arr);
				flagsList.removeAll(I_List);
			} else if (toolName.equals(toolArr[0])) {
				optionId = opIdArr[0];
			} else if (toolName.equals(toolArr[1])) {
				optionId = opIdArr[1];
			} else if (toolName.equals(toolArr[2])) {
				optionId = opIdArr[2];
			}
			if (optionId != null) {
				if (setStringListOptionByID.setOptionTarget(optionId, I_arr))
					flagsList.removeAll(I_List);
			}
		}

		opIdArr = new String[] { "ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.include.systempaths", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.include.systempaths", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.include.systempaths" };
		List<String> isystem_List = flagsList.stream().filter(m -> m.startsWith("-isystem")).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(isystem_List)) {
			String[] isystem_arr = isystem_List.toArray(new String[isystem_List.size()]);
			// A paired entry "-isystem path" drops 9 characters (flag plus space); an attached
			// form "-isystempath" drops 8.
			for (int i = 0; i < isystem_arr.length; i++) {
				if (isystem_arr[i].startsWith("-isystem "))
					isystem_arr[i] = isystem_arr[i].substring(9);
				else
					isystem_arr[i] = isystem_arr[i].substring(8);
			}
			String optionId = null;
			if (StringUtils.isBlank(toolName)) {
				setStringListOptionByID.setOptionTarget(opIdArr[0], isystem_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[1], isystem_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[2], isystem_arr);
				flagsList.removeAll(isystem_List);
			} else if (toolName.equals(toolArr[0])) {
				optionId = opIdArr[0];
			} else if (toolName.equals(toolArr[1])) {
				optionId = opIdArr[1];
			} else if (toolName.equals(toolArr[2])) {
				optionId = opIdArr[2];
			}
			if (optionId != null) {
				if (setStringListOptionByID.setOptionTarget(optionId, isystem_arr))
					flagsList.removeAll(isystem_List);
			}
		}

		opIdArr = new String[] { "ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.include.files", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.compiler.include.files", "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.compiler.include.files" };
		List<String> include_List = flagsList.stream().filter(m -> m.startsWith("-include")).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(include_List)) {
			String[] include_arr = include_List.toArray(new String[include_List.size()]);
			// Drops the 8 characters of "-include" and trims, so a paired "-include file" and an
			// attached form both give the file name.
			for (int i = 0; i < include_arr.length; i++)
				include_arr[i] = include_arr[i].substring(8).trim();

			String optionId = null;
			if (StringUtils.isBlank(toolName)) {
				setStringListOptionByID.setOptionTarget(opIdArr[0], include_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[1], include_arr);
				setStringListOptionByID.setOptionTarget(opIdArr[2], include_arr);
				flagsList.removeAll(include_List);
			} else if (toolName.equals(toolArr[0])) {
				optionId = opIdArr[0];
			} else if (toolName.equals(toolArr[1])) {
				optionId = opIdArr[1];
			} else if (toolName.equals(toolArr[2])) {
				optionId = opIdArr[2];
			}
			if (optionId != null) {
				if (setStringListOptionByID.setOptionTarget(optionId, include_arr))
					flagsList.removeAll(include_List);
			}
		}
		// Assembler pass-through flags are gathered for the toolchain-level call or the assembler
		// tool; the 11 characters of "-Xassembler" are stripped and entries with nothing after
		// them are not stored.
		if (StringUtils.isBlank(toolName) || toolName.equals(toolArr[0])) {
			List<String> XassemblerList = new ArrayList<>();
			for (int i = 0; i < flagsList.size(); i++) {
				if (flagsList.get(i).startsWith("-Xassembler") && StringUtils.isNotBlank(flagsList.get(i).substring(11).trim()))
					XassemblerList.add(flagsList.get(i).substring(11).trim());
			}

			if (XassemblerList.size() > 0) {
				if (setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.assembler.flags", XassemblerList.toArray(new String[XassemblerList.size()]))) {
					// On success every entry starting with "-Xassembler" is removed, including a
					// lone "-Xassembler" that had no argument.
					XassemblerList = flagsList.stream().filter(m -> m.startsWith("-Xassembler")).collect(Collectors.toList());
					flagsList.removeAll(XassemblerList);
				}
			}
		}
		// Linker flags are handled for the toolchain-level call or either linker; the ids default
		// to the C++ linker and switch to the C linker ids only for "GNU RISC-V Cross C Linker".
		if (StringUtils.isBlank(toolName) || toolName.equals(toolArr[3]) || toolName.equals(toolArr[4])) {
			String T_id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.scriptfile";
			String l_id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.libs";
			String L_id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.paths";
			String Xlinker_id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.flags";
			if (StringUtils.isNotBlank(toolName) && toolName.equals(toolArr[3])) {
				T_id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.scriptfile";
				l_id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.libs";
				L_id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.paths";
				Xlinker_id = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.flags";
			}
			List<String> T_List = new ArrayList<>();
			for (int i = 0; i < flagsList.size(); i++) {
				// "-T link.ld" and "-Tlink.ld" both give "link.ld" after the two-character prefix
				// is stripped and the rest trimmed.
				if (flagsList.get(i).startsWith("-T") && StringUtils.isNotBlank(flagsList.get(i).substring(2).trim()))
					T_List.add(flagsList.get(i).substring(2).trim());
			}
			if (T_List.size() > 0) {
				Boolean status = true;
				// At toolchain level the scripts go to both linkers and status stays true, so the
				// -T entries are always removed; for a named linker removal depends on the
				// setter's result.
				if (StringUtils.isBlank(toolName)) {
					setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.scriptfile", T_List.toArray(new String[T_List.size()]));
					setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.scriptfile", T_List.toArray(new String[T_List.size()]));
				} else {
					status = setStringListOptionByID.setOptionTarget(T_id, T_List.toArray(new String[T_List.size()]));
				}
				if (status) {
					T_List = flagsList.stream().filter(m -> m.startsWith("-T")).collect(Collectors.toList());
					flagsList.removeAll(T_List);
				}
			}

			// Runs after the -T block; "-lc" is stored as "c", and the same all-or-one rule
			// decides which linker options get the list.
			List<String> l_List = flagsList.stream().filter(m -> m.startsWith("-l")).collect(Collectors.toList());
			if (CollectionUtils.isNotEmpty(l_List)) {
				String[] l_arr = l_List.toArray(new String[l_List.size()]);
				for (int i = 0; i < l_arr.length; i++)
					l_arr[i] = l_arr[i].substring(2);

				Boolean status = true;
				if (StringUtils.isBlank(toolName)) {
					setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.libs", l_arr);
					setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.libs", l_arr);
				} else {
					status = setStringListOptionByID.setOptionTarget(l_id, l_arr);
				}
				if (status)
					flagsList.removeAll(l_List);
			}

			// "-L/opt/lib" is stored as "/opt/lib"; removal follows the same status rule as -T and
			// -l.
			List<String> L_List = flagsList.stream().filter(m -> m.startsWith("-L")).collect(Collectors.toList());
			if (CollectionUtils.isNotEmpty(L_List)) {
				String[] L_arr = L_List.toArray(new String[L_List.size()]);
				for (int i = 0; i < L_arr.length; i++)
					L_arr[i] = L_arr[i].substring(2);

				Boolean status = true;
				if (StringUtils.isBlank(toolName)) {
					setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.paths", L_arr);
					setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.paths", L_arr);
				} else {
					status = setStringListOptionByID.setOptionTarget(L_id, L_arr);
				}
				if (status)
					flagsList.removeAll(L_List);
			}

			// The 8 characters of "-Xlinker" are stripped, so "-Xlinker --gc-sections" (paired
			// earlier) is stored as "--gc-sections".
			List<String> XlinkerList = new ArrayList<>();
			for (int i = 0; i < flagsList.size(); i++) {
				if (flagsList.get(i).startsWith("-Xlinker") && StringUtils.isNotBlank(flagsList.get(i).substring(8).trim()))
					XlinkerList.add(flagsList.get(i).substring(8).trim());
			}
			if (XlinkerList.size() > 0) {
				Boolean status = true;
				if (StringUtils.isBlank(toolName)) {
					setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.cpp.linker.flags", XlinkerList.toArray(new String[XlinkerList.size()]));
					setStringListOptionByID.setOptionTarget("ilg.gnumcueclipse.managedbuild.cross.riscv.option.c.linker.flags", XlinkerList.toArray(new String[XlinkerList.size()]));
				} else {
					status = setStringListOptionByID.setOptionTarget(Xlinker_id, XlinkerList.toArray(new String[XlinkerList.size()]));
				}
				if (status) {
					XlinkerList = flagsList.stream().filter(m -> m.startsWith("-Xlinker")).collect(Collectors.toList());
					flagsList.removeAll(XlinkerList);
				}
			}
		}

		// What remains is every flag no option accepted, joined by single spaces; the caller
		// stores it as extra flags.
		return StringUtils.join(flagsList, " ").trim();
	}

	/*****************************************************************************************************
	 * setDefs
	 * @param id
	 * @param defines
	 * @return
	 * @throws Exception
	 *****************************************************************************************************/
	public static boolean setDefs(String id, String[] defines) throws Exception {
		// An empty array returns false without touching the project.
		if (defines.length <= 0) {
			return false;
		}

		// The delegated call runs only when some configuration name matches ConfigurationActive as
		// a pattern, and its result is returned for the first such match.
		IManagedProject mProj = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject();
		for (IConfiguration c : mProj.getConfigurations()) {
			if (c.getName().toString().matches(ConfigurationActive)) {
				return ConditionalAppendToMBSStringListOptionValues.setOptionValue(projectHandle, ConfigurationActive, id, defines, "", "");
			}
		}
		return false;
	}

	/*****************************************************************************************************
	 * getToolByCommand
	 * @param defines
	 * @param toolName
	 * @return
	 * @throws Exception
	 *****************************************************************************************************/
	public static String getToolByCommand(String defines, String toolName) throws Exception {
		IManagedProject mProj = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject();
		mProj.getConfigurations();

		// Uses the configuration cached by setBuildToolConfig, so the caller must have selected
		// one first; the returned string is the unplaced remainder of defines.
		defines = doToolByCommand(config, defines, toolName);

		// Runs after every flag mapping, whether or not anything was placed.
		setBehaviorParallelDef(config, true);

		return defines;
	}

	/*****************************************************************************************************
	 * setOptionBoole
	 * @param config
	 * @param optionid
	 * @param value
	 * @return
	 * @throws Exception
	 *****************************************************************************************************/
	public static boolean setOptionBoole(IConfiguration config, String optionid, String value) throws Exception {
		// The target tool is searched first, then the toolchain; true is returned when either
		// holds an option with that superclass id, false when neither does.
		IOption option = config.getTargetTool().getOptionBySuperClassId(optionid);
		if (option != null) {
			config.setOption(config.getTargetTool(), option, Boolean.valueOf("true").booleanValue());
			return true;
		} else {
			option = config.getToolChain().getOptionBySuperClassId(optionid);
			if (option != null) {
				config.setOption(config.getToolChain(), option, Boolean.valueOf("true").booleanValue());
				return true;
			}
		}
		return false;
	}

	/*****************************************************************************************************
	 * handleStarMtuneFlags
	 * @param config
	 * @param defines
	 * @return
	 * @throws Exception
	 *****************************************************************************************************/
	public static String handleStarMtuneFlags(IConfiguration config, String defines) throws Exception {
		// Works on a single token; if no setting is applied, the unchanged token is returned so it
		// stays among the flags.
		String newdefines = defines;
		String baseValueStr = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.tune";
		// Used when the tune name is not one of the cases below, so an unknown value selects the
		// ".default" entry.
		String valueStr = baseValueStr + ".default";
		// Anchored at the start, so a token that only contains "-mtune=" further in does not match
		// and is returned unchanged.
		Pattern p = Pattern.compile("^-mtune=.*");
		Matcher m = p.matcher(defines);
		while (m.find()) {
			String oldChar = m.group(0).toString();

			String LChar = oldChar.replace("-mtune=", "");
			// Maps the tune name to an enumerated value id, for example "nuclei-900-series" gives
			// the base id followed by ".n900series".
			switch (LChar) {
			case "generic":
				valueStr = baseValueStr + "." + "generic";
				break;
			case "rocket":
				valueStr = baseValueStr + ".rocket";
				break;
			case "size":
				valueStr = baseValueStr + ".size";
				break;
			case "nuclei-100-series":
				valueStr = baseValueStr + ".n100series";
				break;
			case "nuclei-200-series":
				valueStr = baseValueStr + ".n200series";
				break;
			case "nuclei-300-series":
				valueStr = baseValueStr + ".n300series";
				break;
			case "nuclei-600-series":
				valueStr = baseValueStr + ".n600series";
				break;
			case "nuclei-900-series":
				valueStr = baseValueStr + ".n900series";
				break;
			case "nuclei-1000-series":
				valueStr = baseValueStr + ".n1000series";
				break;
			case "nuclei-1000-3w-series":
				valueStr = baseValueStr + ".n1000-3wseries";
				break;
			case "nuclei-1000-4w-series":
				valueStr = baseValueStr + ".n1000-4wseries";
				break;
			default:
				break;
			}
			// Removes the matched text and collapses doubled spaces; for a single token this
			// leaves an empty string.
			newdefines = newdefines.replace(oldChar, "").replaceAll("  ", " ");
			SetStringOptionByID setStringOptionByID = new SetStringOptionByID(ProjectName, ConfigurationActive);
			// The token is dropped only when the tune option accepted the value; otherwise the
			// loop continues and finally returns the original token.
			if (setStringOptionByID.setOptionTargetTuneActive(valueStr))
				return newdefines;
		}
		return defines;
	}

	/*****************************************************************************************************
	 * handleStarArchFlags
	 * @param config
	 * @param defines
	 * @return
	 * @throws Exception
	 *****************************************************************************************************/
	public static String handleStarArchFlags(IConfiguration config, String defines) throws Exception {
		// riscv architecture base
		if (defines != null && defines.replace("-march=", "").trim().startsWith("rv")) {
			// Reached only when the value after "-march=" starts with "rv"; any other -march token
			// is returned unchanged.
			final SetStringOptionByID setStringOptionByID = new SetStringOptionByID(ProjectName, ConfigurationActive);
			final SetBooleanOptionByID setBooleanOptionByID = new SetBooleanOptionByID(ProjectName, ConfigurationActive);
			defines = defines.replace("-march=", "");

			// Underscore-separated extensions are split off: "rv32imafdc_zicsr" gives the base
			// "rv32imafdc" and "zicsr".
			String[] definesArr = defines.split("_");
			if (definesArr != null && definesArr.length > 0 && definesArr[0] != null) {
				String content = definesArr[0];

				// riscv architecture option
				IOption option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.base");
				// Order matters: rv64g and rv32g come before the i bases, and rv32e before rv32i.
				// For "rv32imafdc" only rv32i matches, leaving "mafdc".
				if (content.contains("rv64g")) {
					content = content.replace("rv64g", "");
					setStringOptionByID.setOptionTarget(option, "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.arch.rv64g");
				} else if (content.contains("rv32g")) {
					content = content.replace("rv32g", "");
					setStringOptionByID.setOptionTarget(option, "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.arch.rv32g");
				} else if (content.contains("rv32e")) {
					content = content.replace("rv32e", "");
					setStringOptionByID.setOptionTarget(option, "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.arch.rv32e");
				} else if (content.contains("rv64i")) {
					content = content.replace("rv64i", "");
					setStringOptionByID.setOptionTarget(option, "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.arch.rv64i");
				} else if (content.contains("rv32i")) {
					content = content.replace("rv32i", "");
					setStringOptionByID.setOptionTarget(option, "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.arch.rv32i");
				}

				// FP Extensions
				option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.fp");
				// fdq is tested before fd and fd before f, so the widest floating-point set wins;
				// "mafdc" becomes "mac" with double precision.
				if (content.contains("fdq")) {
					content = content.replace("fdq", "");
					setStringOptionByID.setOptionTarget(option, "ilg.gnumcueclipse.managedbuild.cross.riscv.option.isa.fp.quad");
				} else if (content.contains("fd")) {
					content = content.replace("fd", "");
					setStringOptionByID.setOptionTarget(option, "ilg.gnumcueclipse.managedbuild.cross.riscv.option.isa.fp.double");
				} else if (content.contains("f")) {
					content = content.replace("f", "");
					setStringOptionByID.setOptionTarget(option, "ilg.gnumcueclipse.managedbuild.cross.riscv.option.isa.fp.single");
				}

				// m extension multiplication
				option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.multiply");
				// Each single-letter test removes every occurrence of its letter, so "mac" becomes
				// "ac", then "c", then "" as multiply, atomic and compressed are set.
				if (content.contains("m")) {
					content = content.replace("m", "");
					setBooleanOptionByID.setOptionTarget(option, "true");
				}

				// a extension atomic
				option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.atomic");
				if (content.contains("a")) {
					content = content.replace("a", "");
					setBooleanOptionByID.setOptionTarget(option, "true");
				}

				// c extension compressed
				option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.compressed");
				if (content.contains("c")) {
					content = content.replace("c", "");
					setBooleanOptionByID.setOptionTarget(option, "true");
				}

				// Other extension flags
				option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.isa.extensions");
				// Whatever letters remain plus the underscore suffix become the other-extensions
				// value; for "rv32imafdc_zicsr" that is "" + "_zicsr".
				String other = content + defines.replaceFirst(definesArr[0], "");
				setStringOptionByID.setOptionTarget(option, other);
			}
			// A recognised architecture is always consumed, so no -march token remains in the
			// flags.
			return "";
		}
		return defines;
	}

	/*****************************************************************************************************
	 * handleStarAbiFlags
	 * @param config
	 * @param defines
	 * @return
	 * @throws Exception
	 *****************************************************************************************************/
	public static String handleStarAbiFlags(IConfiguration config, String defines) throws Exception {
		// riscv abi
		final SetStringOptionByID setStringOptionByID = new SetStringOptionByID(ProjectName, ConfigurationActive);
		new SetBooleanOptionByID(ProjectName, ConfigurationActive);

		// Works on one "-mabi=" token, for example "ilp32f" or "lp64d".
		String content = defines.replace("-mabi=", "");

		IOption option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.abi.integer");
		// ilp32e is tested before ilp32 because the shorter name is contained in it; "ilp32f" sets
		// ilp32 and leaves "f".
		if (content.contains("ilp32e")) {
			content = content.replace("ilp32e", "");
			setStringOptionByID.setOptionTarget(option, "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.integer.ilp32e");
		} else if (content.contains("ilp32")) {
			content = content.replace("ilp32", "");
			setStringOptionByID.setOptionTarget(option, "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.integer.ilp32");
		} else if (content.contains("lp64")) {
			content = content.replace("lp64", "");
			setStringOptionByID.setOptionTarget(option, "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.integer.lp64");
		}

		// ABI FP
		option = getOption("ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.abi.fp");
		// The leftover selects single for "f" or double for "d"; "lp64d" gives lp64 with double.
		if (content.contains("f")) {
			content = content.replace("f", "");
			setStringOptionByID.setOptionTarget(option, "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.fp.single");
		} else if (content.contains("d")) {
			content = content.replace("d", "");
			setStringOptionByID.setOptionTarget(option, "ilg.gnumcueclipse.managedbuild.cross.riscv.option.abi.fp.double");
		}

		// Always returns empty, so every -mabi token is removed from the flags even if nothing in
		// it was recognised.
		return "";
	}

	/*****************************************************************************************************
	 * handleRuntimeLibrary
	 * @param config
	 * @param defines
	 * @return
	 * @throws Exception 
	 *****************************************************************************************************/
	public static String handleRuntimeLibrary(IConfiguration config, String defines) throws Exception {
		// RuntimeLibrary decides which runtime-library commands apply to this flag string; only
		// those actually present in it are removed and recorded.
		ArrayList<String> arrRL = RuntimeLibrary.handleRuntimeLibrary(defines);// Get runtime libraries list
		for (String command : arrRL) {
			// The removal is a plain substring replace, so every occurrence is taken out; a
			// command found in several flag strings is added to the list once per string.
			if (defines.contains(command)) {
				defines = defines.replace(command, "");
				synchronized (arrRuntimeLibrary) { arrRuntimeLibrary.add(command); }
			}
		}
		return defines;
	}

	/*****************************************************************************************************
	 * setRuntimeLibrary
	 * @param projName
	 * @param confActive
	 * @param arrRuntimeLibrary
	 * @throws Exception 
	 *****************************************************************************************************/
	public static void setRuntimeLibrary(String projName, String confActive, ArrayList<String> arrRuntimeLibrary) throws Exception {
		// Called once by setBuildToolConfig after all workers finish, with the list they built.
		RuntimeLibrary.setRuntimeLibrary(projName, confActive, arrRuntimeLibrary);
	}

	/*****************************************************************************************************
	 * setBehaviorParallelDef
	 * @param config
	 * @param def
	 *****************************************************************************************************/
	public static void setBehaviorParallelDef(final IConfiguration config, boolean def) {
		// Only the internal Configuration class exposes setParallelDef; any other IConfiguration
		// is left unchanged.
		if (config instanceof Configuration) {
			((Configuration) config).setParallelDef(def);
		}
	}

	/*****************************************************************************************************
	 * getOption
	 * @param id
	 * @return
	 *****************************************************************************************************/
	public static IOption getOption(String id) {
		// Searches only the cached options array, matching either the full id or the base id, and
		// returns the first hit or null when none match.
		List<IOption> collect = Arrays.asList(options).stream().filter(m -> m.getId().equals(id) || m.getBaseId().equals(id)).collect(Collectors.toList());
		return collect.size() == 0 ? null : collect.get(0);
	}

}
