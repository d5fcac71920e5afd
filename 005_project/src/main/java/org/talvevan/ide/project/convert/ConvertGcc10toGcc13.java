/*
 * Converts a RISC-V managed-build project set up for the gcc10 toolchain to the gcc13 toolchain,
 * with doConvert as the entry point. doConvert first asks isGCC10Project, which looks for gcc10
 * signs in build options, QEMU launch configurations and Linux Tools preferences. It then runs the
 * steps in a fixed order: tool-chain options, architecture and runtime-library options, an extra
 * linker flag, a regenerated QEMU launch, and Linux Tools paths. convertBuildConfig leaves its
 * computed ISA extension string in the static field otherExtensionString, and convertQemuConfig
 * falls back on that string, so the QEMU step must run after the build step. Exceptions that
 * doConvert catches are printed and summed up in one warning dialog, and the later steps still
 * run.
 */
package org.talvevan.ide.project.convert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.embedcdt.managedbuild.cross.core.preferences.PersistentPreferences;
import org.eclipse.embedcdt.managedbuild.cross.riscv.core.ToolchainDefinition;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.talvevan.ide.processes.GetConfiguration;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.util.riscv.GetBooleanOptionByID;
import org.talvevan.ide.util.riscv.GetStringListOptionByID;
import org.talvevan.ide.util.riscv.GetStringOptionByID;
import org.talvevan.ide.util.riscv.SetBooleanOptionByID;
import org.talvevan.ide.util.riscv.SetStringListOptionByID;
import org.talvevan.ide.util.riscv.SetStringOptionByID;
import org.talvevan.ide.wizard.internal.launch.ProjectLaunch;

/**
 * Holds no per-instance state; the only mutable field is static, so conversions running on
 * different instances share it.
 */
public class ConvertGcc10toGcc13 {
	/**
	 * Name that convertToolchain and convertLinuxToolsPath look up in ToolchainDefinition to find
	 * the target toolchain definition.
	 */
	private static String defaultToolchainName = "RISC-V GCC/Newlib";
	/**
	 * Prefix the found toolchain definition must have; convertToolchain makes no change when it
	 * differs.
	 */
	private static String defaultGcc13CrossPrefix = "riscv64-unknown-elf-";
	/**
	 * Command prefix that marks a configuration as gcc10 in isGCC10Project; it is also compared
	 * with the Linux Tools prefix preference.
	 */
	private static String defaultGcc10CrossPrefix = "riscv-nuclei-elf-";
	/**
	 * Substring a launch configuration name must contain, case-sensitively, for the launch to be
	 * treated as a QEMU launch.
	 */
	private static String KEY_QEMU = "qemu";
	/**
	 * Extension suffix computed by convertBuildConfig. It is reset for each configuration, so
	 * after the loop it holds the value of the last configuration listed. convertQemuConfig uses
	 * it when the launch itself yields no extensions.
	 */
	private static String otherExtensionString = "";

	/**
	 * Uses the active workbench window's shell for every dialog, so it must run where
	 * getActiveWorkbenchWindow returns a window.
	 */
	public void doConvert(IProject project) throws ProcessFailureException, BuildException {

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		// A project that is not detected as gcc10 gets an information dialog and is left
		// unchanged.
		if (!isGCC10Project(project)) {

			MessageDialog.openInformation(window.getShell(), "Tips",
					"It is not a TalveVan RISC-V C/C++ gcc10 project, can not be to converted");
			return;
		}

		// Set by any caught step failure; it chooses between the warning dialog and the success
		// dialog.
		boolean stepFailed = false;
		// Toolchain and build-config share one try. If convertToolchain throws a BuildException,
		// convertBuildConfig is skipped. Only BuildException is caught here, so a
		// ProcessFailureException from convertBuildConfig propagates out of doConvert without a
		// dialog.
		try {
			convertToolchain(project);
			convertBuildConfig(project);
		} catch (BuildException e) {
			stepFailed = true;
			e.printStackTrace();
		}
		// Each remaining step has its own catch of Exception, so one failing step does not stop
		// the next.
		try {
			convertLinkWarning(project);
		} catch (Exception e) {
			stepFailed = true;
			e.printStackTrace();
		}
		// Must follow convertBuildConfig, which fills otherExtensionString for the QEMU fallback.
		try {
			convertQemuConfig(project);
		} catch (Exception e) {
			stepFailed = true;
			e.printStackTrace();
		}

		try {
			convertLinuxToolsPath(project);
		} catch (Exception e) {
			stepFailed = true;
			e.printStackTrace();
		}

		if (stepFailed) {
			MessageDialog.openWarning(window.getShell(), "Tips", "Some conversion steps of this project failed, see the console for details. Please check the project and rebuild it");
			return;
		}
		MessageDialog.openInformation(window.getShell(), "Tips", "This project converted successfully . Please rebuild it");

	}

