/*
 * Drives the Troubleshooting, MIME Types and About screens from Help against the MIDlet, which is
 * started once for the class. Each mail that Send Log sends turns up as a file in App.mail, and
 * awaitMail reads it from there. After each test the main menu is made current again, so every
 * test starts from the same place.
 */
package com.lannelor.lavella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.ui.About;
import com.lannelor.lavella.ui.Debug;
import com.lannelor.lavella.ui.HelpScreen;
import com.lannelor.lavella.ui.LogConfirmation;
import com.lannelor.lavella.ui.MainScreen;
import com.lannelor.lavella.ui.MimeScreen;
import com.lannelor.lavella.util.Contents;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Troubleshooting with Send Log, MIME Types and About, from Help */
public class HelpTest {

	@BeforeClass
	public static void start() throws Exception {
		App.start();
	}

	@After
	public void backToMain() {
		LavellaRadio.getInstance().getDisplay().setCurrent(MainScreen.getInstance());
	}

	/**
	 * Waits until exactly count files exist, then sorts them by name and returns the last one as
	 * ISO-8859-1 text; with count 2 that is mails[1]. This relies on the file names sorting in the
	 * order the mails were sent.
	 */
	private static String awaitMail(int count) throws Exception {
		App.await("mail " + count, () -> App.mail.list() != null && App.mail.list().length == count);
		File[] mails = App.mail.listFiles();
		Arrays.sort(mails);
		return new String(Files.readAllBytes(mails[count - 1].toPath()), "ISO-8859-1");
	}

	@Test
	public void sendLogAsksFirstWhenTheLogIsEmptyThenMailsTheSettingsAndTheLog() throws Exception {
		// With an empty log, the first Send Log opens a confirmation list and does not mail at
		// once.
		Log.clear();
		App.help("Troubleshooting");
		App.awaitScreen(Debug.class);
		App.command("Send Log");
		LogConfirmation confirmation = App.awaitScreen(LogConfirmation.class);
		assertEquals(Arrays.asList("Send Email Anyway", "<<Back"), confirmation.allLines);
		App.choose("<<Back");
		App.awaitScreen(Debug.class);
		App.command("Send Log");
		App.choose("Send Email Anyway");
		assertEquals("200 OK: mail sent", App.message());
		String mail = awaitMail(1);
		assertTrue(mail, mail.contains("MIDlet-Version: 1.0") && mail.contains("Settings:\r\n{") && mail.contains("audio/mpeg")
				&& mail.contains("Protocols:\r\n[http, socket]") && mail.contains("Log:\r\n[]"));
		// Any key closes the message screen and brings back Troubleshooting.
		App.key(Canvas.FIRE);
		App.awaitScreen(Debug.class);

		((ChoiceGroup) ((Debug) App.current()).get(0)).setSelectedIndex(1, true);
		// Index 1 of the first group selects debug run mode. Set stores run mode 1, turns debug
		// logging on and returns to Help.
		App.command("Set");
		App.awaitScreen(HelpScreen.class);
		assertEquals("1", Contents.getOption("run mode"));
		assertTrue(Log.getDebug());
		App.choose("Troubleshooting");
		App.awaitScreen(Debug.class);
		// The log now has entries, so Send Log mails at once without asking. The mail includes the
		// line logged while Troubleshooting was being built.
		App.command("Send Log");
		assertEquals("200 OK: mail sent", App.message());
		assertTrue(awaitMail(2).contains("Debug creating.."));
	}

	@Test
	public void cancelStopsASend() throws Exception {
		Log.setDebug(true);
		App.help("Troubleshooting");
		Debug troubleshooting = App.awaitScreen(Debug.class);
		// the mail goes through a proxy that answers only after Cancel
		try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The proxy has a backlog of 1 and sends nothing until after Cancel, so the send is
			// held open while the request is in progress.
			System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
			App.command("Send Log");
			try (Socket held = proxy.accept()) {
				App.await("the progress", () -> App.current() != troubleshooting);
				App.command("Cancel");
				App.awaitScreen(Debug.class);
				// The reply is written only after Cancel. The checks at the end show that it no
				// longer changes the screen.
				held.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n200 OK: mail sent".getBytes("ISO-8859-1"));
				held.shutdownOutput();
				// Reading until end of stream waits for the app to close its side, so the proxy
				// port is only put back after the app has finished with the connection.
				while (held.getInputStream().read() != -1) {
					// until the app closes the connection
				}
			}
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(App.portal.port()));
		}
		// The extra second gives a late screen change time to appear before the assertion.
		Thread.sleep(1000);
		assertEquals(troubleshooting, App.current());
	}

	@Test
	public void mimeTypesListTheMediaEngine() throws Exception {
		App.help("MIME Types");
		MimeScreen mime = App.awaitScreen(MimeScreen.class);
		List<String> rows = Arrays.asList("<< Back to Main", "PROTOCOLS:", "* http", "* socket", "MIME TYPES:", "* audio/mpeg", "* audio/mp3", "* audio/mpeg3");
		assertEquals(rows, mime.allLines);
		// a row without a link leaves the list as it is
		App.choose("* http");
		// choose has pressed FIRE on * http at index 2, and the list stayed as it was; one DOWN
		// then moves the selection to * socket at index 3.
		App.key(Canvas.DOWN);
		App.await("the selection to move past * http", () -> mime.selectedIndex == 3);
		assertEquals(mime, App.current());
		assertEquals(rows, mime.allLines);
		App.choose("<< Back to Main");
		App.awaitScreen(HelpScreen.class);
	}

	@Test
	public void aboutReturnsOnAnyKey() throws Exception {
		App.help("About");
		App.awaitScreen(About.class);
		// LEFT is used here as an example of any key.
		App.key(Canvas.LEFT);
		App.awaitScreen(HelpScreen.class);
	}
}
