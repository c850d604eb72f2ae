/*
 * Starts the app and checks the main menu it returns, then the options that start has loaded into
 * Contents.
 */
package com.lannelor.lavella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannelor.lavella.ui.MainScreen;
import com.lannelor.lavella.util.Contents;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsTheMainMenuAndLoadsTheThreeLists() throws Exception {
		MainScreen menu = App.start();
		assertEquals("La Vella Main Menu", menu.title);
		assertEquals(Arrays.asList("Full ACCESS Login", "Free Stations", "Radio Stations", "My Favorites", "Help", "Exit"), menu.allLines);
		assertEquals("http://www.mira-radio.example/rebroadcast/", Contents.getOption("rebroadcasting"));
		assertEquals("1.0", Contents.getOption("version"));
		// Network speed must be any run of digits, network type a single digit from 0 to 4, and
		// buffer size one of four fixed values.
		assertTrue(Contents.getOption("network speed").matches("\\d+"));
		assertTrue(Contents.getOption("network type").matches("[0-4]"));
		assertTrue(Arrays.asList("20", "40", "60", "80").contains(Contents.getOption("buffer size")));
	}
}
