/*
 * Stand-in for Perfetto's trace processor, which no registry serves (started by the script
 * tools/rvprof/trace_processor_shell of the IDE's folder, beside RVProf).
 *
 *   trace_processor_shell --httpd TRACE.json
 *
 * loads a trace in Chrome's JSON trace-event format, sums its complete events by name (calls,
 * self and total duration; a call nested in a call of the same function counts once in the
 * total) and serves the result as JSON at /profile on a free port of 127.0.0.1, which it writes to
 * the file where the web page's server (rvprof webui-dev-server, started in the same folder)
 * looks for it; it serves until it is stopped.
 */
package org.talvevan.ide.stubs.rvprof;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

@SuppressWarnings("nls")
public class TraceProcessorShell {

	/** A function's sums: calls, instructions in it, instructions in it and its callees. */
	private static final class Sums {
		long calls;
		long self;
		long total;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2 || !args[0].equals("--httpd")) {
			System.err.println("usage: trace_processor_shell --httpd TRACE.json");
			System.exit(2);
		}
		JsonObject trace;
		try (Reader in = Files.newBufferedReader(Path.of(args[1]))) {
			trace = JsonParser.parseReader(in).getAsJsonObject();
		}
		List<JsonObject> events = new ArrayList<>();
		for (JsonElement e : trace.getAsJsonArray("traceEvents")) {
			if ("X".equals(e.getAsJsonObject().get("ph").getAsString())) {
				events.add(e.getAsJsonObject());
			}
		}
		events.sort(Comparator.<JsonObject>comparingLong(e -> e.get("ts").getAsLong()).thenComparing(e -> -e.get("dur").getAsLong()));
		Map<String, Sums> sums = new LinkedHashMap<>();
		Map<String, Integer> open = new HashMap<>();
		Deque<JsonObject> stack = new ArrayDeque<>();
		for (JsonObject event : events) {
			long ts = event.get("ts").getAsLong();
			long dur = event.get("dur").getAsLong();
			while (!stack.isEmpty() && end(stack.peek()) <= ts) {
				open.merge(stack.pop().get("name").getAsString(), -1, Integer::sum);
			}
			String name = event.get("name").getAsString();
			Sums s = sums.computeIfAbsent(name, n -> new Sums());
			s.calls++;
			s.self += dur;
			if (open.getOrDefault(name, 0) == 0) {
				s.total += dur;
			}
			if (!stack.isEmpty()) {
				sums.get(stack.peek().get("name").getAsString()).self -= dur;
			}
			stack.push(event);
			open.merge(name, 1, Integer::sum);
		}
		JsonObject profile = new JsonObject();
		JsonObject other = trace.has("otherData") ? trace.getAsJsonObject("otherData") : new JsonObject();
		profile.addProperty("program", other.has("program") ? other.get("program").getAsString() : args[1]);
		profile.addProperty("instructions", other.has("instructions") ? other.get("instructions").getAsLong() : 0);
		JsonArray functions = new JsonArray();
		sums.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue().self, a.getValue().self)).forEach(entry -> {
			JsonObject f = new JsonObject();
			f.addProperty("name", entry.getKey());
			f.addProperty("calls", entry.getValue().calls);
			f.addProperty("self", entry.getValue().self);
			f.addProperty("total", entry.getValue().total);
			functions.add(f);
		});
		profile.add("functions", functions);
		byte[] answer = profile.toString().getBytes(StandardCharsets.UTF_8);

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/profile", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(answer);
			}
		});
		server.start();
		Path rendezvous = RVProf.rendezvous();
		Files.writeString(rendezvous, Integer.toString(server.getAddress().getPort()));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				Files.deleteIfExists(rendezvous);
			} catch (IOException e) {
				// gone anyway
			}
		}));
		System.out.println("Trace Processor (stand-in): loaded " + args[1] + ": " + events.size() + " calls of " + sums.size()
				+ " functions; serving on http://127.0.0.1:" + server.getAddress().getPort() + "/profile");
	}

	private static long end(JsonObject event) {
		return event.get("ts").getAsLong() + event.get("dur").getAsLong();
	}
}
