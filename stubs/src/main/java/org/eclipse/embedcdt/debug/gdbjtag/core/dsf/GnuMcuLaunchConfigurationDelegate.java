/*
 * Stand-in for the launch delegates of Embedded CDT's OpenOCD and J-Link debugging plug-ins and of
 * the vendor's QEMU RISC-V one, which no reachable registry serves. It starts the board (QEMU, see
 * GnuMcuGdbServerBackend), then gdb-multiarch, and drives gdb per launch mode:
 * debug: load the program, stop at the configured symbol (main); run: load and run;
 * attach: connect to the running board without loading; download: load, detach and leave the
 * board running the program; erase: fill the program's sections with 0xff, detach and leave the
 * board on.
 */
package org.eclipse.embedcdt.debug.gdbjtag.core.dsf;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.gdb.launching.GdbDebugTarget;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIConsoleStreamOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.launch.LaunchUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

@SuppressWarnings("nls")
public class GnuMcuLaunchConfigurationDelegate extends AbstractGnuMcuLaunchConfigurationDelegate {
	public static final String OPENOCD = "ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType";
	public static final String JLINK = "ilg.gnumcueclipse.debug.gdbjtag.jlink.launchConfigurationType";
	/** The prefix of each type's own attributes. */
	private static final Map<String, String> PREFIXES = Map.of(OPENOCD, "ilg.gnumcueclipse.debug.gdbjtag.openocd.",
			JLINK, "ilg.gnumcueclipse.debug.gdbjtag.jlink.",
			"org.talvevan.debug.gdbjtag.qemu.riscv.launchConfigurationType", "org.talvevan.debug.gdbjtag.qemu.");
	private static final String JTAG = "org.eclipse.cdt.debug.gdbjtag.core.";
	private static final Pattern LOADED_SECTION = Pattern.compile("0x([0-9a-fA-F]+)->0x([0-9a-fA-F]+) at \\S+: \\S+ .*\\bLOAD\\b");

	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		GdbLaunch gdbLaunch = (GdbLaunch) launch;
		checkBinaryDetails(config);
		gdbLaunch.setServiceFactory(new GnuMcuDebugServicesFactory(gdbLaunch));
		gdbLaunch.initialize();
		DsfSession session = gdbLaunch.getSession();
		try {
			run(getServerServicesSequence(session, launch, monitor));
			run(getServicesSequence(session, launch, monitor));
			DsfServicesTracker tracker = new DsfServicesTracker(GdbPlugin.getBundleContext(), session.getId());
			GDBControl gdb = (GDBControl) tracker.getService(IMICommandControl.class);
			connect(config, mode, gdbLaunch, gdb, tracker.getService(GnuMcuGdbServerBackend.class).getGdbPort());
		} catch (CoreException e) {
			cleanupLaunch(launch);
			throw e;
		}
	}

	private void run(Sequence sequence) throws CoreException {
		sequence.getExecutor().execute(sequence);
		try {
			sequence.get(60, TimeUnit.SECONDS);
		} catch (Exception e) {
			Throwable cause = e.getCause() instanceof CoreException ? e.getCause() : e;
			throw cause instanceof CoreException ? (CoreException) cause : new CoreException(Status.error(e.toString(), e));
		}
	}

	private void connect(ILaunchConfiguration config, String mode, GdbLaunch launch, GDBControl gdb, int port) throws CoreException {
		CommandFactory factory = gdb.getCommandFactory();
		String elf = LaunchUtils.verifyProgramPath(config, LaunchUtils.getCProject(config)).toOSString();
		send(gdb, factory.createMIGDBSet(gdb.getContext(), "mi-async", "on"));
		send(gdb, factory.createMIFileExecAndSymbols(gdb.getContext(), elf));
		String prefix = PREFIXES.getOrDefault(config.getType().getIdentifier(), "");
		for (String line : config.getAttribute(prefix + "gdbClientOtherCommands", "").split("\\R")) {
			if (!line.isBlank()) {
				gdb.runCommand((MICommand<?>) factory.createMIInterpreterExecConsole(gdb.getContext(), line.trim()));
			}
		}
		send(gdb, factory.createMITargetSelect(gdb.getContext(), "127.0.0.1", Integer.toString(port)));
		// as through a probe, memory writes reach the board's devices too (QEMU writes them only in this mode)
		send(gdb, factory.createMIInterpreterExecConsole(gdb.getContext(), "maintenance packet Qqemu.PhyMemMode:1"));
		if ("erase".equals(mode)) {
			erase(gdb);
		} else if (!"attach".equals(mode) && config.getAttribute(JTAG + "loadImage", true)) {
			send(gdb, factory.createMITargetDownload(gdb.getContext()));
		}
		if ("erase".equals(mode) || "download".equals(mode)) {
			send(gdb, factory.createMITargetDetach(gdb.getContext()));
			gdb.runCommand((MICommand<?>) factory.createMIGDBExit(gdb.getContext()));
			return;
		}
		launch.addDebugTarget(new GdbDebugTarget(launch, gdb));
		if (!"debug".equals(mode)) {
			if ("run".equals(mode)) {
				send(gdb, factory.createMIExecContinue(gdb.getContext()));
			}
		} else if (config.getAttribute(JTAG + "setStopAt", true)) {
			send(gdb, factory.createMIBreakInsert(gdb.getContext(), true, config.getAttribute(JTAG + "stopAt", "main")));
			send(gdb, factory.createMIExecContinue(gdb.getContext()));
		} else if (config.getAttribute(JTAG + "setResume", false)) {
			send(gdb, factory.createMIExecContinue(gdb.getContext()));
		}
	}

	/** Fills the program's loaded sections with 0xff, the value of erased flash. */
	private static void erase(GDBControl gdb) throws CoreException {
		CommandFactory factory = gdb.getCommandFactory();
		StringBuilder sections = new StringBuilder();
		for (MIOOBRecord record : send(gdb, factory.createMIInterpreterExecConsole(gdb.getContext(), "maint info sections")).getMIOOBRecords()) {
			if (record instanceof MIConsoleStreamOutput) {
				sections.append(((MIConsoleStreamOutput) record).getString());
			}
		}
		for (Matcher section = LOADED_SECTION.matcher(sections); section.find();) {
			long start = Long.parseLong(section.group(1), 16);
			long size = Long.parseLong(section.group(2), 16) - start;
			if (size > 0) {
				send(gdb, factory.createMIDataWriteMemoryBytes(gdb.getContext(), "0x" + Long.toHexString(start), "ff", size));
			}
		}
	}

	/** Runs the command; gdb's error ends the launch with gdb's message. */
	private static MIOutput send(GDBControl gdb, ICommand<? extends MIInfo> command) throws CoreException {
		MIOutput output = gdb.runCommand((MICommand<?>) command);
		if (output == null) {
			throw new CoreException(Status.error("gdb gave no answer to " + command));
		}
		MIInfo info = new MIInfo(output);
		if (info.isError()) {
			throw new CoreException(Status.error(command + ": " + info.getErrorMsg()));
		}
		return output;
	}
}
