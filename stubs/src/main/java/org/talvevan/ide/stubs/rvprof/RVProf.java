/*
 * Stand-in for RVProf, which no registry serves (started by the script tools/rvprof/rvprof of the
 * IDE's folder). Two commands:
 *
 *   rvprof trace-convert -d DUMP -t TRACE -o JSON
 *     turns an instruction trace (one executed address per line, as the simulator model writes it)
 *     and the program's listing (objdump -S -d) into the profile's trace in Chrome's JSON
 *     trace-event format: one complete event per function call, from the call to its return;
 *     ts and dur count executed instructions. Calls and returns are the listing's instructions:
 *     jal/jalr that link a register (call), ret and jr through ra or t0 (return); any other move
 *     into another function is a jump that replaces the caller's frame.
 *
 *   rvprof webui-dev-server --listen HOST:PORT
 *     serves the profile's web page on HOST:PORT: the functions of the trace that the trace
 *     processor (trace_processor_shell --httpd, started in the same folder) has loaded.
 */
package org.talvevan.ide.stubs.rvprof;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

@SuppressWarnings("nls")
public class RVProf {
	private static final Pattern FUNCTION = Pattern.compile("^([0-9a-f]+) <(.+)>:$");
	private static final Pattern INSTRUCTION = Pattern.compile("^\\s*([0-9a-f]+):\\t[0-9a-f ]+\\t(\\S+)\\s*(\\S*)");
	private static final char CALL = 'c';
	private static final char RETURN = 'r';

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<>();
		for (int i = 1; i + 1 < args.length; i += 2) {
			options.put(args[i], args[i + 1]);
		}
		if (args.length > 0 && args[0].equals("trace-convert") && options.keySet().containsAll(List.of("-d", "-t", "-o"))) {
			traceConvert(Path.of(options.get("-d")), Path.of(options.get("-t")), Path.of(options.get("-o")));
		} else if (args.length > 0 && args[0].equals("webui-dev-server") && options.containsKey("--listen")) {
			String listen = options.get("--listen");
			int colon = listen.lastIndexOf(':');
			webUiServer(listen.substring(0, colon), Integer.parseInt(listen.substring(colon + 1)));
		} else {
			System.err.println("usage: rvprof trace-convert -d DUMP -t TRACE -o JSON | rvprof webui-dev-server --listen HOST:PORT");
			System.exit(2);
		}
	}

	/** The functions of the listing: their start addresses (sorted), names, and the calls and returns among their instructions. */
	private static final class Listing {
		String program = "";
		long[] starts;
		String[] names;
		final Map<Long, Character> transfers = new HashMap<>();
		long end;

		Listing(Path dump) throws IOException {
			List<Long> s = new ArrayList<>();
			List<String> n = new ArrayList<>();
			for (String line : Files.readAllLines(dump)) {
				Matcher f = FUNCTION.matcher(line);
				Matcher i = INSTRUCTION.matcher(line);
				if (line.contains(":     file format ")) {
					program = line.substring(0, line.indexOf(":     file format ")).trim();
				} else if (f.matches()) {
					s.add(Long.parseLong(f.group(1), 16));
					n.add(f.group(2));
				} else if (i.find()) {
					long address = Long.parseLong(i.group(1), 16);
					end = Math.max(end, address + 4);
					String mnemonic = i.group(2);
					String operands = i.group(3);
					String link = operands.contains(",") ? operands.substring(0, operands.indexOf(',')) : "ra";
					if ((mnemonic.equals("jal") || mnemonic.equals("jalr") || mnemonic.equals("call")) && !link.equals("zero")) {
						transfers.put(address, CALL);
					} else if (mnemonic.equals("ret") || mnemonic.equals("jr") && (operands.equals("ra") || operands.equals("t0"))) {
						transfers.put(address, RETURN);
					}
				}
			}
			Integer[] order = new Integer[s.size()];
			Arrays.setAll(order, k -> k);
			Arrays.sort(order, (a, b) -> Long.compare(s.get(a), s.get(b)));
			starts = new long[order.length];
			names = new String[order.length];
			for (int k = 0; k < order.length; k++) {
				starts[k] = s.get(order[k]);
				names[k] = n.get(order[k]);
			}
		}

		/** The function that holds the address, or -1. */
		int function(long address) {
			int k = Arrays.binarySearch(starts, address);
			k = k >= 0 ? k : -k - 2;
			return k < 0 || address >= (k + 1 < starts.length ? starts[k + 1] : end) ? -1 : k;
		}

		String name(int function) {
			return function < 0 ? "[unknown]" : names[function];
		}
	}

	private static void traceConvert(Path dump, Path trace, Path json) throws IOException {
		Listing listing = new Listing(dump);
		if (listing.starts.length == 0) {
			System.err.println("rvprof: " + dump + " lists no functions");
			System.exit(1);
		}
		Files.createDirectories(json.toAbsolutePath().getParent());
		long index = 0;
		long calls = 0;
		long previous = -1;
		// the open calls: function and first instruction
		Deque<long[]> stack = new ArrayDeque<>();
		try (BufferedReader in = Files.newBufferedReader(trace); BufferedWriter out = Files.newBufferedWriter(json)) {
			out.write("{\"traceEvents\":[\n{\"name\":\"process_name\",\"ph\":\"M\",\"pid\":1,\"tid\":1,\"args\":{\"name\":"
					+ quote(listing.program) + "}}");
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.isBlank()) {
					continue;
				}
				long pc = Long.parseLong(line.trim(), 16);
				int function = listing.function(pc);
				Character transfer = listing.transfers.get(previous);
				if (stack.isEmpty()) {
					stack.push(new long[] { function, index });
				} else if (transfer != null && transfer == CALL) {
					stack.push(new long[] { function, index });
					calls++;
				} else if (transfer != null && transfer == RETURN && stack.size() > 1) {
					close(out, listing, stack.pop(), index);
				} else if (function != stack.peek()[0]) {
					close(out, listing, stack.pop(), index);
					stack.push(new long[] { function, index });
				}
				previous = pc;
				index++;
			}
			while (!stack.isEmpty()) {
				close(out, listing, stack.pop(), index);
			}
			out.write("\n],\"displayTimeUnit\":\"ns\",\"otherData\":{\"program\":" + quote(listing.program) + ",\"instructions\":"
					+ index + ",\"unit\":\"instructions\"}}\n");
		}
		System.out.println("RVProf (stand-in): " + index + " instructions, " + calls + " calls, profile written to " + json);
	}

	private static void close(BufferedWriter out, Listing listing, long[] frame, long end) throws IOException {
		out.write(",\n{\"name\":" + quote(listing.name((int) frame[0])) + ",\"cat\":\"function\",\"ph\":\"X\",\"ts\":" + frame[1]
				+ ",\"dur\":" + (end - frame[1]) + ",\"pid\":1,\"tid\":1}");
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** The trace processor that serves the trace of this folder: its port, in a file that the folder names. */
	static Path rendezvous() {
		Path folder = Path.of("").toAbsolutePath();
		return Path.of(System.getProperty("java.io.tmpdir"), "trace_processor_shell-" + Integer.toHexString(folder.hashCode()) + ".port");
	}

	private static void webUiServer(String host, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", exchange -> {
			byte[] page = page().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(page);
			}
		});
		server.start();
		System.out.println("RVProf (stand-in): the profile's page is served on http://" + host + ":" + server.getAddress().getPort() + "/");
	}

	/** The page: the trace processor's functions, by instructions executed in them. */
	private static String page() {
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>RVProf</title></head><body>\n");
		JsonObject profile = null;
		for (int tries = 0; profile == null && tries < 50; tries++) {
			try {
				String port = Files.readString(rendezvous()).trim();
				JsonElement answer = JsonParser.parseString(new String(new URL("http://127.0.0.1:" + port + "/profile").openStream()
						.readAllBytes(), StandardCharsets.UTF_8));
				profile = answer.getAsJsonObject();
			} catch (IOException | RuntimeException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					break;
				}
			}
		}
		if (profile == null) {
			return html.append("<h1>RVProf</h1><p>No trace processor is running for this project.</p></body></html>\n").toString();
		}
		long instructions = profile.get("instructions").getAsLong();
		html.append("<h1>Profile of ").append(escape(profile.get("program").getAsString())).append("</h1>\n<p>")
				.append(instructions).append(" instructions executed</p>\n<table border=\"1\">\n")
				.append("<tr><th>Function</th><th>Calls</th><th>Self instructions</th><th>Self %</th><th>Total instructions</th></tr>\n");
		for (JsonElement element : profile.getAsJsonArray("functions")) {
			JsonObject f = element.getAsJsonObject();
			long self = f.get("self").getAsLong();
			html.append("<tr><td>").append(escape(f.get("name").getAsString())).append("</td><td>").append(f.get("calls").getAsLong())
					.append("</td><td>").append(self).append("</td><td>")
					.append(String.format("%.1f", instructions == 0 ? 0.0 : 100.0 * self / instructions)).append("</td><td>")
					.append(f.get("total").getAsLong()).append("</td></tr>\n");
		}
		return html.append("</table>\n</body></html>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