	/**
	 * Returns true if any one signal points to gcc10: a configuration using the gcc10 command
	 * prefix; architecture letters b, k, v or p; a QEMU launch of this project with attributes
	 * under the old prefix; or Linux Tools preferences naming gcc10 or its prefix. A closed
	 * project, or one without managed build information, is reported as false.
	 */
	public boolean isGCC10Project(IProject project) throws BuildException, ProcessFailureException {
		// The flag only ever goes from false to true, and every check below runs even after a
		// match.
		boolean isgcc10project = false;
		// getBuildInfo is called again on the next line; this null test guards that second call.
		if (!project.isOpen() || ManagedBuildManager.getBuildInfo(project) == null) {
			return isgcc10project;
		}
		IConfiguration[] projectConfigs = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		for (IConfiguration config : projectConfigs) {
			/* Get tool-chain parent of the configuration */
			IToolChain toolchain = config.getToolChain();
			// The prefix option is looked up by superclass id, and tool-chains that lack it are
			// skipped. The match is exact, so a prefix with extra text does not count.
			IOption prefix = toolchain.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.prefix");
			if (prefix != null) {

				if (prefix.getValue().equals(defaultGcc10CrossPrefix)) {
					isgcc10project = true;
				}

			}

		}
		// The architecture check walks the configuration names from GetConfiguration, not the
		// IConfiguration array above.
		String projectName = project.getName();
		String[] listConfiguration = GetConfiguration.getConfiguration(projectName);
		for (String ConfigurationActive : listConfiguration) {

			String defaultARCH = null;
			// Concatenates the getters' results into one string whose first four characters are
			// the base, such as "rv32", followed by letters; convertBuildConfig builds the same
			// string.
			defaultARCH = new GetStringOptionByID(projectName, ConfigurationActive).getARCHbase()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getARCHmultiply()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getARCHatomic()
					+ new GetStringOptionByID(projectName, ConfigurationActive).getARCHfp()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getARCHcompressed()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getRVBextension()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getRVKextension()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getDSPextension()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getVectorextension();
			// Needs more than four characters, that is, at least one letter after the base.
			// replace removes every occurrence of the base text, not just the leading one.
			// Example: "rv32imacb" leaves "imacb", whose "b" marks the project as gcc10.
			if (defaultARCH != null && defaultARCH.length() > 4) {

				String rvString = defaultARCH.substring(0, 4);
				defaultARCH = defaultARCH.replace(rvString, "");
				if (defaultARCH.contains("b")) {
					isgcc10project = true;
				}
				if (defaultARCH.contains("k")) {
					isgcc10project = true;
				}
				if (defaultARCH.contains("v")) {
					isgcc10project = true;
				}

				if (defaultARCH.contains("p")) {
					isgcc10project = true;
				}
			}

		}
		String prefixILG = "ilg.gnumcueclipse.debug.gdbjtag.qemu.";

		try {
			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfiguration[] launchConfigurations = launchManager.getLaunchConfigurations();
			for (ILaunchConfiguration iLaunchConfiguration : launchConfigurations) {

				Map<String, Object> attributes = iLaunchConfiguration.getAttributes();
				// Appending "" turns a missing project attribute into the text "null" instead of
				// throwing, so such launches just fail the name comparison.
				String str = attributes.get("org.eclipse.cdt.launch.PROJECT_ATTR") + "";

				if (str.equals(projectName)) {
					// Only launches of this project whose name contains "qemu" are inspected. A
					// single attribute key containing the old QEMU prefix is enough to match.
					if (iLaunchConfiguration.getName().contains(KEY_QEMU)) {
						ILaunchConfigurationWorkingCopy configuration = iLaunchConfiguration.getWorkingCopy();
						Map<String, Object> debugAttributes = configuration.getAttributes();
						for (Map.Entry<String, Object> entry : debugAttributes.entrySet()) {
							if (entry.getKey().contains(prefixILG)) {
								isgcc10project = true;
								break;
							}
						}

					}
				}
			}
		} catch (CoreException e1) {
			// A launch-manager failure is printed, and detection continues with the preference
			// checks.
			e1.printStackTrace();
		}
		String linuxtools_plugin_id = "org.eclipse.linuxtools.tools.launch.core";
		// Reads the project-scoped Linux Tools preferences that convertLinuxToolsPath later
		// overwrites. The two path values match on the substring "gcc10"; the prefix must equal
		// the gcc10 prefix exactly.
		ScopedPreferenceStore store = new ScopedPreferenceStore(new ProjectScope(project), linuxtools_plugin_id);
		String LinuxtoolsPath = store.getString(linuxtools_plugin_id + ".LinuxtoolsPath");
		String LinuxtoolsPathCombo = store.getString(linuxtools_plugin_id + ".LinuxtoolsPathCombo");
		String LinuxtoolsPrefix = store.getString(linuxtools_plugin_id + ".LinuxtoolsPrefix");

		if (LinuxtoolsPath != null && LinuxtoolsPath.contains("gcc10")) {
			isgcc10project = true;
		}
		if (LinuxtoolsPathCombo != null && LinuxtoolsPathCombo.contains("gcc10")) {
			isgcc10project = true;
		}
		if (LinuxtoolsPrefix != null && LinuxtoolsPrefix.equals(defaultGcc10CrossPrefix)) {
			isgcc10project = true;
		}

		return isgcc10project;

	}

