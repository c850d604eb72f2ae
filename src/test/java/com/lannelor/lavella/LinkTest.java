package com.lannelor.lavella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lannelor.lavella.ui.MessageScreen;
import com.lannelor.lavella.ui.RadioPlayer;
import com.lannelor.lavella.util.LinkAnalyzer;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Link resolution before the grabber connects, and how the player reports what fails */
public class LinkTest {

	@BeforeClass
	public static void start() throws Exception {
		App.start();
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
	public void pagesUnknownLinksAndDeadServersAreRefused() {
		refused("http://127.0.0.1:18001/index.html", "Cannot get URL: invalid server source");
		refused("ftp://127.0.0.1/x", "Cannot get URL: invalid server source");
		refused("http://127.0.0.1:1/dead.pls", "Cannot get URL: Connection refused");
	}

	@Test
	public void thePlayerReportsWhatItCannotPlay() throws Exception {
		RadioPlayer player = RadioPlayer.getInstance(LavellaRadio.getInstance().getDisplay(), App.mainMenu(), null, null, null);
		player.startRadio("Live", "rtsp://127.0.0.1/live");
		assertEquals("ShoutCast Grabber Error: Used ptotocol rtsp:// is not supported", App.message());
		player.startRadio("Page", "http://127.0.0.1:18001/index.html");
		App.await("the page error", () -> App.message().endsWith("Cannot get URL: invalid server source"));
		player.startRadio("Dead", "http://127.0.0.1:1/");
		App.await("the connection error", () -> App.message().startsWith("ShoutCast Grabber Error: "));
		player.stopAll();
		MessageScreen.getInstance().goBack();
	}
}
