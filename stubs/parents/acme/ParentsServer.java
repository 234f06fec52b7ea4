/*
 * STAND-IN for the parents' activity server, parents.acme.example, which can't be had here. It
 * serves the two activity pages that OpenGarnotorActivitiesActivity loads (from pages/) and answers
 * sendActvtData.php with their widths, "left,right", each read from its page's viewport.
 *
 * Start it by hand from the project folder: java stubs/parents/acme/ParentsServer.java [port]
 * It listens on 127.0.0.1, port 80 unless given, as the app's URL names no port; the app's JVM
 * finds the host name through the hosts file beside this folder (-Djdk.net.hosts.file).
 */
package acme;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParentsServer {

	private static final Path PAGES = Paths.get("stubs", "parents", "pages");
	private static final Pattern VIEWPORT_WIDTH = Pattern.compile("name=\"viewport\" content=\"width=(\\d+)");

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/activities/", ParentsServer::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		if (path.equals("/activities/sendActvtData.php")) {
			body = (width("index.html") + "," + width("coloring.html")).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/activities/")) {
			String query = exchange.getRequestURI().getQuery();
			body = Files.readAllBytes(PAGES.resolve("catg=coloring".equals(query) ? "coloring.html" : "index.html"));
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		} else {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String width(String page) throws IOException {
		Matcher matcher = VIEWPORT_WIDTH.matcher(new String(Files.readAllBytes(PAGES.resolve(page)), StandardCharsets.UTF_8));
		if (!matcher.find()) {
			throw new IOException(page + " names no viewport width");
		}
		return matcher.group(1);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}
}
