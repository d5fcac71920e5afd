/*
 * Copies a toolchain choice and command overrides from a BuildToolConfig into the CDT
 * managed-build options of an Eclipse project. setToolChainConfig first settles on a toolchain
 * name. An explicit name is used if present; otherwise it takes the first ToolchainDefinition
 * whose prefix equals the cross prefix, and otherwise the default Arm name. It then visits each
 * project configuration whose name matches ConfActive. For each one it writes the definition's
 * name, id and commands plus fixed flags, then applies the entries of the toolchains map. Those
 * entries are written last, so they override definition values that target the same option.
 */
package org.talvevan.ide.wizard.internal.arm;

import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.embedcdt.managedbuild.cross.arm.core.ToolchainDefinition;
import org.talvevan.ide.pack.source.repository.BuildToolConfig;
import org.talvevan.ide.util.LogsUtil;

public class ProcessToolChainConfig {

	/**
	 * Option ids for commands are this prefix plus a suffix. For example, the map key "buildcmd"
	 * becomes this prefix plus "make", and an unlisted key such as "gdb" becomes this prefix plus
	 * "gdb".
	 */
	static public final String OPTION_COMMAND = "ilg.gnuarmeclipse.managedbuild.cross.option.command.";

	/**
	 * Set tool chain config: applies the toolchain definition and the command
	 * overrides of buildtoolconfig to every configuration whose name matches
	 * ConfActive.
	 * @param projectHandle
	 * @param ConfActive
	 * @param buildtoolconfig
	 * @throws Exception
	 */
	static public void setToolChainConfig(IProject projectHandle, String ConfActive, BuildToolConfig buildtoolconfig)
			throws Exception {
		// Resolved lazily on the first matching configuration and then reused for the rest, so if
		// no configuration matches, no definition lookup happens at all.
		ToolchainDefinition td = null;
		String toolchainNameString = buildtoolconfig.getToolchain_name();
		String crossPrefix = buildtoolconfig.getCross_prefix();

		// The cross prefix is consulted only when no name is given. If no definition has an equal
		// prefix, the default name set just above is kept.
		if (toolchainNameString == null) {
			toolchainNameString = "GNU Tools for ARM Embedded Processors";
			if (crossPrefix != null) {
				List<ToolchainDefinition> toolchinlist = ToolchainDefinition.getList();
				for (ToolchainDefinition toolchin : toolchinlist) {
					if (toolchin.getPrefix().equals(crossPrefix)) {
						toolchainNameString = toolchin.getName();
						break;
					}
				}
			}
		}

		IConfiguration[] configurations;

		IConfiguration[] projectConfigs = ManagedBuildManager.getBuildInfo(projectHandle)
				.getManagedProject().getConfigurations();
		configurations = projectConfigs;
		for (IConfiguration config : configurations) {
			// String.matches treats ConfActive as a regular expression that must cover the whole
			// name. "Debug" matches only "Debug", "Debug|Release" matches both, and ".*" matches
			// every configuration; a null ConfActive throws.
			if (!config.getName().toString().matches(ConfActive))
				continue;
			IToolChain toolchain = config.getToolChain();
			// A failure anywhere in this block is logged and printed, and the map overrides below
			// still run for the same configuration; options set before the failure stay set.
			try {
				if (td == null) {
					int index;
					try {
						index = ToolchainDefinition.findToolchainByName(toolchainNameString);
					} catch (IndexOutOfBoundsException e) {
						// An unknown name falls back to the default Arm toolchain.
						index = ToolchainDefinition.findToolchainByName("GNU Tools for ARM Embedded Processors");
					}
					td = ToolchainDefinition.getToolchain(index);
				}

				IOption option;
				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.toolchain.name");
				config.setOption(toolchain, option, td.getName());

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.toolchain.id");
				// The definition's hash is stored as its decimal text, not as the name.
				config.setOption(toolchain, option, String.valueOf(td.getHash()));

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.command.prefix");
				config.setOption(toolchain, option, td.getPrefix());

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.command.suffix");
				config.setOption(toolchain, option, td.getSuffix());

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.command.c");
				config.setOption(toolchain, option, td.getCmdC());

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.command.cpp");

				config.setOption(toolchain, option, td.getCmdCpp());

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.command.ar");

				config.setOption(toolchain, option, td.getCmdAr());

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.command.objcopy");

				config.setOption(toolchain, option, td.getCmdObjcopy());

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.command.objdump");

				config.setOption(toolchain, option, td.getCmdObjdump());

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.command.size");

				config.setOption(toolchain, option, td.getCmdSize());

				option = toolchain.getOptionBySuperClassId("ilg.gnuarmeclipse.managedbuild.cross.option.command.make");

				config.setOption(toolchain, option, td.getCmdMake());

				option = toolchain.getOptionBySuperClassId("ilg.gnuarmeclipse.managedbuild.cross.option.command.rm");

				config.setOption(toolchain, option, td.getCmdRm());

				// This is the only definition-stage option checked for absence; when it exists, it
				// is cleared to an empty string.
				option = toolchain.getOptionBySuperClassId("ilg.gnuarmeclipse.managedbuild.cross.option.target.smalldatalimit");
				if (option != null)	{
					config.setOption(toolchain, option, "");
				}

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.optimization.messagelength");
				// These flags are fixed here and do not depend on buildtoolconfig, though a map
				// entry whose key reaches the same option id would overwrite them.
				config.setOption(toolchain, option, false);

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.optimization.signedchar");
				config.setOption(toolchain, option, false);

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.addtools.createflash");
				config.setOption(toolchain, option, true);

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.addtools.createlisting");
				config.setOption(toolchain, option, true);

				option = toolchain.getOptionBySuperClassId(
						"ilg.gnuarmeclipse.managedbuild.cross.option.addtools.printsize");
				config.setOption(toolchain, option, true);

			} catch (Exception e) {
				LogsUtil.sys(e);
				e.printStackTrace();
			}

			String ClassId;
			// This stage runs outside the try above, so an exception here leaves the method and
			// skips any configurations not yet visited.
			Map<String, String> toolchains = buildtoolconfig.getToolchains();
			if (toolchains.size() > 0) {
				for (Map.Entry<String, String> entry : toolchains.entrySet()) {
					String mapKey = entry.getKey();
					String mapValue = entry.getValue();
					// Reset per entry so that an id from a previous key cannot leak into the next
					// one.
					ClassId = null;
					switch (mapKey) {
					case "prefix":
						ClassId = OPTION_COMMAND + "prefix";
						break;
					case "suffix":
						ClassId = OPTION_COMMAND + "suffix";
						break;
					case "buildcmd":
						ClassId = OPTION_COMMAND + "make";
						break;
					case "rmcmd":
						ClassId = OPTION_COMMAND + "rm";
						break;
					case "ccompiler":
						ClassId = OPTION_COMMAND + "c";
						break;
					case "cppcompiler":
						ClassId = OPTION_COMMAND + "cpp";
						break;
					case "archiver":
						ClassId = OPTION_COMMAND + "ar";
						break;
					case "hexbinconv":
						ClassId = OPTION_COMMAND + "objcopy";
						break;
					case "listgen":
						ClassId = OPTION_COMMAND + "objdump";
						break;
					case "sizecmd":
						ClassId = OPTION_COMMAND + "size";
						break;
					default:
						// Unlisted keys pass through as the suffix, so "objcopy" reaches the same
						// option as "hexbinconv".
						ClassId = OPTION_COMMAND + mapKey;
						break;
					}
					// Entries with a null value are skipped, and an id the toolchain has no option
					// for is ignored silently.
					if (ClassId != null && mapValue != null) {
						IOption option = toolchain.getOptionBySuperClassId(ClassId);
						if (option != null) {
							config.setOption(toolchain, option, mapValue);
						}
					}
				}
			}

		}
	}

}
