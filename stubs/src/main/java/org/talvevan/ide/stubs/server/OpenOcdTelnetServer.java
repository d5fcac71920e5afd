/*
 * Stand-in for OpenOCD's telnet port, which no reachable registry serves (OpenOCD drives a debug
 * probe, a device). It answers the vendor's "mbatch <id> r:<address>:<access size>:<count>" read
 * with "mbatch(<id>): 0:<hex bytes in memory order>", read from the memory of the QEMU that runs
 * the program, through QEMU's monitor, while the program runs. Each line is echoed first, as
 * OpenOCD's telnet server does. Writes need a halted target, which this stand-in does not halt:
 * they answer status -1; other commands answer OpenOCD's 'invalid command name'.
 */
package org.talvevan.ide.stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("nls")
public final class OpenOcdTelnetServer implements AutoCloseable {
	private static final Pattern MBATCH = Pattern.compile("mbatch\\s+(\\d+)\\s+([rw]):(0x[0-9a-fA-F]+):(\\d+):(\\d+)(?::([0-9a-fA-Fx]+))?");

	private final ServerSocket server;
	private final QemuMonitor monitor;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();

	/** Listens on 127.0.0.1 at a free port (see getPort()). */
	public OpenOcdTelnetServer(QemuMonitor monitor) throws IOException {
		this.monitor = monitor;
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "OpenOCD telnet stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				clients.add(client);
				Thread session = new Thread(() -> serve(client), "OpenOCD telnet client");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket client) {
		try (client;
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8)) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				line = line.trim();
				if (!line.isEmpty()) {
					out.print(line + "\r\n" + answer(line) + "\r\n");
					out.flush();
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** The answer to one command line. */
	String answer(String line) {
		Matcher m = MBATCH.matcher(line);
		if (!m.matches()) {
			return "invalid command name \"" + line.split("\\s+")[0] + "\"";
		}
		String reply = "mbatch(" + m.group(1) + "): ";
		if (m.group(2).equals("w")) {
			return "memory writes need a halted target\r\n" + reply + "-1";
		}
		try {
			byte[] bytes = monitor.readPhysical(Long.decode(m.group(3)), Integer.parseInt(m.group(4)) * Integer.parseInt(m.group(5)));
			return reply + "0:" + HexFormat.of().formatHex(bytes);
		} catch (IOException | RuntimeException e) {
			return e.getMessage() + "\r\n" + reply + "-1";
		}
	}

	/** Stops listening and ends the sessions of the clients. */
	@Override
	public void close() throws IOException {
		server.close();
		for (Socket client : clients) {
			client.close();
		}
	}
}
