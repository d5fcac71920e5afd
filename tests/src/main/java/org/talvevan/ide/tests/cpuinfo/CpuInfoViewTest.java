/*
 * Runs a real debug session and checks the CPU information view against what gdb reads directly.
 * launch builds sv39.c with the RISC-V cross gcc into a new project, starts it under an OpenOCD
 * configuration and waits for the stop. The test then lets the program run into its fault,
 * suspends it and records registers through gdb. It compares those with the view's table, ISA
 * detail, console and fault tree, and with the editor, reference and MMU views that the tree's
 * rows open. end runs in finally so views, editors and the launch do not carry over into later
 * tests.
 */
package org.talvevan.ide.tests.cpuinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.talvevan.ide.tests.debug.DebugStackTest.waitFor;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIConsoleStreamOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.tests.binaryanalyzer.LaunchSelectionTest;
import org.talvevan.ide.tests.debug.DebugStackTest;

/**
 * The CPU information view on the test program tests/data/riscv/sv39.c built with -DFAULT,
 * run by QEMU and gdb-multiarch behind a launch of the OpenOCD type; the probe's monitor commands
 * are answered by the probe stand-in from QEMU's registers.
 */
public class CpuInfoViewTest {

	/**
	 * The view's id; end also hides this view, together with the MMU and reference views.
	 */
	private static final String VIEW = "org.talvevan.ide.tools.cpuinfo.CpuInfoView";

