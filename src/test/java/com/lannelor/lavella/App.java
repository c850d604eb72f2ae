package com.lannelor.lavella;

import static org.junit.Assert.fail;

import com.lannelor.lavella.ui.HelpScreen;
import com.lannelor.lavella.ui.Login;
import com.lannelor.lavella.ui.MainScreen;
import com.lannelor.lavella.ui.MessageScreen;
import com.lannelor.lavella.ui.RadioPlayer;
import com.lannelor.lavella.ui.VisualList;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import standin.Portal;
import standin.Station;

/**
 * Runs the MIDlet in MicroEmulator's headless mode, as the jar's manifest describes it, with the
 * stand-ins on loopback, and works it as a user does: keys on its canvases, commands on its forms.
 */
public final class App {

	public static File data;
	public static File mail;
	public static File speaker;
	public static Portal portal;
	public static Station station;

	/** Starts the stand-ins on a copy of stubs/data and the MIDlet, once in this JVM, up to the main menu */
	public static MainScreen start() throws Exception {
		if (portal != null) {
			return mainMenu();
		}
		File work = Files.createTempDirectory("lavella").toFile();
		data = new File(work, "data");
		data.mkdirs();
		for (File file : new File("stubs/data").listFiles()) {
			Files.copy(file.toPath(), new File(data, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		mail = new File(work, "mail");
		speaker = new File(work, "speaker.mp3");
		System.setProperty("speaker.file", speaker.getPath());
		System.setProperty("java.awt.headless", "true");
		portal = new Portal(0, data, mail);
		station = new Station(18001, data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(portal.port()));
		Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "src/main/manifest/MANIFEST.MF",
				LavellaRadio.class.getName()});
		return mainMenu();
	}

	/** Replaces a data file of the stand-ins, or with null removes it */
	public static void edit(String file, String text) throws Exception {
		if (text == null) {
			new File(data, file).delete();
		} else {
			Files.write(new File(data, file).toPath(), text.getBytes("ISO-8859-1"));
		}
	}

	/**
	 * Exits through the main menu, then starts the MIDlet again in the same emulator. The exit runs
	 * on the display's event thread, which MicroEmulator cancels as it destroys the MIDlet: once that
	 * thread has ended, notifyDestroyed has returned and the launcher has started or failed.
	 */
	public static void restart() throws Exception {
		awaitScreen(MainScreen.class);
		AtomicReference<Thread> events = new AtomicReference<>();
		LavellaRadio.getInstance().getDisplay().callSerially(() -> events.set(Thread.currentThread()));
		await("the display's event thread", () -> events.get() != null);
		choose("Exit");
		await("the MIDlet to end", () -> !events.get().isAlive());
		Method instance = Class.forName("org.microemu.app.Common").getDeclaredMethod("getInstance");
		instance.setAccessible(true);
		Object common = instance.invoke(null);
		common.getClass().getMethod("initMIDlet", boolean.class).invoke(common, true);
		await("the MIDlet to start again", () -> MainScreen.getInstance() != null);
	}

	/** Waits for the main menu with all three lists loaded */
	public static MainScreen mainMenu() {
		await("the main menu with its lists", () -> current() == MainScreen.getInstance() && (Boolean) field(MainScreen.class, MainScreen.getInstance(), "finished"));
		return MainScreen.getInstance();
	}

	public static Displayable current() {
		LavellaRadio midlet = LavellaRadio.getInstance();
		return midlet == null ? null : midlet.getDisplay().getCurrent();
	}

	public static void await(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(50);
			} catch (Exception e) {
				// not yet
			}
		}
		fail("Timed out waiting for " + what);
	}

	public static <T> T awaitScreen(Class<T> type) {
		await("a " + type.getSimpleName() + " screen", () -> type.isInstance(current()));
		return type.cast(current());
	}

	/** Presses a key by its game action on the current canvas, through the emulator's event queue */
	public static void key(int gameAction) {
		Canvas canvas = (Canvas) current();
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(canvas.getKeyCode(gameAction));
	}

	/** Waits for a list with the row, moves its selection there and presses FIRE */
	public static void choose(String row) {
		await("a list with " + row, () -> current() instanceof VisualList && ((VisualList) current()).allLines.contains(row));
		VisualList list = (VisualList) current();
		int target = list.allLines.indexOf(row);
		while (list.selectedIndex != target) {
			int from = list.selectedIndex;
			key(from < target ? Canvas.DOWN : Canvas.UP);
			await("the selection to move", () -> list.selectedIndex != from);
		}
		key(Canvas.FIRE);
	}

	/** Gives the command with this label to the current screen's listener */
	public static void command(String label) throws Exception {
		Displayable screen = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(screen)) {
			if (((Command) command).getLabel().equals(label)) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) command, screen);
				return;
			}
		}
		fail("no command " + label + " on " + screen);
	}

	/** Fills Full ACCESS Login and presses OK */
	public static void sendLogin(String user, String password) throws Exception {
		mainMenu();
		choose("Full ACCESS Login");
		Login form = awaitScreen(Login.class);
		((TextField) form.get(0)).setString(user);
		((TextField) form.get(1)).setString(password);
		command("OK");
	}

	/** Logs on through Full ACCESS Login and waits for the main menu */
	public static void login(String user, String password) throws Exception {
		sendLogin(user, password);
		await("the logon", () -> MemoryBuffer.getLogon() && current() == MainScreen.getInstance());
	}

	/** Opens a row of Help from the main menu */
	public static void help(String row) {
		mainMenu();
		choose("Help");
		awaitScreen(HelpScreen.class);
		choose(row);
	}

	/** Chooses the rows in turn, the last a station, and waits until the player plays it */
	public static RadioPlayer play(String... rows) throws Exception {
		for (String row : rows) {
			choose(row);
		}
		RadioPlayer player = awaitScreen(RadioPlayer.class);
		await("Playing..", () -> "Playing..".equals(field(RadioPlayer.class, player, "status")));
		return player;
	}

	/** The text of the error screen, once it is shown */
	public static String message() throws Exception {
		awaitScreen(MessageScreen.class);
		return (String) field(MessageScreen.class, null, "message");
	}

	public static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
