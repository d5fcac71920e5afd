/*
 * Stand-in for the gdb port of the OpenOCD and J-Link GDB servers, which drive a debug probe (a
 * device) and which no reachable registry serves. gdb connects here and every packet goes on to
 * the gdb stub of the QEMU that runs the program, every answer back, except the monitor commands
 * (qRcmd): the probe answers those itself, from the hart's registers as QEMU gives them (read with
 * the stub's 'p' packets, by the register numbers of QEMU's target description).
 * OpenOCD: "nuclei cpuinfo" (the hart's identification registers and ISA, "NAME : value" lines)
 * and "riscv info" ("name: value" lines); J-Link: "ReadCSR <address>". Any other command, or a
 * register the hart lacks, gets the probe's error text.
 */
package org.talvevan.ide.stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("nls")
public final class ProbeGdbServer implements AutoCloseable {
	/** The probe's kind: which vendor commands it knows. */
	public enum Probe {
		OPENOCD, JLINK
	}

	private static final Pattern INCLUDE = Pattern.compile("<xi:include href=\"([^\"]+)\"");
	private static final Pattern REG = Pattern.compile("<reg name=\"([^\"]+)\"([^>]*)>");
	private static final Pattern REGNUM = Pattern.compile("regnum=\"(\\d+)\"");
	private static final List<String> ID_REGISTERS = List.of("misa", "mvendorid", "marchid", "mimpid", "mhartid");
	private static final int MISA = 0x301;

	private final ServerSocket server;
	private final int qemuPort;
	private final Probe probe;

	/** Listens on 127.0.0.1 at a free port (see getPort()) for gdb; QEMU's gdb stub is at qemuPort. */
	public ProbeGdbServer(int qemuPort, Probe probe) throws IOException {
		this.qemuPort = qemuPort;
		this.probe = probe;
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, probe + " gdb server stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				new Connection(server.accept()).start();
			} catch (IOException e) {
				// closed, or QEMU refused
			}
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	/** One gdb connection, joined to its own connection to QEMU's stub. */
	private final class Connection {
		private final Socket gdb;
		private final Socket qemu;
		private final InputStream fromGdb;
		private final InputStream fromQemu;
		private final OutputStream toGdb;
		private final OutputStream toQemu;
		/** QEMU's answers to the probe's own packets, while it waits for one. */
		private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
		private volatile boolean exchanging;
		private volatile boolean noAck;
		/** gdb's acknowledgements of the probe's own answers, which QEMU must not get. */
		private int ownAcks;
		private Map<String, Integer> registers;

		Connection(Socket gdb) throws IOException {
			this.gdb = gdb;
			try {
				qemu = new Socket(InetAddress.getLoopbackAddress(), qemuPort);
			} catch (IOException e) {
				gdb.close();
				throw e;
			}
			// each packet and ack goes on at once, as gdb and QEMU send them
			gdb.setTcpNoDelay(true);
			qemu.setTcpNoDelay(true);
			fromGdb = new BufferedInputStream(gdb.getInputStream());
			fromQemu = new BufferedInputStream(qemu.getInputStream());
			toGdb = gdb.getOutputStream();
			toQemu = qemu.getOutputStream();
		}

		void start() {
			Thread up = new Thread(this::fromGdb, "probe: gdb to QEMU");
			Thread down = new Thread(this::fromQemu, "probe: QEMU to gdb");
			up.setDaemon(true);
			down.setDaemon(true);
			up.start();
			down.start();
		}

		private void fromGdb() {
			try {
				for (byte[] unit = read(fromGdb); unit != null; unit = read(fromGdb)) {
					String text = new String(unit, StandardCharsets.ISO_8859_1);
					if (text.equals("+") && ownAcks > 0) {
						ownAcks--;
					} else if (text.startsWith("$qRcmd,")) {
						if (!noAck) {
							send(toGdb, "+".getBytes(StandardCharsets.ISO_8859_1));
						}
						answerMonitor(new String(HexFormat.of().parseHex(text.substring(7, text.length() - 3)), StandardCharsets.UTF_8));
					} else {
						noAck |= text.startsWith("$QStartNoAckMode#");
						send(toQemu, unit);
					}
				}
			} catch (IOException | RuntimeException e) {
				// either side went away
			}
			closeBoth();
		}

		private void fromQemu() {
			try {
				for (byte[] unit = read(fromQemu); unit != null; unit = read(fromQemu)) {
					if (!exchanging) {
						send(toGdb, unit);
					} else if (unit[0] == '$') {
						answers.add(unescape(new String(unit, 1, unit.length - 4, StandardCharsets.ISO_8859_1)));
					}
				}
			} catch (IOException e) {
				// either side went away
			}
			closeBoth();
		}

		private void closeBoth() {
			try {
				gdb.close();
				qemu.close();
			} catch (IOException e) {
				// closed anyway
			}
		}

		/** One unit of the remote protocol: a packet "$...#cs" or "%...#cs", or a single byte (ack, interrupt). */
		private byte[] read(InputStream in) throws IOException {
			int first = in.read();
			if (first < 0) {
				return null;
			}
			ByteArrayOutputStream unit = new ByteArrayOutputStream();
			unit.write(first);
			if (first == '$' || first == '%') {
				for (int c = in.read(); c != '#'; c = in.read()) {
					if (c < 0) {
						return null;
					}
					unit.write(c);
				}
				unit.write('#');
				unit.write(in.read());
				unit.write(in.read());
			}
			return unit.toByteArray();
		}

		private void send(OutputStream out, byte[] bytes) throws IOException {
			synchronized (out) {
				out.write(bytes);
				out.flush();
			}
		}

