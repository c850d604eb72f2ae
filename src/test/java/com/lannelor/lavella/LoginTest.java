package com.lannelor.lavella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lannelor.lavella.ui.Login;
import com.lannelor.lavella.ui.MainScreen;
import com.lannelor.lavella.util.Contents;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest {

	@BeforeClass
	public static void start() throws Exception {
		App.start();
	}

	@Test
	public void theRightPairLogsOnAndIsPrefilledNextTime() throws Exception {
		App.login("Demo", "RADIO");
		assertEquals("demo", Contents.getOption("userid"));
		assertEquals("radio", Contents.getOption("pwd"));
		App.choose("Full ACCESS Login");
		Login form = App.awaitScreen(Login.class);
		assertEquals("demo", ((TextField) form.get(0)).getString());
		assertEquals("radio", ((TextField) form.get(1)).getString());
		App.command("Back");
		App.awaitScreen(MainScreen.class);
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		App.sendLogin("demo", "wrong");
		assertEquals("Net error: Authorization failed", App.message());
		assertFalse(MemoryBuffer.getLogon());
		App.key(Canvas.FIRE);
		App.awaitScreen(Login.class);
		App.command("Back");
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		// A user name of a single space is refused as empty. FIRE closes each message and returns
		// to the form.
		App.sendLogin(" ", "radio");
		assertEquals("User field is empty!", App.message());
		App.key(Canvas.FIRE);
		App.awaitScreen(Login.class);
		App.command("Back");
		App.sendLogin("demo", "");
		assertEquals("Password field is empty!", App.message());
		App.key(Canvas.FIRE);
		App.awaitScreen(Login.class);
		App.command("Back");
	}
}
