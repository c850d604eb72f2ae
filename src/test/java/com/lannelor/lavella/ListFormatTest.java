/*
 * Breaks one portal data file at a time and restarts the MIDlet so it loads the lists again, then
 * returns the text of the error screen. After each test all three files are written back with
 * valid contents, so the next restart finds working lists.
 */
package com.lannelor.lavella;

import static org.junit.Assert.assertEquals;

import com.lannelor.lavella.ui.MainScreen;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The portal's three lists: each format error shows the error screen, and any key returns */
public class ListFormatTest {

	private static final String GOOD_PLAYLIST = "[Rock]\nRock Live=http://127.0.0.1:18001/rock\n";

	@BeforeClass
	public static void start() throws Exception {
		App.start();
	}

	@After
	public void repair() throws Exception {
		App.edit("playlist.txt", GOOD_PLAYLIST);
		App.edit("freeplay.txt", "Free Hits=http://127.0.0.1:18001/hits\n");
		App.edit("rebroadcast.txt", "<link>http://www.mira-radio.example/rebroadcast/</link>\n");
	}

	/**
	 * Passing null as text deletes the file. The message is read before FIRE closes the screen and
	 * the main menu comes back.
	 */
	private static String errorAfterRestart(String file, String text) throws Exception {
		App.edit(file, text);
		App.restart();
		String message = App.message();
		App.key(Canvas.FIRE);
		App.awaitScreen(MainScreen.class);
		return message;
	}

	@Test
	public void missingPlaylist() throws Exception {
		// When the file is deleted the page is empty, and the error names the portal URL that the
		// app requested.
		assertEquals("Page is empty: http://www.mira-radio.example/playlist.txt", errorAfterRestart("playlist.txt", null));
	}

	@Test
	public void emptyPlaylist() throws Exception {
		// The double space in these expected messages is part of the app's own text.
		assertEquals("Wrong radio list format: no  category", errorAfterRestart("playlist.txt", ""));
	}

	@Test
	public void playlistStationWithoutLink() throws Exception {
		assertEquals("Wrong radio list format: no  radio", errorAfterRestart("playlist.txt", "[Rock]\nRock Live\n"));
	}

	@Test
	public void freeListWithoutStation() throws Exception {
		assertEquals("Wrong free radio list format: no  radio", errorAfterRestart("freeplay.txt", "just text\n"));
	}

	@Test
	public void rebroadcastWithoutLinkTags() throws Exception {
		assertEquals("Wrong rebroadcasting link format", errorAfterRestart("rebroadcast.txt", "http://www.mira-radio.example/rebroadcast/\n"));
	}
}
