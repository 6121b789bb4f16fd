/*
 * Stand-in for the notification server that DownloadNotifications asks. POST /M13 answers "<RS>"
 * and the notice board in board.txt; POST /M10 answers <AD>version</AD> with the version in
 * version.txt. Both files are read at every request, so an edit shows at the next refresh; a
 * missing file gives status 500.
 *
 * Start: java stubs/server/notifications/NotificationServer.java PORT [FOLDER]
 * FOLDER holds board.txt and version.txt: stubs/server/notifications when none is given.
 * The app reaches it through the JVM's http.proxyHost=127.0.0.1 and http.proxyPort=PORT.
 */
package notifications;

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

public class NotificationServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server/notifications"));
		System.out.println("Notification server on port " + args[0]);
	}

	public static HttpServer start(int port, Path folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/M13", exchange -> answer(exchange, folder.resolve("board.txt"), "<RS>", ""));
		server.createContext("/M10", exchange -> answer(exchange, folder.resolve("version.txt"), "<AD>", "</AD>"));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path file, String before, String after) throws IOException {
		int status = 200;
		String text;
		try {
			text = before + new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim() + after;
		} catch (IOException e) {
			status = 500;
			text = "Cannot read " + file;
		}
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
