/*
 * Part of the stand-in for the debug probe and board: a client of the QMP monitor socket of the
 * QEMU that runs the program. It sends QEMU's human monitor commands (info chardev, xp ...) and
 * returns their text; QEMU answers them while the program runs.
 */
package org.talvevan.ide.stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("nls")
public final class QemuMonitor implements AutoCloseable {
	/** An answer, {"return": ...} or {"error": {..., "desc": "..."}}; a human monitor command returns a JSON string. */
	private static final Pattern ANSWER = Pattern.compile("^\\{\"(return|error)\": (.*)\\}$");
	private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final SocketChannel channel;
	private final BufferedReader in;
	private final Writer out;

	/** Connects to the QMP socket, waiting up to the timeout for QEMU to create it. */
	public QemuMonitor(Path socket, long timeoutMillis) throws IOException {
		long end = System.currentTimeMillis() + timeoutMillis;
		SocketChannel connected = null;
		while (connected == null) {
			try {
				connected = SocketChannel.open(UnixDomainSocketAddress.of(socket));
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				sleep();
			}
		}
		channel = connected;
		in = new BufferedReader(new InputStreamReader(Channels.newInputStream(channel), StandardCharsets.UTF_8));
		out = Channels.newWriter(channel, StandardCharsets.UTF_8);
		in.readLine();
		answer("{\"execute\":\"qmp_capabilities\"}");
	}

	/** The text of a human monitor command; an IOException carries QEMU's error. */
	public synchronized String command(String commandLine) throws IOException {
		String line = "{\"execute\":\"human-monitor-command\",\"arguments\":{\"command-line\":\"" + commandLine.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
		return answer(line);
	}

	private String answer(String request) throws IOException {
		out.write(request + "\n");
		out.flush();
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			Matcher m = ANSWER.matcher(line);
			if (m.find()) {
				boolean error = m.group(1).equals("error");
				String value = m.group(2);
				Matcher text = STRING.matcher(error ? value.substring(value.indexOf("\"desc\": ") + 8) : value);
				String answer = text.lookingAt() ? unescape(text.group(1)) : "";
				if (error) {
					throw new IOException(answer);
				}
				return answer;
			}
		}
		throw new IOException("QEMU closed its monitor");
	}

	private static String unescape(String json) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c != '\\') {
				text.append(c);
				continue;
			}
			char e = json.charAt(++i);
			if (e == 'u') {
				text.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				text.append(e == 'n' ? '\n' : e == 'r' ? '\r' : e == 't' ? '\t' : e);
			}
		}
		return text.toString();
	}

	/** Bytes of physical memory, read with xp while the program runs. */
	public byte[] readPhysical(long address, int length) throws IOException {
		byte[] bytes = new byte[length];
		int n = 0;
		for (String line : command("xp /" + length + "xb 0x" + Long.toHexString(address)).split("\r?\n")) {
			int colon = line.indexOf(": ");
			if (colon < 0) {
				continue;
			}
			for (String value : line.substring(colon + 2).trim().split("\\s+")) {
				if (n < length && value.startsWith("0x")) {
					bytes[n++] = (byte) Integer.parseInt(value.substring(2), 16);
				}
			}
		}
		if (n != length) {
			throw new IOException("Cannot access memory at 0x" + Long.toHexString(address));
		}
		return bytes;
	}

	private static void sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void close() throws IOException {
		channel.close();
	}
}
