package com.lannelor.lavella;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannelor.lavella.ui.Debug;
import com.lannelor.lavella.ui.HelpScreen;
import com.lannelor.lavella.ui.MainScreen;
import com.lannelor.lavella.ui.RadioPlayer;
import com.lannelor.lavella.ui.RadioSettings;
import com.lannelor.lavella.util.Contents;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The radio player, the settings it takes and the locked phone mode */
public class PlayerTest {

	@BeforeClass
	public static void start() throws Exception {
		App.start();
	}

	@After
	public void backToMain() throws Exception {
		if (RadioPlayer.getInstance() != null) {
			RadioPlayer.getInstance().stopAll();
		}
		LavellaRadio.getInstance().getDisplay().setCurrent(MainScreen.getInstance());
	}

	/**
	 * Reads a field of the StreamPlayer that the RadioPlayer's player field holds.
	 */
	private static Object playing(RadioPlayer player, String name) throws Exception {
		return App.field(StreamPlayer.class, App.field(RadioPlayer.class, player, "player"), name);
	}

	@Test
	public void thePlayerShowsTheStreamAndItsRowsWork() throws Exception {
		App.mainMenu();
		App.choose("Free Stations");
		RadioPlayer player = App.play("Free Hits");
		assertEquals("128", App.field(RadioPlayer.class, player, "bitRate"));
		App.await("a song title", () -> ((String) App.field(RadioPlayer.class, player, "song")).startsWith("Stand-in"));
		App.choose("Volume Up");
		App.await("volume 90", () -> "90".equals(Contents.getOption("volume level")));
		VolumeControl volume = (VolumeControl) ((Player) playing(player, "player1")).getControl("VolumeControl");
		assertEquals(90, volume.getLevel());
		App.choose("Volume Down");
		// choose presses FIRE once on Volume Down and this key presses it a second time, so the
		// level drops by two steps of 10, from 90 to 70.
		App.key(Canvas.FIRE);
		App.await("volume 70", () -> volume.getLevel() == 70 && "70".equals(Contents.getOption("volume level")));
		App.choose("Stop");
		App.await("the player to stop", () -> "Play".equals(player.allLines.firstElement()) && "Stopped".equals(App.field(RadioPlayer.class, player, "status")));
		// App.speaker is the file that the emulator's speaker writes to, so a growing file shows
		// that playback has started again.
		long heard = App.speaker.length();
		App.choose("Play");
		App.await("more audio", () -> App.speaker.length() > heard);
		App.choose("<<Back to Main");
		App.mainMenu();
		assertTrue("playback goes on", App.field(RadioPlayer.class, player, "player") != null);
	}

	@Test
	public void settingsAreStoredAndTheNextPlayUsesThem() throws Exception {
		App.help("Settings");
		RadioSettings settings = App.awaitScreen(RadioSettings.class);
		((ChoiceGroup) settings.get(0)).setSelectedIndex(0, true);
		((ChoiceGroup) settings.get(1)).setSelectedIndex(0, true);
		// Index 0 in both groups is stored as player mode 0 and buffer size 5.
		App.command("Set");
		App.awaitScreen(HelpScreen.class);
		assertEquals("0", Contents.getOption("player mode"));
		assertEquals("5", Contents.getOption("buffer size"));
		App.choose("<< Back to Main");
		App.choose("Free Stations");
		RadioPlayer player = App.play("Free Hits");
		assertEquals(0, playing(player, "playMode"));
		// The next play reads the stored options: mode 0 in the StreamPlayer and 5 as the size of
		// the buffer.
		assertEquals(5, ((StreamBuffer) App.field(RadioPlayer.class, player, "buffer")).getSize());
	}

	@Test
	public void lockedModePlaysThroughTheRebroadcastingService() throws Exception {
		App.help("Troubleshooting");
		Debug troubleshooting = App.awaitScreen(Debug.class);
		((ChoiceGroup) troubleshooting.get(1)).setSelectedIndex(1, true);
		// Index 1 of the second group selects the locked phone mode, which is stored as phone mode
		// 1.
		App.command("Set");
		App.awaitScreen(HelpScreen.class);
		assertEquals("1", Contents.getOption("phone mode"));
		App.choose("<< Back to Main");
		App.choose("Free Stations");
		RadioPlayer player = App.play("Free Hits");
		ShoutCastGrabber grabber = (ShoutCastGrabber) App.field(RadioPlayer.class, player, "grabber");
		assertArrayEquals("the HTTP path reads the raw response up to the first MP3 frame",
				new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0}, grabber.mp3Header);
		assertEquals("128", App.field(RadioPlayer.class, player, "bitRate"));
		// In this mode a link ending in /moved must still lead to a station that plays.
		player.startRadio("Moved", "http://127.0.0.1:18001/moved");
		App.await("the station the redirect names to play", () -> "Playing..".equals(App.field(RadioPlayer.class, player, "status")));
		// Phone mode is set back to 0 so that later plays in this JVM use the normal path.
		Contents.putOption("phone mode", "0");
	}
}
