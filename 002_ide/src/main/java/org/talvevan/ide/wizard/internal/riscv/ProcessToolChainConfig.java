package org.talvevan.ide.wizard.internal.riscv;

import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.embedcdt.managedbuild.cross.riscv.core.ToolchainDefinition;
import org.talvevan.ide.pack.source.repository.BuildToolConfig;

/**
 * Utility class to process toolchain config
 * Toolchain is set according with toolchain_name and cross_prefix values defined 
 * for current toolconfig. If toolchain_name field was defined - it will be 
 * used as lookup key for getting toolchain values, otherwise if cross_prefix was
 * defined - it will be used as lookup key for getting toolchain values. If neither
 * gives a toolchain, default RISC-V GCC toolchain will be used. Once toolchain 
 * was defined by toolchain_name or cross_prefix value - its command values can
 * be changed by supplying new command values within the toolchains map of 
 * the build tool config.   
 */
public class ProcessToolChainConfig {

    /**
     * The trailing dot lets a command key be appended directly. For example, OPTION_COMMAND +
     * "prefix" gives the same id used for the prefix option in the fixed block below.
     */
    public static final String OPTION_COMMAND = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.";

    /**
     * Set toolchain options for the matching configurations of a RISC-V project
     * 
     * @param projectHandle project handler object
     * @param ConfActive active project configuration
     * @param buildcfg build tool config object from source repository
     * @throws Exception
     */
    public static void setToolChainConfig(IProject projectHandle, String ConfActive, BuildToolConfig buildcfg)
            throws Exception {
        
        // buildcfg is read only once here. The single ToolchainDefinition resolved from it is
        // applied to every configuration whose name matches ConfActive.
        String toolchainNameString = buildcfg.getToolchain_name();
        String crossPrefix = buildcfg.getCross_prefix();
        ToolchainDefinition td = null;
        
        // cross_prefix is consulted only when toolchain_name is null. A non-null name, even an
        // empty one, is used as it is, and the prefix is ignored.
        if (toolchainNameString == null) {
            // set default RISC-V GCC toolchain
            toolchainNameString = "RISC-V GCC/Newlib";
            // try to find by prefix
            if (crossPrefix != null) {
                List<ToolchainDefinition> toolchinlist = ToolchainDefinition.getList();
                for (ToolchainDefinition toolchin : toolchinlist) {
                    // The match is exact and case-sensitive. The first definition in list order
                    // with that prefix wins. If none matches, the default name set above stays.
                    if (toolchin.getPrefix().equals(crossPrefix)) {
                        toolchainNameString = toolchin.getName();
                        break;
                    }
                }
            }
        }

        // now we need to do the following:
        // 1) set managed provider toolchain name
        // 2) set managed provider toolchain id
        // 3) set managed provider command prefix
        // 4) set managed provider command suffix
        // 5) set managed provider command c
        // 6) set managed provider command cpp
        // 7) ...
        // 8) set 'createflash', 'createlisting', 'printsize' values to 'true'
        IConfiguration[] configs = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject()
                .getConfigurations();
        for (IConfiguration config : configs) {
            // ConfActive is treated as a regular expression and must match the whole name. For
            // example, "Debug" matches only a configuration named exactly Debug, while ".*"
            // matches every configuration. Names containing regex metacharacters must be escaped.
            if (config.getName().toString().matches(ConfActive)) {
                IToolChain toolchain = config.getToolChain();
                try {
                    // get the provided option values
                    if (td == null) {
                        int index;
                        try {
                            index = ToolchainDefinition.findToolchainByName(toolchainNameString);
                        } catch (IndexOutOfBoundsException e) {
                            // An unknown name falls back to the default RISC-V GCC toolchain.
                            index = ToolchainDefinition.findToolchainByName("RISC-V GCC/Newlib");
                        }
                        td = ToolchainDefinition.getToolchain(index);
                    }
                    IOption option;
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.toolchain.name");
                    config.setOption(toolchain, option, td.getName());
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.toolchain.id");
                    // The toolchain id option receives td.getHash() as a decimal string.
                    config.setOption(toolchain, option, String.valueOf(td.getHash()));
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.prefix");
                    config.setOption(toolchain, option, td.getPrefix());
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.suffix");
                    config.setOption(toolchain, option, td.getSuffix());
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.c");
                    config.setOption(toolchain, option, td.getCmdC());
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.cpp");
                    config.setOption(toolchain, option, td.getCmdCpp());
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.ar");
                    config.setOption(toolchain, option, td.getCmdAr());
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.objcopy");
                    config.setOption(toolchain, option, td.getCmdObjcopy());
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.objdump");
                    config.setOption(toolchain, option, td.getCmdObjdump());
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.size");
                    config.setOption(toolchain, option, td.getCmdSize());
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.make");
                    config.setOption(toolchain, option, td.getCmdMake());
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.rm");
                    config.setOption(toolchain, option, td.getCmdRm());

                    // object files small data limits
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.smalldatalimit");
                    // These values are written explicitly ("" for the small data limit, false for
                    // the two flags), whatever the configuration held before.
                    config.setOption(toolchain, option, "");
                    // 
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.messagelength");
                    config.setOption(toolchain, option, false);
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.optimization.signedchar");
                    config.setOption(toolchain, option, false);
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.addtools.createflash");
                    config.setOption(toolchain, option, true);
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.addtools.createlisting");
                    config.setOption(toolchain, option, true);
                    //
                    option = toolchain.getOptionBySuperClassId(
                            "ilg.gnumcueclipse.managedbuild.cross.riscv.option.addtools.printsize");
                    config.setOption(toolchain, option, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // process "toolchains" info as given by the build tool config
                Map<String, String> toolchains = buildcfg.getToolchains();
                // The overrides run after the fixed values, so an entry here replaces the command
                // taken from td. An empty map leaves the td values in place.
                if (toolchains.size() > 0) {
                    for (Map.Entry<String, String> entry : toolchains.entrySet()) {
                        String mapKey = entry.getKey();
                        String mapValue = entry.getValue();
                        String ClassId = null;
                        // Each alias maps to an option id suffix, so "ccompiler" becomes
                        // OPTION_COMMAND + "c". Any other key is appended verbatim, so "ar" also
                        // reaches the archiver option.
                        switch (mapKey) {
                            case "prefix":
                                ClassId = OPTION_COMMAND + "prefix";
                                break;
                            case "suffix":
                                ClassId = OPTION_COMMAND + "suffix";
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
                            case "buildcmd":
                                ClassId = OPTION_COMMAND + "make";
                                break;
                            case "rmcmd":
                                ClassId = OPTION_COMMAND + "rm";
                                break;
                            default:
                                ClassId = OPTION_COMMAND + mapKey;
                                break;
                        }
                        // Entries with a null value are skipped, so the option keeps the value set
                        // from td.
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
}
