/*
 * Builds GCC 10 projects without the wizard and checks the conversion to GCC 13. configuration
 * writes .cproject XML with the toolchain options that the converter reads, project wraps one or
 * more configurations in a C project, and qemuLaunch saves a launch whose attributes use the old
 * plug-in prefix. saved parses .cproject from disk again through MbsXml, so assertions see what
 * the converter wrote, and value looks an option up by its full id in the toolchain and then in
 * the tools. Tests either run the command on a Project Explorer selection, capturing its message
 * dialogs with messagesWhile, or call the ConvertGcc10toGcc13 methods directly.
 * ConvertAllGcc10toGcc13Test reuses these helpers.
 */
package org.talvevan.ide.tests.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.MbsXml;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.project.convert.ConvertGcc10toGcc13;
import org.talvevan.ide.tests.binaryanalyzer.LaunchSelectionTest;

/** The project selected in the Project Explorer converted from GCC 10 to GCC 13; the rules of the arch string and the QEMU launch. */
public class ConvertGcc10toGcc13Test {

	/**
	 * Prefix of every option id. option and value both prepend it, so tests name options by their
	 * short suffix.
	 */
	static final String OPTION = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.";
	/**
	 * Launch attributes carry OLD before conversion and NEW after it. The launch type itself is
	 * always looked up under NEW.
	 */
	static final String OLD = "ilg.gnumcueclipse.debug.gdbjtag.qemu.";
	static final String NEW = "org.talvevan.debug.gdbjtag.qemu.";

	/**
	 * For example, option("command.prefix", "string", "x") gives <option
	 * id="ilg.gnumcueclipse.managedbuild.cross.riscv.option.command.prefix" valueType="string"
	 * value="x"/>. Other tests remove an option by replacing this exact text.
	 */
	static String option(String id, String type, String value) {
		return "<option id=\"" + OPTION + id + "\" valueType=\"" + type + "\" value=\"" + value + "\"/>";
	}

	/** A configuration of the GCC 10 toolchain: base and fp as their option values end, flags among the letters b, k, p, v. */
	static String configuration(String name, String base, String fp, String flags, String isaExtensions) {
		StringBuilder c = new StringBuilder("<configuration id=\"" + name + "\" name=\"" + name + "\">"
				+ "<toolChain id=\"tc." + name + "\" name=\"RISC-V Nuclei GCC\">" + option("toolchain.name", "string", "RISC-V Nuclei GCC")
				+ option("command.prefix", "string", "riscv-nuclei-elf-"));
		// These tool commands are present but empty, so the converter finds an option to
		// overwrite, such as command.c, which becomes "gcc".
		for (String id : "toolchain.id command.suffix command.c command.cpp command.ar command.objcopy command.objdump command.size command.make command.rm".split(" ")) {
			c.append(option(id, "string", ""));
		}
		// For example, base "rv32i" and fp "single" give the values OPTION + "base.rv32i" and
		// OPTION + "isa.fp.single".
		c.append(option("target.isa.base", "enumerated", OPTION + "base." + base)).append(option("target.isa.fp", "enumerated", OPTION + "isa.fp." + fp));
		// Multiply, atomic and compressed are always on, which together with the base and fp gives
		// the imac letters, for example rv32imafc with single float.
		for (String id : "multiply atomic compressed".split(" ")) {
			c.append(option("target.isa." + id, "boolean", "true"));
		}
		// Each pair is an extension option's suffix and its flag letter. flags.contains is used,
		// so the order of the letters in flags does not matter; for example "bv" sets rvb and
		// vector true and rvk and dsp false.
		String[][] extensions = { { "rvb", "b" }, { "rvk", "k" }, { "dsp", "p" }, { "vector", "v" } };
		for (String[] e : extensions) {
			c.append(option("target.isa.extension." + e[0], "boolean", String.valueOf(flags.contains(e[1]))));
		}
		// Every configuration carries the libncrt small specs, libm for the C linker and
		// -nostartfiles for the C++ linker, which are the inputs that the conversion rewrites.
		return c.append(option("target.isa.extensions", "string", isaExtensions))
				.append(option("target.other", "string", "--specs=libncrt_small.specs"))
				.append("<tool id=\"c.linker\" name=\"GNU C Linker\" command=\"gcc\"><option id=\"" + OPTION
						+ "c.linker.libs\" valueType=\"libs\"><listOptionValue value=\"m\"/></option></tool>")
				.append("<tool id=\"cpp.linker\" name=\"GNU C++ Linker\" command=\"g++\">" + option("cpp.linker.other", "string", "-nostartfiles")
						+ "</tool></toolChain></configuration>")
				.toString();
	}