	/**
	 * Points every configuration's tool-chain at the definition named defaultToolchainName,
	 * copying name, id, prefix, suffix and the command options from it. Nothing is saved here;
	 * doConvert calls convertBuildConfig next, which ends with saveBuildInfo.
	 */
	public void convertToolchain(IProject project) throws BuildException {
		IConfiguration[] projectConfigs = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		ToolchainDefinition td = null;
		int index = 0;

		index = ToolchainDefinition.findToolchainByName(defaultToolchainName);

		td = ToolchainDefinition.getToolchain(index);

		// If the definition found by name does not carry the gcc13 prefix, the project is left
		// unchanged and no error is raised, so doConvert does not count this step as failed.
		if (!defaultGcc13CrossPrefix.equals(td.getPrefix())) {
			return;
		}

		for (IConfiguration config : projectConfigs) {
			/* Get tool-chain parent of the configuration */
			IToolChain toolchain = config.getToolChain();
			IOption option = toolchain.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.toolchain.name");
			// Each option is fetched by superclass id and overwritten, reusing one variable for
			// all twelve options.
			config.setOption(toolchain, option, td.getName());
			option = toolchain.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.toolchain.id");
			// The tool-chain id option stores the definition's hash as a decimal string.
			config.setOption(toolchain, option, String.valueOf(td.getHash()));
			option = toolchain.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.prefix");
			config.setOption(toolchain, option, td.getPrefix());
			option = toolchain.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.suffix");
			config.setOption(toolchain, option, td.getSuffix());
			option = toolchain.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.c");
			config.setOption(toolchain, option, td.getCmdC());
			option = toolchain.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.cpp");
			config.setOption(toolchain, option, td.getCmdCpp());
			option = toolchain.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.ar");
			config.setOption(toolchain, option, td.getCmdAr());
			option = toolchain.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.objcopy");
			config.setOption(toolchain, option, td.getCmdObjcopy());
			option = toolchain.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.objdump");
			config.setOption(toolchain, option, td.getCmdObjdump());
			option = toolchain.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.size");
			config.setOption(toolchain, option, td.getCmdSize());
			option = toolchain.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.make");
			config.setOption(toolchain, option, td.getCmdMake());
			option = toolchain.getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.rm");
			config.setOption(toolchain, option, td.getCmdRm());
		}

	}