		private void sendPacket(OutputStream out, String data) throws IOException {
			int sum = 0;
			for (byte b : data.getBytes(StandardCharsets.ISO_8859_1)) {
				sum += b & 0xff;
			}
			send(out, String.format("$%s#%02x", data, sum & 0xff).getBytes(StandardCharsets.ISO_8859_1));
		}

		/** Sends a packet of the probe's own to QEMU and returns QEMU's answer. */
		private String exchange(String data) throws IOException {
			answers.clear();
			exchanging = true;
			try {
				sendPacket(toQemu, data);
				String answer = answers.poll(10, TimeUnit.SECONDS);
				if (answer == null) {
					throw new IOException("QEMU gave no answer to " + data);
				}
				if (!noAck) {
					send(toQemu, "+".getBytes(StandardCharsets.ISO_8859_1));
				}
				return answer;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException(e);
			} finally {
				exchanging = false;
			}
		}

		private String unescape(String data) {
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < data.length(); i++) {
				char c = data.charAt(i);
				out.append(c == '}' ? (char) (data.charAt(++i) ^ 0x20) : c);
			}
			return out.toString();
		}

		private void answerMonitor(String command) throws IOException {
			String output;
			try {
				output = probe == Probe.OPENOCD ? openOcd(command.trim()) : jLink(command.trim());
			} catch (IOException | RuntimeException e) {
				output = "Error: " + e.getMessage() + "\n";
			}
			sendPacket(toGdb, "O" + HexFormat.of().formatHex(output.getBytes(StandardCharsets.UTF_8)));
			sendPacket(toGdb, "OK");
			if (!noAck) {
				ownAcks += 2;
			}
		}

		private String openOcd(String command) throws IOException {
			StringBuilder out = new StringBuilder();
			if (command.matches("nuclei\\s+cpuinfo")) {
				for (String name : ID_REGISTERS.subList(1, ID_REGISTERS.size())) {
					out.append(name.toUpperCase()).append(" : ").append(hex(register(name))).append('\n');
				}
				String misa = bytes("misa");
				out.append("ISA : RV").append(misa.length() * 4).append(extensions(value(misa))).append('\n');
			} else if (command.matches("riscv\\s+info")) {
				out.append("xlen: ").append(xlen()).append('\n');
				for (String name : ID_REGISTERS) {
					out.append(name).append(": ").append(hex(register(name))).append('\n');
				}
			} else {
				out.append("invalid command name \"").append(command.split("\\s+")[0]).append("\"\n");
			}
			return out.toString();
		}

		private String jLink(String command) throws IOException {
			Matcher m = Pattern.compile("ReadCSR\\s+(0x[0-9a-fA-F]+|\\d+)", Pattern.CASE_INSENSITIVE).matcher(command);
			if (!m.matches()) {
				return "ERROR: Unknown command \"" + command + "\"\n";
			}
			int address = Integer.decode(m.group(1));
			Integer base = registers().get("misa");
			String bytes = base == null ? null : read(base - MISA + address);
			if (bytes == null) {
				return "ERROR: Could not read CSR 0x" + Integer.toHexString(address) + "\n";
			}
			return String.format("CSR 0x%03X: %s\n", address, hex(value(bytes)));
		}

		private long register(String name) throws IOException {
			return value(bytes(name));
		}

		/** The register's bytes in hex as QEMU answers them. */
		private String bytes(String name) throws IOException {
			Integer number = registers().get(name);
			String bytes = number == null ? null : read(number);
			if (bytes == null) {
				throw new IOException("the hart has no register " + name);
			}
			return bytes;
		}

		/** The register's bytes in hex as QEMU answers them; null when QEMU reads none. */
		private String read(int number) throws IOException {
			String answer = exchange("p" + Integer.toHexString(number));
			return answer.matches("([0-9a-fA-F]{2})+") ? answer : null;
		}

		/** The width of misa in bits. */
		private int xlen() throws IOException {
			return bytes("misa").length() * 4;
		}

		/** Register numbers by name, from QEMU's target description (a register without a number follows the one before). */
		private Map<String, Integer> registers() throws IOException {
			if (registers == null) {
				Map<String, Integer> found = new HashMap<>();
				int next = 0;
				Matcher include = INCLUDE.matcher(features("target.xml"));
				while (include.find()) {
					Matcher reg = REG.matcher(features(include.group(1)));
					while (reg.find()) {
						Matcher regnum = REGNUM.matcher(reg.group(2));
						int number = regnum.find() ? Integer.parseInt(regnum.group(1)) : next;
						found.put(reg.group(1), number);
						next = number + 1;
					}
				}
				registers = found;
			}
			return registers;
		}

		private String features(String annex) throws IOException {
			StringBuilder text = new StringBuilder();
			for (;;) {
				String part = exchange("qXfer:features:read:" + annex + ":" + Integer.toHexString(text.length()) + ",7ff");
				if (part.isEmpty() || part.charAt(0) != 'm' && part.charAt(0) != 'l') {
					throw new IOException("QEMU has no target description " + annex);
				}
				text.append(part, 1, part.length());
				if (part.charAt(0) == 'l') {
					return text.toString();
				}
			}
		}
	}

	private static String hex(long value) {
		return "0x" + Long.toHexString(value);
	}

	/** A register's value from its bytes, little-endian, in hex. */
	private static long value(String bytes) {
		long value = 0;
		for (int i = bytes.length() - 2; i >= 0; i -= 2) {
			value = value << 8 | Integer.parseInt(bytes.substring(i, i + 2), 16);
		}
		return value;
	}

	/** The letters of the extensions misa names. */
	private static String extensions(long misa) {
		StringBuilder letters = new StringBuilder();
		for (int bit = 0; bit < 26; bit++) {
			if ((misa >> bit & 1) != 0) {
				letters.append((char) ('A' + bit));
			}
		}
		return letters.toString();
	}
}
