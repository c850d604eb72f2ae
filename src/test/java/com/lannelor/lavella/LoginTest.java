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

	private static Login send(String user, String password) throws Exception {
		App.mainMenu();
		App.choose("Full ACCESS Login");
		Login form = App.awaitScreen(Login.class);
		((TextField) form.get(0)).setString(user);
		((TextField) form.get(1)).setString(password);
		App.command("OK");
		return form;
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
		send("demo", "wrong");
		assertEquals("Net error: Authorization failed", App.message());
		assertFalse(MemoryBuffer.getLogon());
		App.key(Canvas.FIRE);
		App.awaitScreen(Login.class);
		App.command("Back");
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		send(" ", "radio");
		assertEquals("User field is empty!", App.message());
		App.key(Canvas.FIRE);
		App.awaitScreen(Login.class);
		App.command("Back");
		send("demo", "");
		assertEquals("Password field is empty!", App.message());
		App.key(Canvas.FIRE);
		App.awaitScreen(Login.class);
		App.command("Back");
	}
}
