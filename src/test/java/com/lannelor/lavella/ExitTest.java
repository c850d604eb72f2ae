/*
 * Logs on, plays Free Hits, lowers the volume to 70 and adds the station to favorites, then exits
 * and starts again in the same emulator through App.restart. After the restart the test checks
 * that the volume, the user id and the favorite were kept and that the station still plays.
 */
package com.lannelor.lavella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannelor.lavella.ui.Login;
import com.lannelor.lavella.ui.PlayList;
import com.lannelor.lavella.ui.RadioPlayer;
import com.lannelor.lavella.util.Contents;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitStopsPlaybackAndTheNextStartRestoresOptionsAndFavorites() throws Exception {
		App.start();
		App.login("demo", "radio");
		App.choose("Free Stations");
		RadioPlayer player = App.play("Free Hits");
		App.choose("Volume Down");
		App.choose("Add Favorite");
		App.await("the favorite", () -> Contents.hasRadio("Free Hits"));
		App.choose("<<Back to Main");
		App.restart();
		// The RadioPlayer object from before the exit is still reachable, so its player field
		// shows whether the exit stopped playback.
		assertNull("playback stopped", App.field(RadioPlayer.class, player, "player"));
		App.mainMenu();
		assertEquals("70", Contents.getOption("volume level"));
		App.choose("Full ACCESS Login");
		Login form = App.awaitScreen(Login.class);
		assertEquals("demo", ((TextField) form.get(0)).getString());
		App.command("OK");
		App.await("the logon", () -> MemoryBuffer.getLogon());
		App.choose("My Favorites");
		assertTrue(App.awaitScreen(PlayList.class).allLines.contains("Free Hits"));
		App.play("Free Hits");
	}
}
