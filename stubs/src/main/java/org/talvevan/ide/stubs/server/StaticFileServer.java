/*
 * Stand-in for the vendor's download server behind the data refreshes and the update check: a
 * static HTTP file server on this machine that answers GET /<path> with the file of that path
 * under the folder given to it (200), or 404, and HEAD with the same headers and no body. A GET
 * with "Range: bytes=FIRST-LAST" gets that part (206; LAST past the end means the end, as HTTP
 * has it), which the package download asks for from several threads at once. Tests start it on
 * an ephemeral port; by hand:
 *   java -cp ide/target/ide/plugins/stubs-1.0.0-SNAPSHOT.jar org.talvevan.ide.stubs.server.StaticFileServer FOLDER [PORT]
 */
package org.talvevan.ide.stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

public final class StaticFileServer {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private StaticFileServer() {
	}

	/** Serves root on 127.0.0.1:port (0: any free port, see getAddress().getPort()). */
	public static HttpServer start(File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		File base = root.getCanonicalFile();
		server.createContext("/", exchange -> {
			File file = new File(base, exchange.getRequestURI().getPath()).getCanonicalFile();
			boolean found = file.isFile() && file.toPath().startsWith(base.toPath());
			byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			// HEAD: the headers of the GET (the file's length) without its body
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			if (head && found) {
				exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			Matcher part = RANGE.matcher(range == null ? "" : range);
			int status = found ? 200 : 404;
			if (found && !head && part.matches()) {
				int length = body.length;
				int first = Integer.parseInt(part.group(1));
				int last = part.group(2).isEmpty() ? length - 1 : (int) Math.min(Long.parseLong(part.group(2)), length - 1);
				exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
				status = first < length ? 206 : 416;
				body = first < length ? Arrays.copyOfRange(body, first, last + 1) : new byte[0];
			}
			exchange.sendResponseHeaders(status, found && !head && body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (!head) {
					out.write(body);
				}
			}
		});
		// each request on its own thread: the ranges of one download are asked for at once
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
