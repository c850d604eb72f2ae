/*
 * Drives one running app, started once for the class, through the three station lists by choosing
 * lines and waiting for screens. Since the app is shared, each test returns to the main menu and
 * copes with a login left by another. One test rewrites playlist.txt and restarts the app; another
 * paints a screen into an offscreen image to read its pixels.
 */
package com.lannelor.lavella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannelor.lavella.ui.CategoryList;
import com.lannelor.lavella.ui.MainScreen;
import com.lannelor.lavella.ui.PlayList;
import com.lannelor.lavella.ui.RadioPlayer;
import com.lannelor.lavella.ui.TimerTaskRotate;
import com.lannelor.lavella.ui.Visual;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Free Stations, Radio Stations and My Favorites: each list plays the station chosen in it */
public class StationsTest {

	@BeforeClass
	public static void start() throws Exception {
		App.start();
	}

	@Test
	public void aFreeStationPlays() throws Exception {
		App.choose("Free Stations");
		PlayList list = App.awaitScreen(PlayList.class);
		assertEquals("Mira Free Stations", list.title);
		assertEquals("<< Back to Main", list.allLines.lastElement());
		App.play("Free Hits");
		// Passes once the speaker has received any bytes, i.e. the station's audio reached a
		// started player.
		App.await("the speaker to get audio", () -> App.speaker.length() > 0);
		App.choose("<<Back to Main");
		App.mainMenu();
	}

	@Test
	public void radioStationsNeedALoginThenACategoryOpensItsStations() throws Exception {
		App.mainMenu();
		// The shared app may already be logged on; only when it is not is the refusal checked,
		// dismissed with FIRE, and a login made.
		if (!MemoryBuffer.getLogon()) {
			App.choose("Radio Stations");
			assertEquals("You must login to access this screen!", App.message());
			App.key(Canvas.FIRE);
			App.login("demo", "radio");
		}
		App.choose("Radio Stations");
		CategoryList categories = App.awaitScreen(CategoryList.class);
		assertEquals("Choose Category:", categories.allLines.firstElement());
		assertTrue(categories.allLines.containsAll(Arrays.asList("- Rock", "- Jazz", "- Talk")));
		assertEquals("<< Back to Main", categories.allLines.lastElement());
		App.choose("- Jazz");
		App.await("the Jazz stations", () -> App.current() instanceof PlayList && ((PlayList) App.current()).allLines.contains("Jazz Club"));
		PlayList jazz = (PlayList) App.current();
		assertEquals("[Jazz]", jazz.allLines.firstElement());
		assertEquals("<< Back to Category", jazz.allLines.lastElement());
		App.play("Jazz Club");
		App.choose("<<Back to Main");
		App.mainMenu();
	}

	@Test
	public void aCategoryChosenAfterScrollingOpensItsOwnStations() throws Exception {
		String playlist = new String(Files.readAllBytes(Paths.get("stubs/data/playlist.txt")), "ISO-8859-1");
		// Adds eleven genres, e.g. i = 3 gives [Genre3] with station "Genre3 Live", so the
		// category list outgrows the screen.
		for (int i = 1; i <= 11; i++) {
			playlist += "[Genre" + i + "]\nGenre" + i + " Live=http://127.0.0.1:18001/genre" + i + "\n";
		}
		App.edit("playlist.txt", playlist);
		App.restart();
		App.login("demo", "radio");
		App.choose("Radio Stations");
		CategoryList categories = App.awaitScreen(CategoryList.class);
		// The last category sits at itemCount() - 2, just above << Back to Main.
		String last = (String) categories.allLines.elementAt(categories.itemCount() - 2);
		App.choose(last);
		App.await("the stations of " + last, () -> App.current() instanceof PlayList && ((PlayList) App.current()).allLines.size() > 2);
		assertTrue(categories.visibleCount() < categories.itemCount());
		// substring(2) drops the "- " prefix, so "- Genre11" must open a list headed "[Genre11]".
		assertEquals("[" + last.substring(2) + "]", ((PlayList) App.current()).allLines.firstElement());
		App.choose("<< Back to Category");
		App.awaitScreen(CategoryList.class);
		App.choose("<< Back to Main");
		App.mainMenu();
	}

	@Test
	public void aRotationStoppedAtOnceEndsAndAMessageShowsOnTheBlackScreen() throws Exception {
		// A zero-delay rotation destroyed at once must still end, seen as the task's list field
		// becoming null.
		TimerTaskRotate.startRotate(0, App.mainMenu());
		TimerTaskRotate.destroyTask();
		App.await("the rotation to end", () -> App.field(TimerTaskRotate.class, TimerTaskRotate.getInstance(), "list") == null);
		Visual screen = new Visual(LavellaRadio.getInstance().getDisplay());
		screen.setMessage("Buffering");
		Image image = Image.createImage(screen.getWidth(), screen.getHeight());
		screen.paint(image.getGraphics());
		int[] row = new int[screen.width - 2];
		boolean shown = false;
		// Reads rows from lineHeight + 5 above the bottom to the second-last row, x from 1 over
		// width - 2; e.g. height 320 and lineHeight 16 give rows 299 to 318.
		for (int y = screen.height - screen.lineHeight - 5; y < screen.height - 1; y++) {
			image.getRGB(row, 0, row.length, 1, y, row.length, 1);
			for (int pixel : row) {
				// The mask drops alpha, so any non-black pixel counts as drawn.
				shown |= (pixel & 0xffffff) != 0;
			}
		}
		assertTrue(shown);
	}

	@Test
	public void aFavoriteIsListedAndPlays() throws Exception {
		App.login("demo", "radio");
		App.choose("Free Stations");
		RadioPlayer player = App.play("Free Playlist");
		App.choose("Add Favorite");
		App.choose("<<Back to Main");
		App.mainMenu();
		App.choose("My Favorites");
		PlayList favorites = App.awaitScreen(PlayList.class);
		assertEquals("Mira My Favorites", favorites.title);
		assertTrue(favorites.allLines.contains("Free Playlist"));
		assertEquals("http://127.0.0.1:18001/free.pls", com.lannelor.lavella.util.Contents.getRadio("Free Playlist"));
		App.play("Free Playlist");
		// Removal is awaited through Contents, leaving the shared app's favorites without the
		// entry.
		App.choose("Remove Favorite");
		App.await("the favorite to go", () -> !com.lannelor.lavella.util.Contents.hasRadio("Free Playlist"));
		App.choose("<<Back to Main");
		App.awaitScreen(MainScreen.class);
	}
}
