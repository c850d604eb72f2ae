/*
 * Stand-in for a ShoutCast station, on a loopback port. GET .../*.pls or .m3u answers a playlist
 * naming the station itself, a GET with a query answers the station's own direct link (a link-to-link
 * page; with form=bare the link has no path, with form=pls it names the playlist), and any other GET
 * answers "ICY 200 OK" and then an MP3 file, looped and paced at its bit rate (GET /moved answers a
 * 302 to the station itself; an HTTP/1.1 request without a Host header gets 400). With "Icy-MetaData: 1"
 * in the request a StreamTitle block follows every icy-metaint audio bytes, the titles taken in turn
 * from an editable file, each for TITLE_BLOCKS blocks.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Station implements Runnable {

	public static final int BIT_RATE = 128;
	public static final int META_INT = 8192;
	public static final int TITLE_BLOCKS = 16;

	private final ServerSocket server;
	private final File dataDir;
	private int blocks;

	public Station(int port, File dataDir) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.dataDir = dataDir;
		Thread thread = new Thread(this, "station");
		thread.setDaemon(true);
		thread.start();
	}

	public String link() {
		return "http://127.0.0.1:" + server.getLocalPort() + "/";
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				Thread thread = new Thread(() -> serve(client), "station client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			String request = readRequest(socket.getInputStream());
			String path = request.split(" ")[1];
			OutputStream out = socket.getOutputStream();
			if (request.startsWith("GET " + path + " HTTP/1.1") && !request.toLowerCase().contains("\nhost:")) {
				out.write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			} else if (path.equals("/moved")) {
				out.write(("HTTP/1.0 302 Found\r\nLocation: " + link() + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			} else if (path.endsWith(".m3u")) {
				answer(out, "audio/x-mpegurl", "#EXTM3U\r\n" + link() + "\r\n");
			} else if (path.endsWith(".pls")) {
				answer(out, "audio/x-scpls", "[playlist]\r\nNumberOfEntries=1\r\nFile1=" + link() + "\r\nTitle1=Stand-in Radio\r\nLength1=-1\r\nVersion=2\r\n");
			} else if (path.indexOf('?') != -1) {
				String link = path.contains("form=bare") ? link().substring(0, link().length() - 1) : link();
				answer(out, "text/plain", path.contains("form=pls") ? link + "listen.pls" : link);
			} else {
				stream(out, request.toLowerCase().contains("icy-metadata: 1"));
			}
		} catch (Exception e) {
			// the listener has gone
		}
	}

	private static String readRequest(InputStream in) throws IOException {
		StringBuilder request = new StringBuilder();
		int c;
		while (request.indexOf("\r\n\r\n") == -1 && request.indexOf("\n\n") == -1 && (c = in.read()) != -1) {
			request.append((char) c);
		}
		return request.toString();
	}

	private static void answer(OutputStream out, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	private void stream(OutputStream out, boolean metadata) throws IOException, InterruptedException {
		byte[] audio = Files.readAllBytes(new File(dataDir, "silence.mp3").toPath());
		out.write(("ICY 200 OK\r\nicy-notice1:This stream is a stand-in\r\nicy-name:Stand-in Radio\r\n"
				+ "icy-genre:Various\r\nicy-url:" + link() + "\r\ncontent-type:audio/mpeg\r\nicy-pub:0\r\n"
				+ (metadata ? "icy-metaint:" + META_INT + "\r\n" : "") + "icy-br:" + BIT_RATE + "\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		int bytesPerSecond = BIT_RATE * 1000 / 8;
		long begin = System.currentTimeMillis();
		long sent = 0;
		int position = 0;
		int untilMeta = META_INT;
		while (true) {
			int piece = Math.min(1024, audio.length - position);
			if (metadata) {
				piece = Math.min(piece, untilMeta);
			}
			out.write(audio, position, piece);
			sent += piece;
			position = (position + piece) % audio.length;
			untilMeta -= piece;
			if (metadata && untilMeta == 0) {
				out.write(metadataBlock());
				untilMeta = META_INT;
			}
			out.flush();
			long due = begin + sent * 1000 / bytesPerSecond;
			long now = System.currentTimeMillis();
			if (due > now) {
				Thread.sleep(due - now);
			}
		}
	}

	/** One metadata block: its length in 16-byte units, then StreamTitle='…'; padded with zeros */
	private byte[] metadataBlock() throws IOException {
		byte[] text = ("StreamTitle='" + nextTitle() + "';").getBytes(StandardCharsets.ISO_8859_1);
		int units = (text.length + 15) / 16;
		byte[] block = new byte[1 + units * 16];
		block[0] = (byte) units;
		System.arraycopy(text, 0, block, 1, text.length);
		return block;
	}

	private synchronized String nextTitle() throws IOException {
		List<String> titles = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dataDir, "titles.txt").toPath(), StandardCharsets.ISO_8859_1)) {
			if (!line.trim().isEmpty()) {
				titles.add(line.trim());
			}
		}
		return titles.isEmpty() ? "" : titles.get(blocks++ / TITLE_BLOCKS % titles.size());
	}
}
