/*
 * Drives the three target commands against a launch bar configuration and checks what each one
 * does, first on a board and then on a configuration of another type. activate picks the launch
 * bar descriptor and execute runs a command by id. answer and button press a dialog's button from
 * a timer while the command is still running, and launched and gdb wait for the launch and its gdb
 * process to appear. The first test runs the commands in turn on one configuration and ends every
 * launch between them; the after-each step ends whatever is left.
 */
package org.talvevan.ide.tests.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talvevan.ide.tests.debug.DebugStackTest.OPENOCD;
import static org.talvevan.ide.tests.debug.DebugStackTest.counterProgram;
import static org.talvevan.ide.tests.debug.DebugStackTest.waitFor;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.dsf.gdb.launching.GDBProcess;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.launchbar.core.ILaunchBarManager;
import org.eclipse.launchbar.core.ILaunchDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.tools.liveservice.telnet.Telnet;

/** Load Firmware, Connect to Running Target and Flash Erase launch the launch bar's active configuration. */
public class TargetHandlersTest {
	private static final String CONNECT = "org.talvevan.ide.handlers.ConnectRunningTarget";
	private static final String ERASE = "org.talvevan.ide.handlers.FlashErase";
	private static final String LOAD = "org.talvevan.ide.handlers.LoadFirmware";

	/**
	 * Every descriptor whose name equals the configuration's is made active in turn, so with
	 * duplicate names the last in the bar's order stays active; with no match the active
	 * descriptor is unchanged.
	 */
	private static void activate(ILaunchConfiguration configuration) throws Exception {
		ILaunchBarManager bar = CDebugCorePlugin.getService(ILaunchBarManager.class);
		for (ILaunchDescriptor descriptor : bar.getLaunchDescriptors()) {
			if (descriptor.getName().equals(configuration.getName())) {
				bar.setActiveLaunchDescriptor(descriptor);
			}
		}
	}

	private static void execute(String command) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
	}

	/** Presses the button of the dialog of that title once it opens; the reference holds the title then. */
	private static AtomicReference<String> answer(String title, String buttonText) {
		AtomicReference<String> answered = new AtomicReference<>();
		Display display = Display.getCurrent();
		// The timer is armed before the command runs, so it fires while the command's dialog waits
		// for input, polling every 100 ms until a shell with the title holds the button; if no
		// such dialog appears it keeps rearming and the reference stays null.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					Button button = shell.getText().equals(title) ? button(shell, buttonText) : null;
					if (button != null) {
						// The title is stored before the press, so the caller's check right after
						// execute sees it once the dialog has been answered.
						answered.set(title);
						button.notifyListeners(SWT.Selection, null);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		return answered;
	}

	private static Button button(Composite parent, String text) {
		// The first match in depth-first, child order is returned; null when no descendant button
		// has exactly that text.
		for (Control child : parent.getChildren()) {
			Button found = child instanceof Button && ((Button) child).getText().equals(text) ? (Button) child
					: child instanceof Composite ? button((Composite) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The launch of the configuration in the mode, once it has started. */
	private static ILaunch launched(ILaunchConfiguration configuration, String mode) {
		AtomicReference<ILaunch> launch = new AtomicReference<>();
		// Polls until some launch of the mode has a configuration of the same name, and keeps the
		// first such launch in the launch manager's order.
		waitFor(() -> {
			Arrays.stream(DebugPlugin.getDefault().getLaunchManager().getLaunches())
					.filter(l -> l.getLaunchMode().equals(mode) && l.getLaunchConfiguration().getName().equals(configuration.getName()))
					.findFirst().ifPresent(launch::set);
			return launch.get() != null;
		}, "the " + mode + " launch");
		return launch.get();
	}

	private static GDBProcess gdb(ILaunch launch) {
		// Waits until a GDBProcess is among the launch's processes, then returns the first one.
		waitFor(() -> Arrays.stream(launch.getProcesses()).anyMatch(GDBProcess.class::isInstance), "gdb");
		return (GDBProcess) Arrays.stream(launch.getProcesses()).filter(GDBProcess.class::isInstance).findFirst().get();
	}

	@AfterEach
	void terminateLaunches() throws Exception {
		new DebugStackTest().terminateLaunches();
	}

	@Test
	void loadConnectAndEraseRunOnTheActiveOpenOcdConfiguration() throws Exception {
		ILaunchConfiguration configuration = counterProgram("targetCounter", OPENOCD);
		activate(configuration);

		// Load Firmware programs the board and leaves it running the program: its counter moves
		execute(LOAD);
		ILaunch download = launched(configuration, "download");
		waitFor(gdb(download)::isTerminated, "gdb to detach");
		// After gdb detaches, some other process of the download launch must still be alive, which
		// is what the board running on shows here.
		assertTrue(Arrays.stream(download.getProcesses()).anyMatch(p -> !p.isTerminated()), "the board runs on");
		Telnet telnet = Telnet.getInstance();
		assertTrue(telnet.isConnect());
		String address = "0x80100000";
		// Two reads of the same 4-byte word, taken 50 ms apart, must differ, showing the loaded
		// program is counting.
		String first = telnet.getTelnet(1, address, 4, 32).getValue();
		Thread.sleep(50);
		assertNotEquals(first, telnet.getTelnet(2, address, 4, 32).getValue());
		// Ends the download launch so that Connect starts with no launch of this configuration
		// running.
		terminateLaunches();

		// Connect stops the running board where it is, without loading: the counter has already counted
		execute(CONNECT);
		ILaunch attach = launched(configuration, "attach");
		// The target must exist and be suspended before the expression can be read; a counter
		// above zero shows the program ran before the attach and was not restarted.
		waitFor(() -> attach.getDebugTarget() != null && attach.getDebugTarget().isSuspended(), "the attached target to stop");
		assertTrue(Long.parseLong(DebugStackTest.liveService(attach).evaluateExpression("counter")) > 0);
		terminateLaunches();

		// Flash Erase asks, then fills the program's sections with 0xff and leaves the board on
		AtomicReference<String> asked = answer("Flash Erase", "OK");
		execute(ERASE);
		assertEquals("Flash Erase", asked.get());
		ILaunch erase = launched(configuration, "erase");
		waitFor(gdb(erase)::isTerminated, "gdb to detach");
		// After the erase, the word at 0x80000000 reads as four 0xff bytes.
		assertEquals("ffffffff", Telnet.getInstance().getTelnet(3, "0x80000000", 4, 32).getValue());
	}

	@Test
	void aConfigurationOfAnotherTypeGetsTheHandlersError() throws Exception {
		// A configuration of the launch type given here; each handler must refuse it with its own
		// dialog, title paired with command below.
		activate(counterProgram("qemuCounter", "org.talvevan.debug.gdbjtag.qemu.riscv.launchConfigurationType"));
		for (String[] command : new String[][] { { CONNECT, "Unsupported Debug Interface" }, { ERASE, "Flash Erase Required" },
				{ LOAD, "Start OpenOCD Required" } }) {
			AtomicReference<String> shown = answer(command[1], "OK");
			execute(command[0]);
			assertEquals(command[1], shown.get());
		}
		// None of the refused commands leaves a launch behind.
		assertEquals(0, DebugPlugin.getDefault().getLaunchManager().getLaunches().length);
	}
}