	/**
	 * Reads a field declared by the object's own class, not a superclass. T is unchecked, so a
	 * wrong type only fails where the value is used.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/**
	 * Fires the button's selection listeners directly, as a click would, without the widget
	 * needing focus.
	 */
	static void click(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Builds sv39.c (with the defines) into the new project's Debug/sv39.elf and starts it under an
	 * OpenOCD launch that stops at the symbol; returns the launch once the program stopped there.
	 */
	static ILaunch launch(String name, String stopAt, String... defines) throws Exception {
		// Keeps the debug UI from switching perspective when the program suspends, so the views
		// the test opens stay in the active page.
		InstanceScope.INSTANCE.getNode("org.eclipse.debug.ui").put("org.eclipse.debug.ui.switch_perspective_on_suspend", "never");
		IProject project = LaunchSelectionTest.cProject(name);
		File folder = project.getLocation().toFile();
		new File(folder, "Debug").mkdirs();
		// The source is copied from the test bundle, replacing any earlier copy.
		try (InputStream in = Platform.getBundle("org.talvevan.ide.tests").getEntry("data/riscv/sv39.c").openStream()) {
			Files.copy(in, new File(folder, "sv39.c").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The defines are appended after the source file, and gcc accepts -D options anywhere on
		// the line. The defsym options place 0x100000 bytes (1 MiB) of flash at 0x80000000 and the
		// same of RAM at 0x80100000.
		List<String> gcc = new ArrayList<>(List.of("riscv64-unknown-elf-gcc", "-march=rv64imac", "-mabi=lp64", "-misa-spec=2.2",
				"-mcmodel=medany", "-g", "-O0", "--specs=picolibc.specs",
				"-Wl,--defsym=__flash=0x80000000,--defsym=__flash_size=0x100000,--defsym=__ram=0x80100000,--defsym=__ram_size=0x100000",
				"-o", "Debug/sv39.elf", "sv39.c"));
		gcc.addAll(List.of(defines));
		// inheritIO shows compiler messages in the test output; a non-zero exit fails before any
		// launch is made.
		assertEquals(0, new ProcessBuilder(gcc).directory(folder).inheritIO().start().waitFor());
		project.refreshLocal(IProject.DEPTH_INFINITE, null);
		ILaunchConfigurationWorkingCopy copy = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(DebugStackTest.OPENOCD).newInstance(project, name);
		copy.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", name);
		copy.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "Debug/sv39.elf");
		// The stop-at symbol, main in the test, is where the session halts; waitFor returns only
		// once a debug target exists and is suspended.
		copy.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.stopAt", stopAt);
		ILaunch launch = DebugStackTest.launch(copy.doSave(), "debug");
		waitFor(() -> launch.getDebugTarget() != null && launch.getDebugTarget().isSuspended(), "the stop at " + stopAt);
		return launch;
	}

	/** Closes the views and editors the test opened and ends the launch. */
	static void end() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Each view is hidden only if it is open; closeAllEditors with false discards unsaved
		// changes without asking.
		for (String id : List.of(VIEW, RiscvMmuViewTest.VIEW, "org.talvevan.ide.tools.riscv.reference.view")) {
			IViewPart view = page.findView(id);
			if (view != null) {
				page.hideView(view);
			}
		}
		page.closeAllEditors(false);
		// The launches are ended through DebugStackTest's helper after the UI parts are closed.
		new DebugStackTest().terminateLaunches();
	}

	/** What gdb's console prints for the command, asked directly. */
	static String gdb(ILaunch launch, String command) {
		// Finds the session's GDBControl through a services tracker for the launch's DSF session
		// id. It then runs the text as a console command wrapped in MI interpreter-exec and keeps
		// only console-stream records, so other out-of-band records are dropped.
		GDBControl gdb = (GDBControl) new DsfServicesTracker(GdbPlugin.getBundleContext(), ((GdbLaunch) launch).getSession().getId())
				.getService(IMICommandControl.class);
		StringBuilder text = new StringBuilder();
		for (MIOOBRecord record : gdb.runCommand((MICommand<?>) gdb.getCommandFactory().createMIInterpreterExecConsole(gdb.getContext(), command))
				.getMIOOBRecords()) {
			if (record instanceof MIConsoleStreamOutput) {
				text.append(((MIConsoleStreamOutput) record).getString());
			}
		}
		return text.toString();
	}

	/** A register's value as gdb reads it from QEMU. */
	static long register(ILaunch launch, String name) {
		// The register name goes into the regex unescaped. gdb prints the name, spaces and a hex
		// value, so "pc  0x80000123" gives 0x80000123; parseUnsignedLong also accepts values with
		// the top bit set.
		Matcher m = Pattern.compile(name + "\\s+0x([0-9a-f]+)").matcher(gdb(launch, "info reg " + name));
		assertTrue(m.find(), name);
		return Long.parseUnsignedLong(m.group(1), 16);
	}

	/** The value of the expression, as gdb's "output/x" prints it. */
	static long value(ILaunch launch, String expression) {
		// The hex number must end the output; Long.decode reads the 0x prefix kept in the group.
		Matcher m = Pattern.compile("(0x[0-9a-f]+)$").matcher(gdb(launch, "output/x " + expression));
		assertTrue(m.find(), expression);
		return Long.decode(m.group(1));
	}

	/** The rows of the tree by category and item: the Value column, then the Details column. */
	private static Map<String, String[]> rows(TreeViewer viewer) {
		// expandAll runs first so the items of collapsed categories exist. Keys are
		// "Category/Item", such as "Trap Analysis/Code", and map to the texts of columns 1 and 2.
		viewer.expandAll();
		Map<String, String[]> rows = new HashMap<>();
		for (TreeItem category : viewer.getTree().getItems()) {
			for (TreeItem item : category.getItems()) {
				rows.put(category.getText(0) + "/" + item.getText(0), new String[] { item.getText(1), item.getText(2) });
			}
		}
		return rows;
	}

	/** Double-clicks the row of the tree. */
	private static void open(TreeViewer viewer, String category, String item) {
		for (TreeItem c : viewer.getTree().getItems()) {
			for (TreeItem i : c.getItems()) {
				if (c.getText(0).equals(category) && i.getText(0).equals(item)) {
					viewer.getTree().setSelection(i);
					// Setting the selection and then sending DefaultSelection delivers what a
					// double-click would to the view's listeners; fail is reached only when no
					// category and item pair matched.
					viewer.getTree().notifyListeners(SWT.DefaultSelection, new Event());
					return;
				}
			}
		}
		fail("no row " + category + "/" + item);
	}

	@Test
	void showsTheHartsIdentityAndItsPageFault() throws Exception {
		// main is the initial stop, and -DFAULT builds the variant that takes the page fault.
		ILaunch launch = launch("cpuinfo", "main", "-DFAULT");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// the program runs into its page fault, where the hart stays
			launch.getDebugTarget().resume();
			// The test waits until the target runs, gives it half a second to reach the fault,
			// then suspends it, so the registers read below describe the trapped hart.
			waitFor(() -> !launch.getDebugTarget().isSuspended(), "the run");
			Thread.sleep(500);
			launch.getDebugTarget().suspend();
			waitFor(launch.getDebugTarget()::isSuspended, "the stop");
			// Read through gdb before the view opens; these are the reference values for the
			// view's rows.
			long misa = register(launch, "misa");
			long marchid = register(launch, "marchid");
			long pc = register(launch, "pc");
			long mstatus = register(launch, "mstatus");

			IViewPart view = page.showView(VIEW);
			Label status = field(view, "cpuInfoStatusLabel");
			// Ready means the view has picked up the debug session; only then is refresh clicked.
			waitFor(() -> "Ready".equals(status.getText()), "the view to follow the session");
			click(field(view, "refreshCpuInfoButton"));
			waitFor(() -> status.getText().startsWith("CPU info updated"), "the CPU information");
			assertEquals("CPU info updated (OpenOCD)", status.getText());
			TableViewer table = field(view, "cpuInfoTableViewer");
			// With one hart there is one row. Selecting it and firing Selection fills the ISA
			// detail text.
			assertEquals(1, table.getTable().getItemCount());
			table.getTable().select(0);
			table.getTable().notifyListeners(SWT.Selection, new Event());
			// Columns 0, 1, 2 and 4 are compared: hart 1, marchid in lowercase hex, mhartid 0x0
			// and the ISA string. Column 3 and column 5 are read but not checked.
			String[] row = new String[6];
			for (int i = 0; i < row.length; i++) {
				row[i] = table.getTable().getItem(0).getText(i);
			}
			// Builds the expected ISA from misa: each set bit n among the 26 letter bits appends
			// 'A'+n, so bit 0 gives A and bit 8 gives I, after the RV64 prefix of the rv64imac
			// build.
			StringBuilder isa = new StringBuilder("RV64");
			for (int bit = 0; bit < 26; bit++) {
				if ((misa >> bit & 1) != 0) {
					isa.append((char) ('A' + bit));
				}
			}
			assertEquals(List.of("1", "0x" + Long.toHexString(marchid), "0x0", isa.toString()), List.of(row[0], row[1], row[2], row[4]));
			String detail = ((Text) field(view, "isaDetailText")).getText();
			// %016X prints misa as 16 uppercase hex digits, the form the detail text must contain.
			assertTrue(detail.contains(String.format("Raw      : 0x%016X", misa)), detail);
			assertTrue(detail.contains("MXL      : RV64"), detail);
			// each command with its answer in the console
			IDocument console = ((TextConsole) Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
					.filter(c -> c.getName().equals("Example CPU Info")).findFirst().get()).getDocument();
			// The test waits for the echoed riscv info command, then checks that the cpuinfo
			// answer shows MARCHID with gdb's value.
			waitFor(() -> console.get().contains("> thread apply all monitor riscv info"), "the console");
			assertTrue(console.get().contains("MARCHID : 0x" + Long.toHexString(marchid)), console.get());

			// the fault analysis, on the page fault delegated to S-mode
			Label faultStatus = field(view, "faultStatusLabel");
			click(field(view, "analyzeFaultButton"));
			waitFor(() -> faultStatus.getText().startsWith("Analysis complete"), "the fault analysis");
			// One hart gives one tree in hartTreeViewers; that tree is polled until it holds more
			// than one category.
			assertEquals("Analysis complete - 1 hart(s)", faultStatus.getText());
			List<TreeViewer> trees = field(view, "hartTreeViewers");
			TreeViewer tree = trees.get(0);
			waitFor(() -> tree.getTree().getItemCount() > 1, "the hart's registers");
			Map<String, String[]> rows = rows(tree);
			List<String> source = Files.readAllLines(ResourcesPlugin.getWorkspace().getRoot().getProject("cpuinfo").getLocation()
					.append("sv39.c").toFile().toPath());
			// The expected line is the first source line containing "lw t1", counted from 1 as the
			// view prints it. The editor check subtracts one because text selection lines are
			// 0-based.
			int faultLine = 1 + source.indexOf(source.stream().filter(line -> line.contains("lw t1")).findFirst().get());
			// The trap value 0x40001000 is the load's faulting address, which the MMU check later
			// walks. The exception PC must equal gdb's pc, and the fault must be reported as
			// delegated to S-mode.
			assertEquals(List.of("EXCEPTION", "13", "Load page fault", "0x" + Long.toHexString(pc), "0x40001000", "Yes (to S-mode)"),
					List.of(rows.get("Trap Analysis/Type")[0], rows.get("Trap Analysis/Code")[0], rows.get("Trap Analysis/Description")[0],
							rows.get("Trap Analysis/Exception PC")[0], rows.get("Trap Analysis/Trap Value")[0],
							rows.get("Trap Analysis/Delegated")[0]));
			// The PC row shows pc as 16 hex digits with symbol and offset; the offset is pc minus
			// the address of supervisor, as gdb evaluates it.
			assertEquals(String.format("0x%016X <supervisor+%d>", pc, pc - value(launch, "(long) &supervisor")),
					rows.get("General/PC")[0]);
			assertEquals("sv39.c:" + faultLine, rows.get("General/PC")[1]);
			assertEquals("OpenOCD", rows.get("General/Debug Probe")[0]);

			// the PC opens its source line
			open(tree, "General", "PC");
			IEditorPart editor = page.getActiveEditor();
			assertEquals("sv39.c", editor.getEditorInput().getName());
			assertEquals(faultLine - 1, ((ITextSelection) ((ITextEditor) editor).getSelectionProvider().getSelection()).getStartLine());
			// Brings the CPU info view back to the front after the editor became active, before
			// its tree is used again.
			page.activate(view);

			// a register opens the reference view's CSR query with its value
			open(tree, "M-mode Registers", "mstatus");
			IViewPart reference = page.findView("org.talvevan.ide.tools.riscv.reference.view");
			// The CSR value is polled until it equals mstatus as 16 uppercase hex digits without
			// 0x. field's checked exception is rethrown unchecked because the condition cannot
			// throw one.
			waitFor(() -> {
				try {
					return String.format("%016X", mstatus).equals(((Text) field(reference, "csrCurrentValueText")).getText());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}, "the CSR query");
			page.activate(view);

			// the faulting address opens the MMU view, which finds it unmapped
			open(tree, "Trap Analysis", "MMU Translation");
			IViewPart mmu = page.findView(RiscvMmuViewTest.VIEW);
			Text translation = field(mmu, "translationDetailText");
			// The test waits until the text has its Result section, then expects the address to be
			// walked and the walk to stop at level 0 on a PTE whose V bit is 0.
			waitFor(() -> translation.getText().contains("Result"), "the translation");
			assertTrue(translation.getText().contains("Virtual Address : 0x0000000040001000"), translation.getText());
			assertTrue(translation.getText().contains("FAILED - Invalid PTE (V=0) at level 0"), translation.getText());
		} finally {
			// Runs even when an assertion failed, so the launch ends and the opened views close
			// before the next test.
			end();
		}
	}
}