	/**
	 * For each configuration, turns the architecture letters and the ISA extension option into an
	 * underscore-separated extension string. It also rewrites runtime library settings when a
	 * libncrt specs flag or an ncrt_ library is present. Build info is saved once, after all
	 * configurations.
	 */
	public void convertBuildConfig(IProject project) throws BuildException, ProcessFailureException {
		String projectName = project.getName();
		String[] listConfiguration = GetConfiguration.getConfiguration(projectName);
		for (String ConfigurationActive : listConfiguration) {

			// extensions are collected per configuration
			otherExtensionString = "";
			// Same concatenation as in isGCC10Project: the base is in the first four characters
			// and the letters follow it.
			String defaultARCH = new GetStringOptionByID(projectName, ConfigurationActive).getARCHbase()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getARCHmultiply()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getARCHatomic()
					+ new GetStringOptionByID(projectName, ConfigurationActive).getARCHfp()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getARCHcompressed()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getRVBextension()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getRVKextension()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getDSPextension()
					+ new GetBooleanOptionByID(projectName, ConfigurationActive).getVectorextension();
			String isaExtensions = new GetStringOptionByID(projectName, ConfigurationActive).getOptionTargetIsaExtensions();
			// substring(0, 4) is the base; replace then strips it, leaving only the letters.
			// Example: rv64 with remainder "imafdcv" has "v" and also "fd", so the suffix becomes
			// "v".
			String rvString = defaultARCH.substring(0, 4);
			defaultARCH = defaultARCH.replace(rvString, "");
			if (defaultARCH.contains("b")) {
				otherExtensionString += "_zba_zbb_zbc_zbs";
			}
			if (defaultARCH.contains("k")) {
				otherExtensionString += "_zk_zks";
			}
			// The vector mapping depends on the base and the float letters. rv64 with "fd" gives
			// "v"; rv64 with "f" but no "fd" gives "_zve64f"; rv32 with "f" or "d" gives
			// "_zve32f". Any other combination adds nothing.
			if (defaultARCH.contains("v")) {
				if (rvString.equals("rv64")) {
					if (defaultARCH.contains("fd")) {
						otherExtensionString += "v";
					}
					if (defaultARCH.contains("f") && !defaultARCH.contains("fd")) {
						otherExtensionString += "_zve64f";
					}
				}
				if (rvString.equals("rv32")) {
					if (defaultARCH.contains("f") || defaultARCH.contains("d")) {
						otherExtensionString += "_zve32f";
					}
				}
			}
			// The DSP letter maps to a base-specific token. Example: rv32 with remainder "imacbp"
			// ends with "_zba_zbb_zbc_zbs_xxldspn1x".
			if (defaultARCH.contains("p")) {
				if (rvString.equals("rv64")) {
					otherExtensionString += "_xxldsp";
				}
				if (rvString.equals("rv32")) {
					otherExtensionString += "_xxldspn1x";
				}
			}

			// Reference comparison works here. The field was just set to the literal "", and any
			// += makes a new String, so this is true only when no letter above matched. In that
			// case the existing ISA extension option is scanned instead.
			if (otherExtensionString == "") {
				if (isaExtensions != null) {
					// Known converted tokens are removed before searching for a letter, so an
					// option that already holds gcc13 tokens adds nothing. Example:
					// "_zba_zbb_zbc_zbs" becomes empty and has no "b".
					if (isaExtensions.replace("_zba_zbb_zbc_zbs", "").contains("b")) {
						otherExtensionString += "_zba_zbb_zbc_zbs";
					}

					if (isaExtensions.replace("_zk_zks", "").contains("k")) {
						otherExtensionString += "_zk_zks";
					}
					// The float checks still use the architecture letters, not the extension
					// option.
					if (isaExtensions.replace("_zve64f", "").replace("_zve32f", "").contains("v")) {
						if (rvString.equals("rv64")) {
							if (defaultARCH.contains("fd")) {
								otherExtensionString += "v";
							}
							if (defaultARCH.contains("f") && !defaultARCH.contains("fd")) {
								otherExtensionString += "_zve64f";
							}
						}
						if (rvString.equals("rv32")) {
							if (defaultARCH.contains("f") || defaultARCH.contains("d")) {
								otherExtensionString += "_zve32f";
							}
						}

					}
					// The longer "_xxldspn1x" is removed before "_xxldsp", so it is stripped
					// whole.
					if (isaExtensions.replace("_xxldspn1x", "").replace("_xxldsp", "").contains("p")) {
						if (rvString.equals("rv64")) {
							otherExtensionString += "_xxldsp";
						}
						if (rvString.equals("rv32")) {
							otherExtensionString += "_xxldspn1x";
						}
					}

				}

			}

			// Only a non-empty result is written. It replaces the whole ISA extension option, and
			// the four boolean extension options are switched off.
			if (otherExtensionString != "") {
				new SetBooleanOptionByID(projectName, ConfigurationActive).setRVBextension("false");
				new SetBooleanOptionByID(projectName, ConfigurationActive).setRVKextension("false");
				new SetBooleanOptionByID(projectName, ConfigurationActive).setDSPextension("false");
				new SetBooleanOptionByID(projectName, ConfigurationActive).setVectorextension("false");
				new SetStringOptionByID(projectName, ConfigurationActive).setOptionTargetIsaExtensions(otherExtensionString);
			}

			String strOther = null;
			// Both flags start false for every configuration. useNCRT marks an existing ncrt_
			// library; useLibncrtC marks any reason to rewrite the library list.
			boolean useLibncrtC = false, useNCRT = false;
			// String.matches needs the whole value to match, so a value with other flags around
			// the specs flag is skipped. The unescaped dot matches any character; for
			// "--specs=libncrt_small.specs" the group is "small".
			String regIsVariable = "--specs=libncrt_(.*?).specs", newNCRT = null;
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getTargetOther();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				// With a whole-string match, find yields one match here, and the loop keeps the
				// last group. newNCRT ends up holding the group from the last matching option read
				// below.
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					// "-lm" is removed by plain substring replacement, which also cuts it out of
					// longer flags such as "-lmylib".
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setTargetOther(strOther.replace("-lm", ""));
					}
				}
			}
			// The same check, capture and -lm removal repeat for each of the following option
			// reads; only the getter and setter differ.
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getOptimizationOther();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setOptimizationOther(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getWarningsOther();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setWarningsOther(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getDebuggingOther();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setDebuggingOther(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getAssemblerOtherwarnings();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setAssemblerOtherwarnings(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getExtraASMFlags();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setExtraASMFlags(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getCCompilerOtheroptimizations();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setCCompilerOtheroptimizations(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getCCompilerOtherwarnings();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setCCompilerOtherwarnings(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getExtraCFlags();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setExtraCFlags(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getCppCompilerOtheroptimizations();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setCppCompilerOtheroptimizations(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getCppCompilerOtherwarnings();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setCppCompilerOtherwarnings(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getExtraCppFlags();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setExtraCppFlags(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getExtraCLinkFlags();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setExtraCLinkFlags(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getExtraLinkFlags();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setExtraLinkFlags(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getCreateflashOther();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setCreateflashOther(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getCreatelistingOther();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setCreatelistingOther(strOther.replace("-lm", ""));
					}
				}
			}
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getPrintsizeOther();
			if (strOther != null && strOther.matches(regIsVariable)) {
				Pattern p = Pattern.compile(regIsVariable);
				Matcher m = p.matcher(strOther);
				while (m.find()) {
					newNCRT = m.group(1).toString();
				}
				useLibncrtC = true;
				if (useLibncrtC) {
					if (strOther.contains("-lm")) {
						new SetStringOptionByID(projectName, ConfigurationActive).setPrintsizeOther(strOther.replace("-lm", ""));
					}

				}
			}
			// The library rewrite depends on the project natures: the C nature uses the C linker
			// libs and the C++ nature uses the linker libs. Flags set in the C block stay set for
			// the C++ block of the same configuration.
			try {
				IProjectDescription description = project.getDescription();
				for (String natureId : description.getNatureIds()) {
					if (natureId.equals("org.eclipse.cdt.core.cnature")) {
						String[] oldCppLinkerLibs = new GetStringListOptionByID(projectName, ConfigurationActive).getCLinkerLibs();
						if (oldCppLinkerLibs != null && oldCppLinkerLibs.length > 0) {
							for (String oldCppLinkerLib : oldCppLinkerLibs) {
								// Any library containing "ncrt_" also triggers the rewrite, even
								// without a specs flag.
								if (oldCppLinkerLib != null && oldCppLinkerLib.contains("ncrt_")) {
									useLibncrtC = true;
									useNCRT = true;
								}
							}
						}

						if (useLibncrtC) {
							List<String> cppLinkerLibs = new ArrayList<>();
							String[] arrLinkerLibs = null;

							if (oldCppLinkerLibs != null && oldCppLinkerLibs.length > 0) {
								// With an ncrt_ library present, entries keep their order with "m"
								// dropped, and the runtime libraries are inserted right after each
								// ncrt_ entry. Example: [ncrt_small, m, foo] with newNCRT
								// "balanced" becomes [ncrt_small, ncrt_balanced, fileops_uart,
								// heapops_basic, foo].
								if (useNCRT) {
									for (String oldCppLinkerLib : oldCppLinkerLibs) {
										if (oldCppLinkerLib != null) {
											if (!oldCppLinkerLib.equals("m")) {
												cppLinkerLibs.add(oldCppLinkerLib);
												if (oldCppLinkerLib.contains("ncrt_")) {
													if (newNCRT != null) {
														cppLinkerLibs.add("ncrt_" + newNCRT);
													}
													cppLinkerLibs.add("fileops_uart");
													cppLinkerLibs.add("heapops_basic");
												}
											}
										}
									}

								} else {
									// Specs flag only: "m" is dropped and the runtime libraries go
									// at the end.
									for (String oldCppLinkerLib : oldCppLinkerLibs) {
										if (oldCppLinkerLib != null && !oldCppLinkerLib.equals("m")) {
											cppLinkerLibs.add(oldCppLinkerLib);
										}
									}
									if (newNCRT != null) {
										cppLinkerLibs.add("ncrt_" + newNCRT);
									}
									cppLinkerLibs.add("fileops_uart");
									cppLinkerLibs.add("heapops_basic");
								}

							} else {
								// No previous libraries: the list holds only the runtime
								// libraries, with an ncrt_ entry only when a specs flag supplied a
								// name.
								if (newNCRT != null) {
									cppLinkerLibs.add("ncrt_" + newNCRT);
								}
								cppLinkerLibs.add("fileops_uart");
								cppLinkerLibs.add("heapops_basic");
							}
							arrLinkerLibs = cppLinkerLibs.toArray(new String[cppLinkerLibs.size()]);
							// Replaces the whole C linker library list.
							new SetStringListOptionByID(projectName, ConfigurationActive).SetCLinkerLibs(arrLinkerLibs);
						}

					}

					// Same rewrite, applied to the C++ linker library option.
					if (natureId.equals("org.eclipse.cdt.core.ccnature")) {
						String[] oldCppLinkerLibs = new GetStringListOptionByID(projectName, ConfigurationActive).getLinkerLibs();
						if (oldCppLinkerLibs != null && oldCppLinkerLibs.length > 0) {
							for (String oldCppLinkerLib : oldCppLinkerLibs) {
								if (oldCppLinkerLib != null && oldCppLinkerLib.contains("ncrt_")) {
									useLibncrtC = true;
									useNCRT = true;
								}
							}
						}

						if (useLibncrtC) {
							List<String> cppLinkerLibs = new ArrayList<>();
							String[] arrLinkerLibs = null;

							if (oldCppLinkerLibs != null && oldCppLinkerLibs.length > 0) {
								if (useNCRT) {
									for (String oldCppLinkerLib : oldCppLinkerLibs) {
										if (oldCppLinkerLib != null) {
											if (!oldCppLinkerLib.equals("m")) {
												cppLinkerLibs.add(oldCppLinkerLib);
												if (oldCppLinkerLib.contains("ncrt_")) {
													if (newNCRT != null) {
														cppLinkerLibs.add("ncrt_" + newNCRT);
													}
													cppLinkerLibs.add("fileops_uart");
													cppLinkerLibs.add("heapops_basic");
												}
											}
										}
									}

								} else {
									for (String oldCppLinkerLib : oldCppLinkerLibs) {
										if (oldCppLinkerLib != null && !oldCppLinkerLib.equals("m")) {
											cppLinkerLibs.add(oldCppLinkerLib);
										}
									}
									if (newNCRT != null) {
										cppLinkerLibs.add("ncrt_" + newNCRT);
									}
									cppLinkerLibs.add("fileops_uart");
									cppLinkerLibs.add("heapops_basic");
								}

							} else {
								if (newNCRT != null) {
									cppLinkerLibs.add("ncrt_" + newNCRT);
								}
								cppLinkerLibs.add("fileops_uart");
								cppLinkerLibs.add("heapops_basic");
							}
							arrLinkerLibs = cppLinkerLibs.toArray(new String[cppLinkerLibs.size()]);
							new SetStringListOptionByID(projectName, ConfigurationActive).SetLinkerLibs(arrLinkerLibs);
						}

					}

				}
			} catch (CoreException e) {
				// A failure reading the project description skips the library rewrite for this
				// configuration only; the loop continues.
				e.printStackTrace();
			}

		}
		// Saves once for all configurations, fetching the project again by name. This save also
		// covers the tool-chain options set by convertToolchain, which does not save on its own.
		ManagedBuildManager.saveBuildInfo(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName), true);

	}

	/**
	 * Appends -Wl,--no-warn-rwx-segments to each configuration's extra link flags. A value that
	 * already contains it is left alone, so repeated runs add it only once. Example:
	 * "-Wl,--gc-sections" becomes "-Wl,--gc-sections -Wl,--no-warn-rwx-segments", and an empty
	 * value gains a leading space.
	 */
	public void convertLinkWarning(IProject project) throws Exception {
		String warnStr = "-Wl,--no-warn-rwx-segments";
		String projectName = project.getName();
		String[] listConfiguration = GetConfiguration.getConfiguration(projectName);
		for (String ConfigurationActive : listConfiguration) {

			String strOther = null;
			strOther = new GetStringOptionByID(projectName, ConfigurationActive).getExtraLinkFlags();

			if (!strOther.contains(warnStr)) {
				new SetStringOptionByID(projectName, ConfigurationActive).setExtraLinkFlags(strOther + " " + warnStr);
			}

		}
		// Persists the flags for all configurations.
		ManagedBuildManager.saveBuildInfo(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName), true);

	}

	/**
	 * Builds one attribute map from this project's QEMU launches, with known prefixes stripped and
	 * values updated for gcc13. The map is passed to ProjectLaunch.createLaunch under the key
	 * "qemu". The existing launches are only read; the working copy is never saved.
	 */
	public void convertQemuConfig(IProject project) throws Exception {
		Map<String, Map<String, String>> debugLaunchConfig = new HashMap<String, Map<String, String>>();

		String projectName = project.getName();
		String prefixILG = "ilg.gnumcueclipse.debug.gdbjtag.qemu.";
		String prefixCDT = "org.eclipse.cdt.debug.gdbjtag.core.";
		String prefixRV = "org.talvevan.debug.gdbjtag.qemu.";

		// Created once outside the loop, so if several QEMU launches match, their attributes merge
		// into this one map and later launches overwrite equal keys.
		Map<String, String> debugTypeconfig = new HashMap<String, String>();

		try {
			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfiguration[] launchConfigurations = launchManager.getLaunchConfigurations();
			for (ILaunchConfiguration iLaunchConfiguration : launchConfigurations) {

				Map<String, Object> attributes = iLaunchConfiguration.getAttributes();
				String str = attributes.get("org.eclipse.cdt.launch.PROJECT_ATTR") + "";

				if (str.equals(projectName)) {
					if (iLaunchConfiguration.getName().contains(KEY_QEMU)) {
						ILaunchConfigurationWorkingCopy configuration = iLaunchConfiguration.getWorkingCopy();
						Map<String, Object> debugAttributes = configuration.getAttributes();
						debugTypeconfig.put("type", "qemu");
						// Keys are matched with contains, their prefix is removed by replace, and
						// values are stored via toString. Example:
						// "ilg.gnumcueclipse.debug.gdbjtag.qemu.gdbCoreName" is stored as
						// "gdbCoreName".
						debugAttributes.forEach((K, V) -> {
							if (K.contains(prefixILG)) {
								debugTypeconfig.put(K.replace(prefixILG, ""), V.toString());
							}
							if (K.contains(prefixCDT)) {
								debugTypeconfig.put(K.replace(prefixCDT, ""), V.toString());
							}
							if (K.contains(prefixRV)) {
								debugTypeconfig.put(K.replace(prefixRV, ""), V.toString());
							}
						});

						// Without client commands there is no base: neither "rv32" nor "rv64" below.
						String rvString = "";
						// The base is the last four characters of the client commands, so a value
						// ending in "rv64" yields "rv64". Shorter values are kept whole and then
						// match neither base.
						if (debugTypeconfig.containsKey("gdbClientOtherCommands")) {
							rvString = debugTypeconfig.get("gdbClientOtherCommands").toString();
							if (rvString != null && rvString.length() >= 4) {
								rvString = rvString.substring(rvString.length() - 4);
							}
						}
						String gdbCoreName = "";
						if (debugTypeconfig.containsKey("gdbCoreName")) {
							// Lowercased so the float letters in the core name are found
							// regardless of case.
							gdbCoreName = debugTypeconfig.get("gdbCoreName").toString().toLowerCase();
						}

						// Same token mapping as convertBuildConfig, but driven by the launch's
						// boolean extension attributes, the client-command base and the core name
						// instead of the architecture options.
						String otherExtensions = "";
						if (debugTypeconfig.containsKey("extension.rvb")) {
							if (debugTypeconfig.get("extension.rvb").equals("true")) {
								otherExtensions += "_zba_zbb_zbc_zbs";
							}
						}
						if (debugTypeconfig.containsKey("extension.rvk")) {
							if (debugTypeconfig.get("extension.rvk").equals("true")) {
								otherExtensions += "_zk_zks";
							}
						}
						if (debugTypeconfig.containsKey("extension.vector")) {
							if (debugTypeconfig.get("extension.vector").equals("true")) {
								if (rvString.equals("rv64")) {
									if (gdbCoreName.contains("fd")) {
										otherExtensions += "v";
									}
									if (gdbCoreName.contains("f") && !gdbCoreName.contains("fd")) {
										otherExtensions += "_zve64f";
									}
								}
								if (rvString.equals("rv32")) {
									if (gdbCoreName.contains("f") || gdbCoreName.contains("d")) {
										otherExtensions += "_zve32f";
									}
								}

							}
						}

						if (debugTypeconfig.containsKey("extension.dsp")) {
							if (debugTypeconfig.get("extension.dsp").equals("true")) {
								if (rvString.equals("rv64")) {
									otherExtensions += "_xxldsp";
								}
								if (rvString.equals("rv32")) {
									otherExtensions += "_xxldspn1x";
								}
							}
						}
						String otherExtensionsStr = null;
						if (debugTypeconfig.containsKey("other.extensions")) {
							otherExtensionsStr = debugTypeconfig.get("other.extensions");
						}
						// Same reference test as in convertBuildConfig: true only if nothing was
						// appended. It then falls back to the launch's "other.extensions" text,
						// with converted tokens stripped first.
						if (otherExtensions == "") {
							if (otherExtensionsStr != null) {
								if (otherExtensionsStr.replace("_zba_zbb_zbc_zbs", "").contains("b")) {
									otherExtensions += "_zba_zbb_zbc_zbs";
								}
								if (otherExtensionsStr.replace("_zk_zks", "").contains("k")) {
									otherExtensions += "_zk_zks";
								}
								if (otherExtensionsStr.replace("_zve64f", "").replace("_zve32f", "").contains("v")) {
									if (rvString.equals("rv64")) {
										if (gdbCoreName.contains("fd")) {
											otherExtensions += "v";
										}
										if (gdbCoreName.contains("f") && !gdbCoreName.contains("fd")) {
											otherExtensions += "_zve64f";
										}
									}
									if (rvString.equals("rv32")) {
										if (gdbCoreName.contains("f") || gdbCoreName.contains("d")) {
											otherExtensions += "_zve32f";
										}
									}

								}
								if (otherExtensionsStr.replace("_xxldspn1x", "").replace("_xxldsp", "").contains("p")) {
									if (rvString.equals("rv64")) {
										otherExtensions += "_xxldsp";
									}
									if (rvString.equals("rv32")) {
										otherExtensions += "_xxldspn1x";
									}
								}

							}
						}
						// Last fallback: the static string left by convertBuildConfig, which is
						// the value from its last configuration.
						if (otherExtensions.length() == 0 && otherExtensionString.length() > 0) {
							otherExtensions = otherExtensionString;
						}

						// Stored under "otherExtensions", a different key from the
						// "other.extensions" read above.
						debugTypeconfig.put("otherExtensions", otherExtensions);
						if (debugTypeconfig.containsKey("gdbServerBoardName")) {
							// Both old board names, "nuclei_u" and "nuclei_n", map to
							// "nuclei_evalsoc"; other names are kept.
							if (debugTypeconfig.get("gdbServerBoardName").equals("nuclei_u")) {
								debugTypeconfig.put("gdbServerBoardName", "nuclei_evalsoc");
							}

						}
						if (debugTypeconfig.containsKey("gdbServerBoardName")) {
							if (debugTypeconfig.get("gdbServerBoardName").equals("nuclei_n")) {
								debugTypeconfig.put("gdbServerBoardName", "nuclei_evalsoc");
							}

						}

						// Executable and machine are set only when the launch had an executable
						// attribute. Any base other than "rv64", including an empty one, selects
						// the 32-bit QEMU and its path variables.
						if (debugTypeconfig.containsKey("gdbServerExecutable")) {

							String gdbMachineBit = "";
							String gdbServerBoardName = "";
							String gdbServerExecutable = debugTypeconfig.get("gdbServerExecutable");
							if (rvString.equals("rv64")) {
								gdbMachineBit = "qemu-system-riscv64";
								gdbServerExecutable = "${qemu_riscv64_path}/${qemu_riscv64_executable}";

							} else {
								gdbMachineBit = "qemu-system-riscv32";
								gdbServerExecutable = "${qemu_riscv32_path}/${qemu_riscv32_executable}";
							}
							debugTypeconfig.put("gdbServerExecutable", gdbServerExecutable);
							debugTypeconfig.put("gdbMachineBit", gdbMachineBit);
						}
						// Put again for each matching launch; the value is the same shared map
						// each time.
						debugLaunchConfig.put("qemu", debugTypeconfig);

					}
				}
			}
		} catch (CoreException e1) {
			e1.printStackTrace();
		}
		// debugLaunchConfig is never null, so createLaunch runs even when no QEMU launch matched,
		// and then receives an empty map.
		if (debugLaunchConfig != null) {
			ProjectLaunch.createLaunch(project, debugLaunchConfig);
		}
	}

	/**
	 * Points the project's Linux Tools preferences at the gcc13 toolchain. The path comes from the
	 * embed-CDT persistent preferences for the toolchain found by name, and the prefix comes from
	 * its definition. Unlike convertToolchain, this step does not check the prefix.
	 */
	public void convertLinuxToolsPath(IProject project) {
		int index = 0;

		index = ToolchainDefinition.findToolchainByName(defaultToolchainName);
		ToolchainDefinition td;
		try {
			td = ToolchainDefinition.getToolchain(index);
			PersistentPreferences fPersistentPreferences = new PersistentPreferences("org.eclipse.embedcdt.managedbuild.cross.riscv.core");
			String toolchainPath = fPersistentPreferences.getToolchainPath(td.getId(), td.getName(), project);
			toolchainPath = ProjectUtils.normalizePathSeparator(toolchainPath);

			String linuxtools_plugin_id = "org.eclipse.linuxtools.tools.launch.core";

			ScopedPreferenceStore store = new ScopedPreferenceStore(new ProjectScope(project), linuxtools_plugin_id);
			store.setValue(linuxtools_plugin_id + ".LinuxtoolsPath", toolchainPath);
			store.setValue(linuxtools_plugin_id + ".LinuxtoolsPathCombo", toolchainPath);
			store.setValue(linuxtools_plugin_id + ".LinuxtoolsPrefix", td.getPrefix());
			store.setValue(linuxtools_plugin_id + ".LinuxtoolsSystemEnvPath", "false");
			// Writes the keys that isGCC10Project reads, so afterwards those checks see the new
			// path and prefix.
			store.save();
		} catch (IOException e2) {

			// A save failure is only printed; because it is caught here, doConvert does not count
			// this step as failed.
			e2.printStackTrace();

		}

	}

}
