/*
 * Stand-in for the gdb server of Embedded CDT's OpenOCD, J-Link and QEMU debugging plug-ins. The
 * probe and the board are devices: the board here is Debian's qemu-system-riscv32/64 (machine
 * virt) running the launch's ELF with its gdb stub on a free port of 127.0.0.1, halted at reset
 * unless the launch attaches to a running target. For the OpenOCD type the OpenOCD telnet
 * stand-in serves the launch's telnet port, answering from QEMU's memory; for the OpenOCD and J-Link
 * types gdb connects through the probe's gdb server stand-in, which answers the probe's monitor commands.
 */
package org.eclipse.embedcdt.debug.gdbjtag.core.dsf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.launch.LaunchUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.talvevan.ide.stubs.server.OpenOcdTelnetServer;
import org.talvevan.ide.stubs.server.ProbeGdbServer;
import org.talvevan.ide.stubs.server.QemuMonitor;

@SuppressWarnings("nls")
public class GnuMcuGdbServerBackend extends AbstractDsfService implements IGdbServerBackendService {
	/** The OpenOCD telnet port; the launch holds the one the stand-in listens on. */
	public static final String ATTR_TELNET_PORT = "ilg.gnumcueclipse.debug.gdbjtag.openocd.gdbServerTelnetPortNumber";
	private static final int EM_RISCV = 243;

	private final GdbLaunch launch;
	private Path folder;
	private IProcess qemu;
	private QemuMonitor monitor;
	private OpenOcdTelnetServer telnet;
	private ProbeGdbServer probe;
	private int gdbPort;

	public GnuMcuGdbServerBackend(DsfSession session, GdbLaunch launch) {
		super(session);
		this.launch = launch;
	}

	@Override
	public void initialize(RequestMonitor rm) {
		try {
			ILaunchConfiguration config = launch.getLaunchConfiguration();
			String elf = LaunchUtils.verifyProgramPath(config, LaunchUtils.getCProject(config)).toOSString();
			folder = Files.createTempDirectory("qemu-board-");
			Path qmp = folder.resolve("qmp.sock");
			List<String> command = new ArrayList<>(List.of("qemu-system-riscv" + elfClass(elf), "-machine", "virt", "-display", "none",
					"-serial", "stdio", "-monitor", "none", "-qmp", "unix:" + qmp + ",server=on,wait=off", "-bios", "none", "-kernel", elf,
					"-gdb", "tcp:127.0.0.1:0"));
			if (!"attach".equals(launch.getLaunchMode())) {
				command.add("-S");
			}
			Process board = new ProcessBuilder(command).start();
			try {
				monitor = new QemuMonitor(qmp, 10000);
				Matcher port = Pattern.compile("gdb: filename=(?:disconnected:)?tcp:[^:]+:(\\d+)").matcher(monitor.command("info chardev"));
				if (!port.find()) {
					throw new IOException("QEMU reports no gdb port");
				}
				gdbPort = Integer.parseInt(port.group(1));
				if (config.getType().getIdentifier().equals(GnuMcuLaunchConfigurationDelegate.OPENOCD)) {
					telnet = new OpenOcdTelnetServer(monitor);
					launch.setAttribute(ATTR_TELNET_PORT, Integer.toString(telnet.getPort()));
					probe = new ProbeGdbServer(gdbPort, ProbeGdbServer.Probe.OPENOCD);
				} else if (config.getType().getIdentifier().equals(GnuMcuLaunchConfigurationDelegate.JLINK)) {
					probe = new ProbeGdbServer(gdbPort, ProbeGdbServer.Probe.JLINK);
				}
			} catch (IOException | CoreException e) {
				board.destroy();
				throw e;
			}
			// the launch's first process makes it a live session for the views: its telnet port is known by then
			qemu = DebugPlugin.newProcess(launch, board, command.get(0));
			register(new String[] { IGdbServerBackendService.class.getName() }, null);
		} catch (IOException | CoreException e) {
			rm.setStatus(Status.error("Could not start the board (QEMU): " + e.getMessage(), e));
			shutdown(null);
		}
		rm.done();
	}

	/** 32 or 64, from the ELF header of a RISC-V program. */
	private static int elfClass(String elf) throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(elf, "r")) {
			byte[] header = new byte[20];
			in.readFully(header);
			if (((header[19] & 0xff) << 8 | header[18] & 0xff) != EM_RISCV) {
				throw new IOException(elf + " is no RISC-V program; the stand-in board is QEMU's RISC-V virt machine");
			}
			return header[4] == 2 ? 64 : 32;
		}
	}

	/** The port gdb connects to on 127.0.0.1: the probe's gdb server (OpenOCD, J-Link types), else QEMU's gdb stub. */
	public int getGdbPort() {
		return probe != null ? probe.getPort() : gdbPort;
	}

	/** Powers the board off: QEMU quits through its monitor, or is ended when it does not. */
	@Override
	public void shutdown(RequestMonitor rm) {
		try {
			if (telnet != null) {
				telnet.close();
			}
			if (probe != null) {
				probe.close();
			}
			if (monitor != null) {
				monitor.command("quit");
			}
		} catch (IOException e) {
			// QEMU closes its monitor as it quits
		}
		try {
			for (int wait = 0; qemu != null && !qemu.isTerminated() && wait < 100; wait++) {
				Thread.sleep(20);
			}
			if (qemu != null) {
				qemu.terminate();
			}
		} catch (InterruptedException | DebugException e) {
			// QEMU has ended
		}
		if (folder != null) {
			folder.resolve("qmp.sock").toFile().delete();
			folder.toFile().delete();
		}
		super.shutdown(rm);
	}
}
