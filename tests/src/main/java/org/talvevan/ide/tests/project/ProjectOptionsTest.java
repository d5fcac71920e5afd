/*
 * Creates projects from the installed test packages through ProjectCreator, then reads back the
 * managed build options stored on the default configuration. It checks the tool chain's target,
 * optimization and debugging options, and each tool's defines, include paths, linker script and
 * extra flags. value reads one option from a tool chain or from a tool that tool finds by its
 * display name. folder builds the quoted workspace-relative form in which include paths and linker
 * scripts are stored. Each test installs the test packages first, because the creator resolves the
 * board and the example from them.
 */
package org.talvevan.ide.tests.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.cli.ProjectCreator;
import org.talvevan.ide.tests.TestPackages;

/**
 * The option mapping of ProcessArgument: the packages' flags, as the chosen settings make them, become
 * the managed build options of the tool chain and of each tool.
 */
public class ProjectOptionsTest {

	/**
	 * Prefix shared by the RISC-V option ids and by their enumerated values, so an expected value
	 * is written as RV plus the value's suffix.
	 */
	private static final String RV = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.";
	private static final String ARM = "ilg.gnuarmeclipse.managedbuild.cross.option.";

	/**
	 * getOption is dereferenced directly, so an id the holder does not define fails the test with
	 * a NullPointerException instead of yielding null.
	 */
	private static Object value(IHoldsOptions holder, String id) {
		return holder.getOption(id).getValue();
	}

	/**
	 * Tools are matched on their display name, not their id; orElseThrow fails the test at once
	 * when no tool has that name.
	 */
	private static IHoldsOptions tool(IConfiguration configuration, String name) {
		return Arrays.stream(configuration.getTools()).filter(t -> t.getName().equals(name)).findFirst().orElseThrow();
	}

	/**
	 * For example, folder("application/src") gives "${workspace_loc:/${ProjName}/application/src}"
	 * wrapped in double quotes, which is the exact string the include path and linker script lists
	 * hold.
	 */
	private static String folder(String path) {
		return "\"${workspace_loc:/${ProjName}/" + path + "}\"";
	}

	@Test
	void riscvCoreChoiceAndSettingsBecomeTargetOptimizationAndToolOptions() throws Exception {
		TestPackages.install();
		// The null arguments are ones this test leaves unset; the core rv64imac and the settings
		// map (optimize O2, debug_info 0) drive the options checked below.
		IProject project = ProjectCreator.create("rv64count", "qemu-virt-rv", "app-counter", null, null, null, "rv64imac",
				Map.of("optimize", "O2", "debug_info", "0"));
		IConfiguration debug = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		IHoldsOptions toolChain = debug.getToolChain();
		// -march=rv64imac -mabi=lp64 -mcmodel=medany
		assertEquals(RV + "target.arch.rv64i", value(toolChain, RV + "target.isa.base"));
		// rv64imac splits into the base rv64i plus the letters m, a and c, which become the three
		// true flags; with no f or d the floating point option is none, and no extensions are left
		// over.
		assertEquals(List.of(true, true, true, RV + "isa.fp.none", ""),
				List.of(value(toolChain, RV + "target.isa.multiply"), value(toolChain, RV + "target.isa.atomic"),
						value(toolChain, RV + "target.isa.compressed"), value(toolChain, RV + "target.isa.fp"),
						value(toolChain, RV + "target.isa.extensions")));
		assertEquals(RV + "abi.integer.lp64", value(toolChain, RV + "target.abi.integer"));
		assertEquals(RV + "target.codemodel.any", value(toolChain, RV + "target.codemodel"));
		// -O2; -g3 only when debug_info is checked
		assertEquals(RV + "optimization.level.more", value(toolChain, RV + "optimization.level"));
		assertEquals(RV + "debugging.level.none", value(toolChain, RV + "debugging.level"));
		// Every target flag has been taken into a dedicated option, so nothing remains for the
		// free-form other field.
		assertEquals("", value(toolChain, RV + "target.other"));

		IHoldsOptions compiler = tool(debug, "GNU RISC-V Cross C Compiler");
		// The core define is built from the chosen arch and comes first, followed by the SoC,
		// board, SDK and example defines; COUNTER_LIMIT=10 is what appears when no counter_limit
		// is chosen, whereas the wizard test sets it to 7.
		assertEquals(List.of("__IDE_RV_CORE=rv64imac", "SOC_VIRT_RV", "BOARD_QEMU_VIRT_RV", "SDK_TINY=1", "COUNTER_LIMIT=10"),
				value(compiler, RV + "c.compiler.defs"));
		// Include paths keep the order board, common SDK, application.
		assertEquals(List.of(folder("SDK/SoC/virt-rv/Board/qemu-virt-rv/Include"), folder("SDK/Common/Include"),
				folder("application/src")), value(compiler, RV + "c.compiler.include.paths"));
		assertEquals("-ffunction-sections -fdata-sections", value(compiler, RV + "c.compiler.other"));
		IHoldsOptions linker = tool(debug, "GNU RISC-V Cross C++ Linker");
		// The linker script is a one-element list pointing into the board's Source folder.
		assertEquals(List.of(folder("SDK/SoC/virt-rv/Board/qemu-virt-rv/Source/ram.ld")),
				value(linker, RV + "cpp.linker.scriptfile"));
		assertEquals("--specs=picolibc.specs -nostartfiles", value(linker, RV + "cpp.linker.other"));
		// -Wl,--gc-sections goes to the linker's -Xlinker option
		assertEquals(List.of("--gc-sections"), value(linker, RV + "cpp.linker.flags"));
	}

	@Test
	void armBoardGetsTheArmToolchainItsTargetFlagsAndTheCopiedIncludeFolders() throws Exception {
		TestPackages.install();
		// The five-argument overload passes no core and no settings, so the target options come
		// only from the ARM board's own flags.
		IProject project = ProjectCreator.create("armcount", "mps2-an385", "app-counter", null, null);
		IConfiguration debug = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		// The project type id shows that this board selected the ARM managed build type rather
		// than the RISC-V one.
		assertEquals("ilg.gnuarmeclipse.managedbuild.cross.target.armelf",
				ManagedBuildManager.getBuildInfo(project).getManagedProject().getProjectType().getId());
		assertEquals("GNU Tools for ARM Embedded Processors", value(debug.getToolChain(), ARM + "toolchain.name"));
		// the flags that name a target option's value are taken into that option
		assertEquals(ARM + "arm.target.family.mcpu.cortex-m3", value(debug.getToolChain(), ARM + "arm.target.family"));
		assertEquals(ARM + "arm.target.instructionset.thumb", value(debug.getToolChain(), ARM + "arm.target.instructionset"));
		assertEquals("", value(debug.getToolChain(), ARM + "target.other"));
		// The same include order as the RISC-V case, with the mps2 SoC folder in the board path.
		assertEquals(List.of(folder("SDK/SoC/mps2/Board/mps2-an385/Include"), folder("SDK/Common/Include"),
				folder("application/src")), value(tool(debug, "GNU Arm Cross C Compiler"), ARM + "c.compiler.include.paths"));
		// The ARM board links with flash.ld instead of the RISC-V board's ram.ld.
		assertEquals(List.of(folder("SDK/SoC/mps2/Board/mps2-an385/Source/flash.ld")),
				value(tool(debug, "GNU Arm Cross C++ Linker"), ARM + "cpp.linker.scriptfile"));
	}
}
