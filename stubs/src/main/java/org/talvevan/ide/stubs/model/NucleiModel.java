/*
 * Stand-in for the Nuclei Model simulator, which no registry serves (started by the script
 * tools/nucleimodel/nucleimodel of the IDE's folder). It runs the RISC-V program on Debian's
 * qemu-system-riscv32/64 (machine virt, RAM at 0x80000000, semihosting on; the program's output
 * is this program's output) for the given time, and writes the instruction trace from QEMU's own
 * execution log (-d exec with one instruction per translation block): one executed address per
 * line, in hexadecimal.
 *
 *   nucleimodel [-t TRACE] [--timeout=SECONDS] PROGRAM.elf [OPTIONS...]
 *
 * It ends with the program's exit code when the program ends (semihosting exit), with 0 when the
 * time is up.
 */
package org.talvevan.ide.stubs.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("nls")
public class NucleiModel {
	private static final int EM_RISCV = 243;
	/** A line of QEMU's execution log: "Trace 0: 0x7f.. [00000000/80000050/00109003/ff000200] _cstart". */
	private static final Pattern EXEC = Pattern.compile("^Trace \\d+: \\S+ \\[[0-9a-f]+/([0-9a-f]+)/");

	public static void main(String[] args) throws Exception {
		String trace = null;
		String program = null;
		int timeout = 0;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-t") && i + 1 < args.length) {
				trace = args[++i];
			} else if (args[i].startsWith("--timeout=")) {
				timeout = Integer.parseInt(args[i].substring("--timeout=".length()));
			} else if (program == null && !args[i].startsWith("-")) {
				program = args[i];
			} else {
				System.out.println("nucleimodel: option not simulated: " + args[i]);
			}
		}
		if (program == null) {
			System.err.println("usage: nucleimodel [-t TRACE] [--timeout=SECONDS] PROGRAM.elf [OPTIONS...]");
			System.exit(2);
		}
		String qemu = "qemu-system-riscv" + elfClass(program);
		List<String> command = new ArrayList<>(List.of(qemu, "-machine", "virt", "-bios", "none", "-kernel", program, "-display", "none",
				"-monitor", "none", "-serial", "stdio", "-semihosting-config", "enable=on,target=native"));
		Path folder = Files.createTempDirectory("nucleimodel-");
		Path log = folder.resolve("exec.log");
		AtomicLong executed = new AtomicLong();
		Thread reader = null;
		if (trace != null) {
			// QEMU writes its log into a pipe, whose lines become the trace as they come
			if (new ProcessBuilder("mkfifo", log.toString()).inheritIO().start().waitFor() != 0) {
				throw new IOException("cannot make the pipe " + log);
			}
			command.addAll(oneInstructionPerBlock(qemu));
			command.addAll(List.of("-d", "exec,nochain", "-D", log.toString()));
			Path out = Path.of(trace).toAbsolutePath();
			Files.createDirectories(out.getParent());
			reader = new Thread(() -> writeTrace(log, out, executed));
			reader.setDaemon(true);
			reader.start();
		}
		System.out.println("Nuclei Model (stand-in): running " + program + " on " + qemu
				+ (timeout > 0 ? " for at most " + timeout + " s" : ""));
		Process machine = new ProcessBuilder(command).inheritIO().start();
		// stopped itself, the model stops the machine
		Runtime.getRuntime().addShutdownHook(new Thread(machine::destroy));
		boolean ended = timeout > 0 ? machine.waitFor(timeout, TimeUnit.SECONDS) : machine.waitFor() >= 0;
		if (!ended) {
			machine.destroy();
			machine.waitFor();
		}
		if (reader != null) {
			reader.join(10000);
		}
		System.out.println("Nuclei Model (stand-in): " + (ended ? "the program ended with exit code " + machine.exitValue()
				: "stopped after " + timeout + " s") + (trace != null ? ", " + executed.get() + " instructions traced to " + trace : ""));
		Files.deleteIfExists(log);
		Files.deleteIfExists(folder);
		System.exit(ended ? machine.exitValue() : 0);
	}

	private static void writeTrace(Path log, Path trace, AtomicLong executed) {
		try (BufferedReader in = Files.newBufferedReader(log); BufferedWriter out = Files.newBufferedWriter(trace)) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				Matcher m = EXEC.matcher(line);
				if (m.find()) {
					out.write(m.group(1));
					out.write('\n');
					executed.incrementAndGet();
				}
			}
		} catch (IOException e) {
			System.err.println("nucleimodel: " + e);
		}
	}

	/** QEMU's option for translation blocks of one instruction: -singlestep before QEMU 8.1, which replaced it. */
	private static List<String> oneInstructionPerBlock(String qemu) throws IOException, InterruptedException {
		Process version = new ProcessBuilder(qemu, "--version").redirectErrorStream(true).start();
		Matcher m = Pattern.compile("version (\\d+)\\.(\\d+)").matcher(new String(version.getInputStream().readAllBytes()));
		version.waitFor();
		boolean newer = m.find() && Integer.parseInt(m.group(1)) * 100 + Integer.parseInt(m.group(2)) >= 801;
		return newer ? List.of("-accel", "tcg,one-insn-per-tb=on") : List.of("-singlestep");
	}

	/** 32 or 64, from the header of a RISC-V ELF program. */
	private static int elfClass(String program) throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(program, "r")) {
			byte[] header = new byte[20];
			in.readFully(header);
			if (header[0] != 0x7f || header[1] != 'E' || ((header[19] & 0xff) << 8 | header[18] & 0xff) != EM_RISCV) {
				System.err.println("nucleimodel: " + program + " is no RISC-V ELF program");
				System.exit(1);
			}
			return header[4] == 2 ? 64 : 32;
		}
	}
}
