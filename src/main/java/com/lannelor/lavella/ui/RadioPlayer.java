/*
 * Drives a single radio screen that plays one stream and shows its status, station, bit rate and
 * song on four rows below a six-entry action list. startRadio or the Play row calls startPlayback,
 * which stops any earlier stream and rereads the stored buffer size, volume, player mode and phone
 * mode. It then builds one MemoryBuffer and hands it to both a ShoutCastGrabber and a
 * StreamPlayer, each of which also receives this screen. The public setters setStatus, setSong,
 * setBitRate and setMime update what paint shows, and stopRadio releases the player, then the
 * grabber, then the buffer. A single instance is kept in a static field until stopAll drops it.
 */
package com.lannelor.lavella.ui;

import com.lannelor.lavella.MemoryBuffer;
import com.lannelor.lavella.ShoutCastGrabber;
import com.lannelor.lavella.StreamBuffer;
import com.lannelor.lavella.StreamPlayer;
import com.lannelor.lavella.common.Constants;
import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.util.Contents;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RadioPlayer extends VisualList {
	private String status;
	private String url="";
	private String song;
	private String station;
	private String bitRate;
	private String mimeType;
	private String statusLabel;
	private String stationLabel;
	private String bitRateUnit;
	private boolean songScrolling;
	/**
	 * Horizontal centre of the song text, since paint draws it with HCENTER; it moves 5 pixels
	 * left per paint while the title is wider than the screen.
	 */
	public int songX;
	public int songWidth;
	/**
	 * Changed in steps of 10 by volumeUp and volumeDown, and replaced by the stored "volume level"
	 * option at each start.
	 */
	private int volume = 80;
	private int playerMode = 1;
	private int bufferSize = 20;
	private int phoneMode = 0;
	private StreamPlayer player;
	private StreamBuffer buffer;
	/**
	 * While true, startPlayback returns at once; stopRadio resets it to false.
	 */
	private boolean starting	= false;
	private boolean returned;
	/**
	 * Set by startPlayback; togglePlayback reads it to choose between stopping and starting.
	 */
	private boolean playing;
	private ShoutCastGrabber grabber;
	private Contents contents;
	private static RadioPlayer instance;
	/**
	 * Screen given at construction, used by showMainScreen when MainScreen.getInstance returns
	 * null.
	 */
	private Displayable previousScreen;

	private RadioPlayer(Display display, Displayable back, String title, Image image, Contents contents) {
		super(display, back, title, image);
		this.contents = contents;
		previousScreen = back;
		Log.write("RadioPlayer creating..");
		statusLabel = "Status:";
		stationLabel = "Station";
		bitRateUnit = "kbps";
		status = "Unknown";
		song = "Unknown";
		station = "Unknown";
		bitRate = "Unknown";

		// The second argument is the code onItemAction switches on, so the row order and the
		// switch cases must stay in step.
		addLine("Stop", 0);
		addLine("Volume Up", 1);
		addLine("Volume Down", 2);
		addLine("Add Favorite", 3);
		addLine("Remove Favorite", 4);
		addLine("<<Back to Main", 5);
		// Makes VisualList draw with the small bold font and rows 2 pixels shorter.
		compactMode	= true;
		centered = true;
	}

	/**
	 * Builds the screen only on the first call; later calls return the same instance and ignore
	 * their arguments until stopAll clears it.
	 */
	public static RadioPlayer getInstance(Display display, Displayable back, String title, Image image, Contents contents) {
		if (instance==null) {
			instance = new RadioPlayer(display, back, title, image, contents);
		}
		return instance;
	}
	
	/**
	 * Returns null before the first call with arguments or after stopAll.
	 */
	public static RadioPlayer getInstance() {
		return instance;
	}
	
	/**
	 * Stops playback, empties the rows, drops title and image, then forgets the singleton so the
	 * next getInstance builds a fresh screen.
	 */
	public void stopAll() {
		stopRadio();
		clear();
		instance = null;
	}
	
	public final void onItemAction(int which) {
		switch(which) {
			case 0:
				togglePlayback();
				break;
			case 1:
				volumeUp();
				break;
			case 2:
				volumeDown();
				break;
			case 3:
				// Saves the current station name with the url last passed to startRadio.
				Contents.putRadio(station, url);
				break;
			case 4:
				Contents.removeRadio(station);
				break;
			case 5:
				showMainScreen();
				break;
		}
	}
	
	private void togglePlayback() {
		// Row 0 is relabelled to name what the next press will do.
		if (playing==true) {
			setLine(0, "Play");
			stopRadio();
			playing = false;
		} else {
			setLine(0, "Stop");
			startPlayback();
		}
	}
	
	/**
	 * Shows this screen, stores station and url, moves the highlight back to the first row and
	 * starts playback, which replaces any stream already running.
	 */
	public void startRadio(String station, String url) {
		Log.write("Start radio: " + station + ", url: " + url);
		display.setCurrent(this);
		this.station = station;
		this.url = url;
		selectedRow = 0;
		selectedIndex = 0;
		startPlayback();
	}

	public void setStatus(String status) {
		Log.write("Radio player status " + status);
		this.status	 = status;
		repaint();
	}
	
	public void setUrl(String url) {
		Log.write("Radio player url " + url);
		this.status	= url;
	}

	public void setBitRate(String bitRate) {
		// No repaint here; the new rate appears on the next paint.
		Log.write("Radio player bitrate " + bitRate);
		this.bitRate = bitRate;
	}
	
	public void setSong(String song) {
		this.song	= song;
		repaint();
	}
	
	/**
	 * Keeps the first Constants.MIME entry found inside the given type; with null or no match the
	 * previous mimeType stays. The buffer must already exist, which startPlayback arranges before
	 * building the grabber.
	 */
	public void setMime(String mimeType) {
		Log.write("Radio player mime type " + mimeType);
		if (mimeType!=null) {
			for(int i = 0; i < Constants.MIME.length; ++i) {
				if (mimeType.indexOf(Constants.MIME[i]) != -1) {
					this.mimeType = Constants.MIME[i];
					break;
				}
			}
		}
		buffer.setMimeType(this.mimeType);
	}
	
	private void applyVolume(int volume) {
		// Stores the level so the next startPlayback reuses it; when stopped there is no player
		// and only the option changes.
		Contents.putOption("volume level", Integer.toString(volume));
		if (player!=null) {
			player.setVolume(volume);
		}
	}

	/**
	 * Works with nothing running, as each part is checked for null; it leaves the playing flag to
	 * togglePlayback.
	 */
	public void stopRadio() {
		Log.write("RadioPlayer.stopRadio");
		song = "Unknown";
		setStatus("Stopped");
		if(player !=null) {
			player.stop();
			player = null;
		}
		if(grabber !=null) {
			grabber.stop();
			grabber = null;
		}
		if(buffer !=null) {
			buffer.clear();
			buffer = null;
		}
		// Requests a collection so the dropped buffer's memory can be reclaimed before a new one
		// is allocated.
		System.gc();
		starting = false;
	}

	public final void startPlayback() {
		if (starting==true) {
			return;
		}
		MessageScreen.setView(this);
		// Releases the old player, grabber and buffer before new ones are made.
		stopRadio();
		Log.clear();
		Log.write("RadioPlayer.playRadio");
		Runtime runtime = Runtime.getRuntime();
		Log.write("Total memory: " + runtime.totalMemory());
		Log.write("Free memory: " + runtime.freeMemory());
		// Options are reread on every start, so RadioSettings changes apply to the next stream; a
		// non-numeric value makes parseInt throw NumberFormatException.
		if (Contents.hasOption("buffer size")) {
			bufferSize = Integer.parseInt(Contents.getOption("buffer size"));
		}
		if (Contents.hasOption("volume level")) {
			volume = Integer.parseInt(Contents.getOption("volume level"));
		}
		if (Contents.hasOption("player mode")) {
			playerMode = Integer.parseInt(Contents.getOption("player mode"));
		}
		if (Contents.hasOption("phone mode")) {
			phoneMode = Integer.parseInt(Contents.getOption("phone mode"));
		}
		Log.write("Creating buffer with size: " + bufferSize);
		// Created first because the grabber and the player are given this same instance.
		buffer = new MemoryBuffer(bufferSize);
		String rebroadcasting = Contents.getOption("rebroadcasting");
		grabber	= new ShoutCastGrabber(this, url, buffer, phoneMode, rebroadcasting);
		try {
			// Pauses 30 ms between creating the grabber and the player; an interrupt is ignored.
			Thread.sleep(30L);
		} catch(Exception exception) {}
		Log.write("Creating player with mode: " + playerMode);
		player = new StreamPlayer(this, buffer, playerMode, volume);
		playing = true;
		setLine(0, "Stop");
	}

	public void paint(Graphics graphics) {
		super.paint(graphics);
		Font boldFont = FontCache.getSmallFontBold();
		// Puts the four info rows at the bottom: with height 320, compact lineHeight 14 and no
		// title they start at 264, 278, 292 and 306; a title pushes them down one row.
		int startY = height - lineHeight*4;
		if (title!=null) {
			startY+=lineHeight;
		}
		graphics.setFont(boldFont);
		graphics.setClip(0, startY, width, lineHeight+2);
		graphics.setColor(0xff001a);
		graphics.drawString(statusLabel, 3, startY+2, Graphics.LEFT | Graphics.TOP);
		graphics.setColor(0xffe721);
		graphics.drawString(status, 54, startY+2, Graphics.LEFT | Graphics.TOP);
		startY+=lineHeight;
		graphics.setClip(0, startY, width, lineHeight+2);
		graphics.setColor(0xff001a);
		graphics.drawString(stationLabel+" ("+bitRate+" "+bitRateUnit+"):", 3, startY+2, Graphics.LEFT | Graphics.TOP);
		startY+=lineHeight;
		graphics.setClip(0, startY, width, lineHeight+2);
		graphics.setColor(0xffe721);
		graphics.drawString(station, width/2, startY, Graphics.HCENTER | Graphics.TOP);
		startY+=lineHeight;
		graphics.setClip(0, startY, width, lineHeight+2);
		graphics.setColor(0xffe721);
		// Measured with the same bold font used to draw it.
		songWidth = boldFont.stringWidth(song);
		boolean scrollingAllowed = false;
		if (songWidth > width) {
			scrollingAllowed = true;
		}
		// Song titles wider than the screen scroll to the left
		if (scrollingAllowed) {
			if (songScrolling == false) {
				startScroll();
				songScrolling = true;
			}
			songX -= 5;
		} else {
			songX = width/2;
			if (songScrolling == true) {
				stopScroll();
				songScrolling = false;
			}
		}
		graphics.drawString(song, songX, startY, Graphics.HCENTER | Graphics.TOP);
		// Once the centre has moved a full text width left of 0, the song restarts at the right
		// edge.
		if (scrollingAllowed && songX<= -songWidth) {
			songX = getWidth();
		}
	}

	private void volumeUp() {
		// From the default 80 this gives 90, then 100, then stays at 100.
		if(volume < 100) {
			volume += 10;
		} else {
			volume = 100;
		}
		applyVolume(volume);
	}

	private void volumeDown() {
		// From 80 it steps down by 10 to 0 and then stays at 0.
		if(volume > 0) {
			volume -= 10;
		} else {
			volume = 0;
		}
		applyVolume(volume);
	}

	public void showError(String message) {
		Log.write("Radio player error: " + message);
		// Stops the stream before the error screen takes over the display, then shows the error
		// in place of the "Stopped" that stopping sets.
		stopRadio();
		setStatus("Error");
		MessageScreen.showError("Player error: "+message, this);
	}

	/**
	 * Always records back with MessageScreen, but only switches screens through VisualList.goBack
	 * once showMainScreen has set returned.
	 */
	public final void goBack() {
		if (back!=null) {
			MessageScreen.setView(back);
		}
		if (returned) {
			super.goBack();
		}
	}
	
	/**
	 * Targets MainScreen, falling back to the construction-time screen, and sets returned so
	 * goBack really leaves.
	 */
	private void showMainScreen() {
		returned = true;
		back = MainScreen.getInstance();
		if (back==null) {
			back = previousScreen;
		}
		goBack();
	}
}
