package com.lannelor.lavella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lannelor.lavella.net.NetConnection;
import com.lannelor.lavella.net.NetDownloader;
import com.lannelor.lavella.ui.MessageScreen;
import com.lannelor.lavella.ui.NetForm;
import com.lannelor.lavella.ui.RadioPlayer;
import com.lannelor.lavella.util.LinkAnalyzer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/** Link resolution before the grabber connects, and how the player reports what fails */
public class LinkTest {

	private static String site;
	/**
	 * asked opens when the held request arrives, and released lets that request's handler answer.
	 * Both latches count down only once, so once they have opened, any later held request is
	 * answered at once.
	 */
	private static CountDownLatch asked = new CountDownLatch(1), released = new CountDownLatch(1);

	/** Also a site on loopback: /moved.pls redirects to /Real.pls, whose playlist names a path in capitals; /held.pls redirects once released */
	@BeforeClass
	public static void start() throws Exception {
		App.start();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/held.pls")) {
				asked.countDown();
				try {
					released.await();
				} catch (InterruptedException e) {
					return;
				}
			}
			// Real.pls answers 200 with a playlist of one entry. moved.pls and held.pls answer 302
			// with no Location header, only an HTML link to Real.pls in the body. Every other path
			// gets 404.
			byte[] body = (path.equals("/Real.pls") ? "File1=http://127.0.0.1:18001/Live\r\n" : "<a href=\"" + site + "/Real.pls\">").getBytes("ISO-8859-1");
			exchange.sendResponseHeaders(path.equals("/Real.pls") ? 200 : path.matches("/(moved|held).pls") ? 302 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// A thread pool lets the held request wait without holding up the other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static String resolve(String link) throws IOException {
		return new LinkAnalyzer(null, link).getDirectLink();
	}

	private static void refused(String link, String message) {
		try {
			resolve(link);
			fail(link);
		} catch (IOException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void directPlaylistAndLinkToLinkResolveToTheStream() throws Exception {
		assertEquals("http://127.0.0.1:18001/rock", resolve("http://127.0.0.1:18001/rock"));
		assertEquals("http://127.0.0.1:18001/", resolve("http://127.0.0.1:18001/listen.pls"));
		assertEquals("http://127.0.0.1:18001/", resolve("http://127.0.0.1:18001/talk.m3u"));
		assertEquals("http://127.0.0.1:18001/", resolve("http://127.0.0.1:18001/relay?station=jazz"));
		assertEquals("http://127.0.0.1:18001", resolve("http://127.0.0.1:18001/noslash?form=bare"));
		assertEquals("http://127.0.0.1:18001/", resolve("http://127.0.0.1:18001/relay?form=pls"));
		assertEquals("rtsp://127.0.0.1/live", resolve("rtsp://127.0.0.1/live"));
	}

	@Test
	public void aRedirectAndAPlaylistKeepTheCaseOfTheirLinks() throws Exception {
		// After both the 302 and the playlist, the capital L in /Live is still there, so neither
		// step may change the case of the link.
		assertEquals("http://127.0.0.1:18001/Live", resolve(site + "/moved.pls"));
	}

	@Test
	public void aRedirectAnsweredAfterAStopIsRefused() throws Exception {
		LinkAnalyzer analyzer = new LinkAnalyzer(null, site + "/held.pls");
		// getDirectLink runs on a separate thread, so the test can call stop while the held
		// request is still waiting at the server.
		Future<String> link = Executors.newSingleThreadExecutor().submit(analyzer::getDirectLink);
		asked.await();
		// stop comes after the request has reached the server and before the server answers, so
		// the redirect reaches an analyzer that is already stopped.
		analyzer.stop();
		released.countDown();
		try {
			link.get();
			fail();
		} catch (ExecutionException e) {
			assertEquals("Cannot get URL: Bad redirect link", e.getCause().getMessage());
		}
	}

	@Test
	public void pagesAreReadWholeForAFormAndByTheDownloader() throws Exception {
		NetConnection page = new NetConnection("http://127.0.0.1:18001/talk.m3u", (NetForm) null);
		App.await("the page", page::getStop);
		// The downloader returns the whole page with its CRLF kept, not only the first line.
		assertEquals("#EXTM3U\r\nhttp://127.0.0.1:18001/", new NetDownloader().getPage("http://127.0.0.1:18001/talk.m3u"));
	}

	@Test
	public void pagesUnknownLinksAndDeadServersAreRefused() {
		refused("http://127.0.0.1:18001/index.html", "Cannot get URL: invalid server source");
		refused("ftp://127.0.0.1/x", "Cannot get URL: invalid server source");
		// Nothing listens on port 1 of loopback, so the connection is refused and that refusal
		// appears in the message.
		refused("http://127.0.0.1:1/dead.pls", "Cannot get URL: Connection refused");
	}

	@Test
	public void thePlayerReportsWhatItCannotPlay() throws Exception {
		RadioPlayer player = RadioPlayer.getInstance(LavellaRadio.getInstance().getDisplay(), App.mainMenu(), null, null, null);
		player.startRadio("Live", "rtsp://127.0.0.1/live");
		// rtsp is refused before any connection is made. The two later errors arrive
		// asynchronously, so they are awaited and matched only by their start or end.
		assertEquals("ShoutCast Grabber Error: Used ptotocol rtsp:// is not supported", App.message());
		player.startRadio("Page", "http://127.0.0.1:18001/index.html");
		App.await("the page error", () -> App.message().endsWith("Cannot get URL: invalid server source"));
		player.startRadio("Dead", "http://127.0.0.1:1/");
		App.await("the connection error", () -> App.message().startsWith("ShoutCast Grabber Error: "));
		// Stopping the player and leaving the message screen gives the display back to the tests
		// that run after this one in the same JVM.
		player.stopAll();
		MessageScreen.getInstance().goBack();
	}
}