	/** An open C project made with the managed build stand-in, holding these configurations. */
	static IProject project(String name, String... configurations) throws Exception {
		IProject project = LaunchSelectionTest.cProject(name);
		// The configurations are joined with no separator under a cproject root of the RISC-V
		// cross ELF project type.
		String cproject = "<cproject projectType=\"ilg.gnumcueclipse.managedbuild.cross.riscv.target.elf\">" + String.join("", configurations) + "</cproject>";
		project.getFile(".cproject").create(new ByteArrayInputStream(cproject.getBytes()), true, null);
		return project;
	}

	/** The project's QEMU launch "NAME_debug_qemu", with these attributes under the GCC 10 plug-in's prefix. */
	static void qemuLaunch(IProject project, Map<String, Object> attributes) throws Exception {
		// The launch is stored in the project under the name NAME_debug_qemu, which is the name
		// that launch searches for.
		ILaunchConfigurationWorkingCopy copy = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(NEW + "riscv.launchConfigurationType").newInstance(project, project.getName() + "_debug_qemu");
		copy.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName());
		// Each key gets the OLD prefix. Values can be strings or booleans, since setAttribute has
		// overloads for both.
		attributes.forEach((key, value) -> copy.setAttribute(OLD + key, value));
		copy.doSave();
	}

	/** A GCC 10 project: rv32imafc with the b and v flags, the libncrt specs, libm, and a QEMU launch of a core with f. */
	static IProject gcc10Project(String name) throws Exception {
		IProject project = project(name, configuration("Debug", "rv32i", "single", "bv", ""));
		// These attributes are a 32-bit client command line, an f core, the rvb and vector
		// extension flags, and a board and server path that assertConverted expects to see
		// rewritten.
		qemuLaunch(project, Map.of("gdbClientOtherCommands", "set mem inaccessible-by-default off\nset arch riscv:rv32", "gdbCoreName", "n300f",
				"gdbDownloadName", "ilm", "gdbServerBoardName", "nuclei_n", "gdbServerExecutable", "${qemu_path}/qemu-system-riscv32",
				"extension.rvb", true, "extension.vector", true));
		return project;
	}

	/** The configuration as the project's .cproject holds it now. */
	static IConfiguration saved(IProject project, String name) throws Exception {
		// getContents(true) reads the file even if the workspace is out of sync with the disk. The
		// stream is closed when the loop ends.
		try (InputStream in = project.getFile(".cproject").getContents(true)) {
			for (IConfiguration c : MbsXml.readBuildInfo(project, in).getManagedProject().getConfigurations()) {
				if (c.getName().equals(name)) {
					return c;
				}
			}
		}
		// Null when no configuration has that name, so a following value call would throw.
		return null;
	}

	static Object value(IConfiguration configuration, String id) {
		// The toolchain is searched first. Each tool is tried only while nothing has been found,
		// so the first match wins. An id found nowhere makes getValue throw NullPointerException.
		IOption option = configuration.getToolChain().getOptionBySuperClassId(OPTION + id);
		for (ITool tool : configuration.getTools()) {
			option = option != null ? option : tool.getOptionBySuperClassId(OPTION + id);
		}
		return option.getValue();
	}

	static Map<String, Object> launch(IProject project) throws Exception {
		// Returns the attributes of the first launch named NAME_debug_qemu, or null if there is
		// none.
		for (ILaunchConfiguration c : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations()) {
			if (c.getName().equals(project.getName() + "_debug_qemu")) {
				return c.getAttributes();
			}
		}
		return null;
	}

	/** Selects the element in the Project Explorer, runs the conversion and gives the texts of the message boxes it showed, each closed. */
	private static List<String> convert(Object selected) throws Exception {
		// The conversion handler reads the explorer's selection, so the view is shown and given
		// the selection first.
		CommonNavigator explorer = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(IPageLayout.ID_PROJECT_EXPLORER);
		explorer.selectReveal(new StructuredSelection(selected));
		// The selection is asserted before the command runs, so a failure here separates a
		// selection problem from a conversion problem.
		assertEquals(selected, explorer.getCommonViewer().getStructuredSelection().getFirstElement());
		return messagesWhile(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("org.talvevan.ide.project.convert.commands.convertGcc10toGcc13", null));
	}

	/** Runs the action and gives the texts of the message boxes it showed, each closed. */
	public static List<String> messagesWhile(Callable<?> action) throws Exception {
		// A modal dialog runs its own event loop, so this timer keeps firing on the UI thread
		// while action.call blocks. Every 50 ms it records the text of any open MessageDialog and
		// closes the dialog, which lets the action go on.
		List<String> messages = new ArrayList<>();
		// message is a private field of IconAndMessageDialog, so it is read by reflection.
		Field message = IconAndMessageDialog.class.getDeclaredField("message");
		message.setAccessible(true);
		Display display = Display.getCurrent();
		// An array, so that the anonymous Runnable can read the flag and the finally block can set
		// it.
		boolean[] done = { false };
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				// JFace stores a window in its shell's data, which is how a MessageDialog is
				// recognized. Once done is set, the loop runs over no shells.
				for (Shell shell : done[0] ? new Shell[0] : display.getShells()) {
					if (shell.getData() instanceof MessageDialog) {
						try {
							messages.add((String) message.get(shell.getData()));
						} catch (IllegalAccessException e) {
							// run cannot throw a checked exception, so the reflection failure is
							// wrapped.
							throw new IllegalStateException(e);
						}
						((MessageDialog) shell.getData()).close();
					}
				}
				// The timer stops rescheduling itself once the action has returned; a firing that
				// was already queued does nothing.
				if (!done[0]) {
					display.timerExec(50, this);
				}
			}
		});
		try {
			action.call();
		} finally {
			// Set in finally, so a throwing action still stops the timer.
			done[0] = true;
		}
		return messages;
	}

	/** Checks everything the conversion changes in the project. */
	static void assertConverted(IProject project) throws Exception {
		// The expected values follow from gcc10Project. The b flag becomes _zba_zbb_zbc_zbs, and
		// the v flag on rv32 with single float becomes _zve32f; both flags are then cleared. libm
		// is replaced by three libraries, the link flag is appended to -nostartfiles, the launch
		// keys move from OLD to NEW with a new board name and QEMU path, and the Linux Tools
		// prefix is set in the project's preferences.
		IConfiguration debug = saved(project, "Debug");
		assertEquals("riscv64-unknown-elf-", value(debug, "command.prefix"));
		assertEquals("RISC-V GCC/Newlib", value(debug, "toolchain.name"));
		assertEquals("gcc", value(debug, "command.c"));
		assertEquals("_zba_zbb_zbc_zbs_zve32f", value(debug, "target.isa.extensions"));
		assertEquals(false, value(debug, "target.isa.extension.rvb"));
		assertEquals(false, value(debug, "target.isa.extension.vector"));
		assertEquals(List.of("ncrt_small", "fileops_uart", "heapops_basic"), value(debug, "c.linker.libs"));
		assertEquals("-nostartfiles -Wl,--no-warn-rwx-segments", value(debug, "cpp.linker.other"));
		Map<String, Object> launch = launch(project);
		assertFalse(launch.keySet().stream().anyMatch(k -> k.startsWith(OLD)), launch.toString());
		assertEquals("_zba_zbb_zbc_zbs_zve32f", launch.get(NEW + "other.extensions"));
		assertEquals("nuclei_evalsoc", launch.get(NEW + "gdbServerBoardName"));
		assertEquals("n300f", launch.get(NEW + "gdbCoreName"));
		assertEquals("${qemu_riscv32_path}/${qemu_riscv32_executable}", launch.get(NEW + "gdbServerExecutable"));
		String linuxtools = "org.eclipse.linuxtools.tools.launch.core";
		assertEquals("riscv64-unknown-elf-", new ProjectScope(project).getNode(linuxtools).get(linuxtools + ".LinuxtoolsPrefix", null));
	}

	@Test
	void selectedGcc10ProjectConvertedToGcc13() throws Exception {
		IProject project = gcc10Project("gcc10One");
		// Exactly one message box, the success message, is expected.
		assertEquals(List.of("This project converted successfully . Please rebuild it"), convert(project));
		assertConverted(project);
		assertFalse(new ConvertGcc10toGcc13().isGCC10Project(project));
	}

	@Test
	void otherProjectsAndSelectionsLeftAlone() throws Exception {
		IProject gcc13 = project("gcc13One", configuration("Debug", "rv32i", "single", "", "").replace("riscv-nuclei-elf-", "riscv64-unknown-elf-"));
		// The bytes are captured before the command, so the file can be compared afterwards to
		// prove that it was not touched.
		byte[] cproject = gcc13.getFile(".cproject").getContents().readAllBytes();
		assertEquals(List.of("It is not a TalveVan RISC-V C/C++ gcc10 project, can not be to converted"), convert(gcc13));
		assertArrayEquals(cproject, gcc13.getFile(".cproject").getContents().readAllBytes());
		// a folder is not one of the elements the handler maps to its project
		IProject gcc10 = gcc10Project("gcc10Folder");
		IFolder folder = gcc10.getFolder("src");
		folder.create(true, true, null);
		// The folder's project is a GCC 10 project, but after this message its prefix must still
		// be the GCC 10 one.
		assertEquals(List.of("Please select the project"), convert(folder));
		assertEquals("riscv-nuclei-elf-", value(saved(gcc10, "Debug"), "command.prefix"));
	}

	@Test
	void archStringRules() throws Exception {
		// Each configuration is named after the case it covers. rv64 with double float and v gives
		// "v", rv64 with single float and v gives "_zve64f", and p gives "_xxldspn1x" on rv32 but
		// "_xxldsp" on rv64.
		IProject project = project("gcc10Arch", configuration("rv64fdv", "rv64i", "double", "v", ""),
				configuration("rv64fv", "rv64i", "single", "v", ""), configuration("rv32v", "rv32i", "none", "v", ""),
				configuration("rv32kp", "rv32i", "none", "kp", ""), configuration("rv64bp", "rv64i", "none", "bp", ""),
				configuration("fromExtensions", "rv32i", "single", "", "bv"), configuration("converted", "rv32i", "single", "", "_zk_zks"));
		// Only the build configurations are converted here: no launch is needed and no dialogs
		// appear.
		new ConvertGcc10toGcc13().convertBuildConfig(project);
		assertEquals("v", value(saved(project, "rv64fdv"), "target.isa.extensions"));
		assertEquals("_zve64f", value(saved(project, "rv64fv"), "target.isa.extensions"));
		// a vector flag without a float letter gives nothing, and the flags stay
		assertEquals("", value(saved(project, "rv32v"), "target.isa.extensions"));
		assertEquals(true, value(saved(project, "rv32v"), "target.isa.extension.vector"));
		assertEquals("_zk_zks_xxldspn1x", value(saved(project, "rv32kp"), "target.isa.extensions"));
		// Unlike the vector flag in rv32v, the dsp flag is cleared once it has been turned into an
		// extension.
		assertEquals(false, value(saved(project, "rv32kp"), "target.isa.extension.dsp"));
		assertEquals("_zba_zbb_zbc_zbs_xxldsp", value(saved(project, "rv64bp"), "target.isa.extensions"));
		// without flags the letters of the ISA extensions option are read; an expanded value stays
		assertEquals("_zba_zbb_zbc_zbs_zve32f", value(saved(project, "fromExtensions"), "target.isa.extensions"));
		assertEquals("_zk_zks", value(saved(project, "converted"), "target.isa.extensions"));
	}

	@Test
	void qemuLaunchRules() throws Exception {
		IProject rv64 = project("gcc10Rv64", configuration("Debug", "rv64i", "double", "", ""));
		// The rv64 base comes from the client commands. Vector with double float gives "v", and
		// dsp adds "_xxldsp", so the result is "v_xxldsp".
		qemuLaunch(rv64, Map.of("gdbClientOtherCommands", "set arch riscv:rv64", "gdbCoreName", "UX900FD", "gdbDownloadName", "ddr",
				"gdbServerBoardName", "nuclei_u", "gdbServerExecutable", "qemu", "extension.vector", true, "extension.dsp", true));
		new ConvertGcc10toGcc13().convertQemuConfig(rv64);
		assertEquals("v_xxldsp", launch(rv64).get(NEW + "other.extensions"));
		assertEquals("nuclei_evalsoc", launch(rv64).get(NEW + "gdbServerBoardName"));
		// A 64-bit base selects the 64-bit QEMU binary.
		assertEquals("qemu-system-riscv64", launch(rv64).get(NEW + "gdbMachineBit"));
		// without the client commands there is no base: no vector extension, the 32-bit QEMU
		IProject noBase = project("gcc10NoBase", configuration("Debug", "rv32i", "single", "", ""));
		// This map has no gdbClientOtherCommands key at all.
		qemuLaunch(noBase, Map.of("gdbCoreName", "n300f", "gdbDownloadName", "ilm", "gdbServerExecutable", "qemu", "extension.vector", true));
		new ConvertGcc10toGcc13().convertQemuConfig(noBase);
		assertEquals("${qemu_riscv32_path}/${qemu_riscv32_executable}", launch(noBase).get(NEW + "gdbServerExecutable"));
		// without a core name no launch can be written: the old one stays
		IProject noCore = project("gcc10NoCore", configuration("Debug", "rv32i", "single", "", ""));
		qemuLaunch(noCore, Map.of("gdbClientOtherCommands", "set arch riscv:rv32", "gdbDownloadName", "ilm"));
		new ConvertGcc10toGcc13().convertQemuConfig(noCore);
		// The NEW download name is missing because the launch was left with its old keys.
		assertNull(launch(noCore).get(NEW + "gdbDownloadName"));
	}

	@Test
	void qemuLaunchWithEmptyClientCommandsConverted() throws Exception {
		// An empty client command string is handled like a missing one: the board and the 32-bit
		// QEMU path are still converted.
		IProject project = project("gcc10EmptyCommands", configuration("Debug", "rv32i", "single", "", ""));
		qemuLaunch(project, Map.of("gdbClientOtherCommands", "", "gdbCoreName", "n300f", "gdbDownloadName", "ilm",
				"gdbServerBoardName", "nuclei_n", "gdbServerExecutable", "qemu"));
		new ConvertGcc10toGcc13().convertQemuConfig(project);
		assertEquals("nuclei_evalsoc", launch(project).get(NEW + "gdbServerBoardName"));
		assertEquals("${qemu_riscv32_path}/${qemu_riscv32_executable}", launch(project).get(NEW + "gdbServerExecutable"));
	}
}
