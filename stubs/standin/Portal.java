/*
 * Stand-in for the servers the app reaches over HTTP, on one loopback port that the app's JVM
 * uses as its HTTP proxy (http.proxyHost/http.proxyPort), so the app keeps its own host names:
 * the radio portal's lists (playlist.txt, freeplay.txt, rebroadcast.txt from editable data files),
 * the access server (/access/, HTTP Basic auth checked against the users file; a wrong pair gets
 * 203, not 401, since MicroEmulator's HttpConnection, unlike a phone's, throws on a 4xx status
 * instead of handing the app the answer), the mail service
 * (/broadcast/send_mail.php, each mail kept as a text file in the mail folder) and the
 * rebroadcasting service (/rebroadcast/?u=…&link=http://host:port/path, which relays the
 * station's raw response as its body).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Portal {

	private final HttpServer server;
	private final File dataDir;
	private final File mailDir;
	private final AtomicInteger mails = new AtomicInteger();

	public Portal(int port, File dataDir, File mailDir) throws IOException {
		this.dataDir = dataDir;
		this.mailDir = mailDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", this::list);
		server.createContext("/access/", this::access);
		server.createContext("/broadcast/send_mail.php", this::mail);
		server.createContext("/rebroadcast/", this::rebroadcast);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void list(HttpExchange exchange) throws IOException {
		String name = new File(exchange.getRequestURI().getPath()).getName();
		File file = new File(dataDir, name);
		if (!name.endsWith(".txt") || !file.isFile() || name.equals("users.txt") || name.equals("titles.txt")) {
			answer(exchange, 404, "Not found");
			return;
		}
		answer(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
	}

	private void access(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.ISO_8859_1);
			for (String user : Files.readAllLines(new File(dataDir, "users.txt").toPath(), StandardCharsets.ISO_8859_1)) {
				if (!user.trim().isEmpty() && user.trim().equals(pair)) {
					answer(exchange, 200, "Access granted");
					return;
				}
			}
		}
		answer(exchange, 203, "Authorization failed");
	}

	private void mail(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		mailDir.mkdirs();
		File file = new File(mailDir, "mail-" + System.currentTimeMillis() + "-" + mails.incrementAndGet() + ".txt");
		Files.write(file.toPath(), readableMail(exchange.getRequestHeaders().getFirst("Content-Type"), new String(body, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
		answer(exchange, 200, "200 OK: mail sent");
	}

	/** The multipart form's fields, one "name:" heading each, followed by the field's text */
	static String readableMail(String contentType, String body) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at == -1) {
			return body;
		}
		StringBuilder mail = new StringBuilder();
		for (String part : body.split("--" + contentType.substring(at + 9).trim())) {
			int name = part.indexOf("name=\"");
			int text = part.indexOf("\r\n\r\n");
			if (name != -1 && text != -1) {
				String value = part.substring(text + 4);
				mail.append(part, name + 6, part.indexOf('"', name + 6)).append(":\r\n")
					.append(value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value).append("\r\n\r\n");
			}
		}
		return mail.toString();
	}

	private void rebroadcast(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		int at = query == null ? -1 : query.indexOf("link=");
		if (at == -1) {
			answer(exchange, 200, "error: no link");
			return;
		}
		URI link;
		Socket station;
		try {
			link = URI.create(query.substring(at + 5));
			station = new Socket(link.getHost(), link.getPort() == -1 ? 80 : link.getPort());
		} catch (Exception e) {
			answer(exchange, 200, "error: station unreachable: " + e.getMessage());
			return;
		}
		try (Socket socket = station; OutputStream out = exchange.getResponseBody()) {
			String path = link.getRawPath() == null || link.getRawPath().isEmpty() ? "/" : link.getRawPath();
			socket.getOutputStream().write(("GET " + path + " HTTP/1.0\r\nUser-Agent: rebroadcaster\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, 0);
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// the listener or the station has gone
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
