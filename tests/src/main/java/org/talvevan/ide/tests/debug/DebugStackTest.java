package org.talvevan.ide.tests.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;
import org.talvevan.ide.tests.binaryanalyzer.LaunchSelectionTest;
import org.talvevan.ide.tools.liveservice.debug.launch.livedata.IGDBLiveDataService;
import org.talvevan.ide.tools.liveservice.debug.ui.views.DebugContextManager;
import org.talvevan.ide.tools.liveservice.debug.ui.views.IDebugContextManagerListener;
import org.talvevan.ide.tools.liveservice.telnet.GdbValueConverter;
import org.talvevan.ide.tools.liveservice.telnet.Telnet;

/**
 * The debug stack on the test program, a RISC-V program counting a global in a loop: the OpenOCD
 * launch runs it on QEMU under gdb-multiarch and stops at main, the live-data service reads the
 * counter while it runs, and the OpenOCD telnet channel reads what gdb reads.
 */
public class DebugStackTest {
	public static final String OPENOCD = "ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType";

	/** Waits, running the UI, until the condition holds. */
	public static void waitFor(BooleanSupplier condition, String what) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * A C project holding Debug/counter.elf, built from tests/data/riscv/counter.c by Debian's
	 * toolchain as README says, and a launch configuration of the type for it.
	 */
	public static ILaunchConfiguration counterProgram(String name, String type) throws Exception {
		// the platform asks before it switches to the Debug perspective; nobody answers in the tests
		InstanceScope.INSTANCE.getNode("org.eclipse.debug.ui").put("org.eclipse.debug.ui.switch_perspective_on_suspend", "never");
		InstanceScope.INSTANCE.getNode("org.eclipse.debug.ui").put("org.eclipse.debug.ui.switch_to_perspective", "never");
		IProject project = LaunchSelectionTest.cProject(name);
		File debug = new File(project.getLocation().toFile(), "Debug");
		debug.mkdirs();
		try (InputStream in = FileLocator.openStream(FrameworkUtil.getBundle(DebugStackTest.class), new Path("data/riscv/counter.c"), false)) {
			Files.copy(in, new File(debug, "counter.c").toPath());
		}
		Process gcc = new ProcessBuilder("riscv64-unknown-elf-gcc", "-march=rv32imac", "-mabi=ilp32", "-g", "-O0", "--specs=picolibc.specs",
				"-Wl,--defsym=__flash=0x80000000,--defsym=__flash_size=0x100000,--defsym=__ram=0x80100000,--defsym=__ram_size=0x100000",
				"-o", "counter.elf", "counter.c").directory(debug).redirectErrorStream(true).start();
		String output = new String(gcc.getInputStream().readAllBytes());
		assertEquals(0, gcc.waitFor(), output);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		ILaunchConfigurationWorkingCopy copy = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(type)
				.newInstance(project, name);
		copy.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", name);
		copy.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "Debug/counter.elf");
		return copy.doSave();
	}

	/** Launches on a worker thread, as the platform does, and waits for the launch. */
	public static ILaunch launch(ILaunchConfiguration configuration, String mode) throws Exception {
		CompletableFuture<ILaunch> launch = CompletableFuture.supplyAsync(() -> {
			try {
				return configuration.launch(mode, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		waitFor(launch::isDone, "the launch");
		return launch.get();
	}

	public static IGDBLiveDataService liveService(ILaunch launch) {
		return new DsfServicesTracker(GdbPlugin.getBundleContext(), ((GdbLaunch) launch).getSession().getId())
				.getService(IGDBLiveDataService.class);
	}

	/** Ends every launch; QEMU and gdb must be gone. */
	@AfterEach
	public void terminateLaunches() throws Exception {
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			launch.terminate();
			for (IProcess process : launch.getProcesses()) {
				waitFor(process::isTerminated, process.getLabel() + " to end");
			}
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
		}
	}

	/** Records what the context manager tells its view. */
	private static IDebugContextManagerListener recorder(List<String> calls) {
		return new IDebugContextManagerListener() {
			@Override
			public void handleSession(String targetId) {
				calls.add(targetId == null ? "no session" : "session");
			}

			@Override
			public void handleSuspend() {
				calls.add("suspend");
			}

			@Override
			public void handleResume() {
				calls.add("resume");
			}

			@Override
			public void handleExited() {
				calls.add("exited");
			}

			@Override
			public void handleOther() {
				calls.add("other");
			}
		};
	}

	@Test
	void liveDataServiceReadsTheRunningCounterAndTelnetReadsWhatGdbReads() throws Exception {
		List<String> calls = new CopyOnWriteArrayList<>();
		DebugContextManager manager = new DebugContextManager(recorder(calls));
		ILaunch launch = launch(counterProgram("liveCounter", OPENOCD), "debug");
		IDebugTarget target = launch.getDebugTarget();
		waitFor(target::isSuspended, "the stop at main");
		assertTrue(target.getThreads()[0].getTopStackFrame().getName().startsWith("main() at counter.c:"));
		assertEquals("liveCounter", manager.getProject().getName());
		IGDBLiveDataService live = liveService(launch);
		assertTrue(live.isRegistered());
		// the variable objects and frames the live views build on
		MIVarCreateInfo counter = live.createVar("counter");
		assertEquals("volatile unsigned int", counter.getType());
		assertEquals(0, counter.getNumChildren());
		assertEquals("4", live.infoVarSizeExpression("counter").getValue());
		assertTrue(live.showVarAttributes(counter.getName()).isEditable());
		assertEquals("main", live.gdbWhereLocation().getMIFrames()[0].getFunction());
		assertEquals(List.of("counter", "sample"), live.gdbInfosymbolInfoVariables().getVariables().stream().map(v -> v.getName()).toList());
		assertTrue(live.createVar("nosuch").isError());

		target.resume();
		waitFor(() -> !target.isSuspended(), "the target to run");
		String first = live.evaluateExpression("counter");
		Thread.sleep(50);
		String second = live.updateVar(counter.getName()).getMIVarChanges()[0].getValue();
		assertTrue(Long.parseLong(second) > Long.parseLong(first), first + " then " + second);
		assertTrue(!target.isSuspended());

		target.suspend();
		waitFor(target::isSuspended, "the target to stop");
		MemoryByte[] bytes = manager.getDebugger().readMemory("&counter", 4);
		byte[] gdb = new byte[4];
		for (int i = 0; i < 4; i++) {
			gdb[i] = bytes[i].getValue();
		}
		String address = "0x" + Long.toHexString(Long.parseLong(live.evaluateExpression("(unsigned long)&counter")));
		Telnet telnet = new Telnet();
		Telnet.getInstance();
		assertTrue(telnet.isConnect());
		assertEquals(HexFormat.of().formatHex(gdb), telnet.getTelnet(1, address, 4, 32).getValue());

		launch.terminate();
		waitFor(() -> calls.contains("no session"), "the end of the session");
		manager.dispose();
		// reading while the target runs is no stop of it
		assertEquals(List.of("session", "resume", "suspend", "resume", "suspend", "exited", "no session"), calls);
	}

	/** Live Watch records each value gdb reports as its hex bits and its natural C value. */
	@Test
	void gdbValuesGiveTheirHexBitsAndNaturalValue() {
		assertConverted("0xffffffff", "-1", GdbValueConverter.convert("-1", "NATURAL.Format", "int", 32));
		assertConverted("0x2a", "42", GdbValueConverter.convert("0x2a", "HEX.Format", "unsigned char", 32));
		assertConverted("0x0000002a", "42", GdbValueConverter.convert("101010", "BINARY.Format", "volatile unsigned int", 32));
		// gdb shows a char with its character, a pointer with its symbol
		assertConverted("0x41", "A", GdbValueConverter.convert("65 'A'", "NATURAL.Format", "char", 32));
		assertConverted("0x0000000080100000", "2148532224", GdbValueConverter.convert("0x80100000 <counter>", "NATURAL.Format", "unsigned long", 64));
		// what has no C scalar type stays as gdb gave it
		assertConverted("{...}", "{...}", GdbValueConverter.convert("{...}", "NATURAL.Format", "struct sample", 32));
	}

	private static void assertConverted(String hex, String natural, GdbValueConverter.ConvertedValue value) {
		assertEquals(hex + " " + natural, value.hexDisplay + " " + value.cppDisplay);
	}
}
