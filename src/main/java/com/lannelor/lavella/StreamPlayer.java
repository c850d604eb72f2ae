/*
 * Plays audio taken from a StreamBuffer, one chunk at a time. Each chunk that buffer.get returns
 * is turned into a prefetched MMAPI Player. The thread waits until the buffer holds data and is
 * marked loaded, then prepares player1. In mode 0 each player starts as soon as it is prepared,
 * and end of media builds and starts the next one. In mode 1, player1 and player2 take turns:
 * while one plays, the other is prepared from the next chunk, and end of media starts the other.
 * Any error stops the whole thread.
 */
package com.lannelor.lavella;

import com.lannelor.lavella.common.CommonThread;
import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.ui.RadioPlayer;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class StreamPlayer extends CommonThread implements PlayerListener {
	
	private StreamBuffer buffer;
	private Player player1, player2;
	/**
	 * 0 starts each player as soon as it is prepared; 1 alternates between two players.
	 */
	private int playMode;
	private int volume = 80;
	/**
	 * These are in milliseconds, since getDuration returns microseconds. TIME_UNKNOWN therefore
	 * becomes 0.
	 */
	private long duration1, duration2;
	private RadioPlayer radioPlayer;
	
	public StreamPlayer(RadioPlayer radioPlayer, StreamBuffer buffer, int playerType, int volume) {
		super();
		this.radioPlayer = radioPlayer;
		this.buffer = buffer;
		this.playMode = playerType;
		this.volume = volume;
		super.thread.setPriority(Thread.MAX_PRIORITY);
		super.start();
	}
	
	private void showStatus(String message) {
		if (radioPlayer != null) {
			radioPlayer.setStatus(message);
		}
	}
	
	/**
	 * The value is stored as well as applied, because acquirePlayer sets it on every player it
	 * creates later.
	 */
	public void setVolume(int volume) {
		this.volume = volume;
		VolumeControl vc;
		if (player1 != null && (vc = (VolumeControl) player1.getControl("VolumeControl")) != null) {
			Log.write("player1 volume: " + volume);
			vc.setLevel(volume);
		}
		if (player2 != null && (vc = (VolumeControl) player2.getControl("VolumeControl")) != null) {
			Log.write("player2 volume: " + volume);
			vc.setLevel(volume);
		}
	}
	
	/**
	 * Releases the players under the lock that preparePlayer1 and preparePlayer2 set them under, so
	 * a player prepared while stopping is released too.
	 */
	public synchronized void stop() {
		super.stop();
		try {
			if (player1 != null) releasePlayer(player1); 
			if (player2 != null) releasePlayer(player2); 
		} catch (Exception e) {
			reportError("Cannot stop player: " + e.getMessage());
		}
	}
	
	/**
	 * The state is read again before each step, so a STARTED player goes through stop, deallocate
	 * and close in turn. If any step fails, reportError is called, which also stops this thread.
	 */
	private void releasePlayer(Player player) {
		try {
			if (player != null) {
				if (player.getState() == Player.STARTED)
					player.stop();
				if (player.getState() == Player.PREFETCHED)
					player.deallocate();
				if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED)
					player.close();
				Log.write("Clearing player resourses..");
				
				Runtime runtime = Runtime.getRuntime();
				Log.write("Free memory(before) - " + runtime.freeMemory());
				
				System.gc();
				
				Log.write("Free memory(after) - " + runtime.freeMemory());
			}
		} catch (Exception e) {
			System.gc();
			reportError("cannot reset player: " + e.getMessage());
		}
	}
	
	/**
	 * Matches the requested type against every type the device reports, ignoring case.
	 */
	private static boolean isMimeSupported(String contentType) {
		boolean valid = false;
		String[] ct = Manager.getSupportedContentTypes(null);
		for (int i = 0; i < ct.length; i++) {
			if (contentType.toLowerCase().equals(ct[i].toLowerCase())) {
				valid = true;
				break;
			}
		}
		return valid;
	}
	
	/**
	 * Polls every 100 ms until data arrives. The previous player is released only after that, so
	 * an empty buffer does not cut off playback early. A null stream stops the thread. An
	 * unsupported mime type also stops it, through reportError, and returns null. The stream is
	 * closed in every case once creation has been tried.
	 */
	private Player acquirePlayer(Player previousPlayer) throws Exception {
		Log.write("StreamPlayer.getPlayer");
		
		Player playerInstance = null;
		InputStream stream = null;
		
		// Wait for incoming data
		while (!super.stopped && buffer.isEmpty()) {
			Log.write("Sleeping..");
			Thread.sleep(100);
		}
		
		// Check if need to exit
		if (super.stopped)
			return null;
		
		// Close previous player
		if (previousPlayer != null) {
			previousPlayer.removePlayerListener(this);
			releasePlayer(previousPlayer);
		}
		
		// Get input stream
		stream = buffer.get();
		if (stream == null) {
			super.stopped = true;
			return null;
		}
		
		// Check supported mime type
		if (!isMimeSupported(buffer.getMimeType())) {
			stream.close();
			reportError("phone does not support mime type:" + buffer.getMimeType());
			return null;
		}

		Log.write("Loading media data..");
		try {
			// Initialize player
			playerInstance = Manager.createPlayer(stream, buffer.getMimeType());
			
			// The listener is added before realize, so that END_OF_MEDIA from this player reaches
			// playerUpdate.
			playerInstance.addPlayerListener(this);
			
			// Realize player
			playerInstance.realize();
			
			// Set volume
			VolumeControl vc = (VolumeControl) playerInstance.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(volume);
			}
			
			// Prefetch player
			playerInstance.prefetch();
		} catch (Exception e) {
			// A player that failed to get ready is released.
			releasePlayer(playerInstance);
			throw e;
		} finally {
			// Close stream
			stream.close();
		}
		
		// Clear memory
		System.gc();
		
		Log.write("Player is ready");
		return playerInstance;
	}
	
	private void preparePlayer1() {
		Log.write("StreamPlayer.preparePlayer1");
		try {
			if (super.stopped) return;
			
			Player player = acquirePlayer(player1);
			// This takes the same lock as stop(). A player created while stop() runs is therefore
			// either seen by stop() or released here.
			synchronized (this) {
				player1 = player;
				if (super.stopped && player != null) releasePlayer(player);
			}
			
			// If in direct mode start playing immediately
			if (playMode == 0) {
				playStream1();
			} 
			
		} catch (Exception e) {
			reportError("cannot prepare player1: " + e.getMessage());
		}
	}
	
	private void preparePlayer2() {
		Log.write("StreamPlayer.preparePlayer2");
		try {
			if (super.stopped) return;
			
			Player player = acquirePlayer(player2);
			synchronized (this) {
				player2 = player;
				if (super.stopped && player != null) releasePlayer(player);
			}
			
			// If in direct mode start playing immediately
			if (playMode == 0) {
				playStream2();
			}
			
		} catch (Exception e) {
			reportError("cannot prepare player2: " + e.getMessage());
		}
	}
	
	private void playStream1() {
		Log.write("StreamPlayer.playStream1");
		try {
			if (super.stopped)
				return;
			
			if (player1 == null)
				return;
			
			// Start playing data
			showStatus("Playing..");
			
			player1.start();
			// For example, a 30 s clip reports 30,000,000 microseconds, which becomes 30000 here.
			duration1 = player1.getDuration()/1000;
			Log.write("Playing player1 with duration "+duration1);
			
			// Flag to indicate that duration is known: TIME_UNKNOWN (-1 microseconds) gives 0 here
			boolean durationKnown = duration1 > 0;
			// When the length is unknown, the other player is prepared at once while this one
			// keeps playing.
			if (!durationKnown && playMode == 1) {
				preparePlayer2();
				return;
			}
			
			// Waits two thirds of the duration before preparing player2, so 30000 ms gives a 20000
			// ms wait. After that, durationKnown is false, so the loop body runs only once.
			if (durationKnown && playMode == 1) {
				// Temporary solution
				duration1 = duration1 - duration1/3;
				
				while (!super.stopped && durationKnown && player1.getState() == Player.STARTED) {
					
					// Wait until there is enough data
					Thread.sleep(duration1);
					
					// Check if we need to exit
					if (super.stopped)
						return;
					
					if (playMode == 1) {
						long mediaTime = player1.getMediaTime()/1000;
						Log.write("Player1 current time "+mediaTime);
						preparePlayer2();
						durationKnown = false;
					}
				}
			}
		} catch (Exception e) {
			reportError("cannot play player1: " + e.getMessage());
		}
	}
	
	
	private void playStream2() {
		Log.write("StreamPlayer.playStream2");
		try {
			if (super.stopped)
				return;
			if (player2 == null)
				return;
			
			// Start playing data
			showStatus("Playing..");
			
			player2.start();
			duration2 = player2.getDuration()/1000;
			Log.write("Playing player2 with duration "+duration2);
			
			// Flag to indicate that duration is known
			boolean durationKnown = duration2 > 0;
			if (!durationKnown && playMode == 1) {
				preparePlayer1();
				return;
			}
			
			if (durationKnown && playMode == 1) {
				// Temporary solution
				duration2 = duration2 - duration2/3;
				
				while (!super.stopped && durationKnown && player2.getState() == Player.STARTED) {
					
					// Wait until there is enough data
					Thread.sleep(duration2);
					
					// Check if we need to exit
					if (super.stopped)
						return;
					
					if (playMode == 1) {
						// This value is logged in microseconds, without the division used for
						// player1.
						long mediaTime = player2.getMediaTime();
						Log.write("Player2 current time "+mediaTime);
						preparePlayer1();
						durationKnown = false;
					}
				}
			}
		} catch (Exception e) {
			reportError("cannot play player2: " + e.getMessage());
		}
	}
	
	/**
	 * The event is compared by reference with the MMAPI constant. In mode 1, when player1 ends,
	 * player2 is started, and the other way round; each was prepared while its partner played. In
	 * other modes, player1 is rebuilt from the next chunk, and mode 0 starts it at once.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
		try {
			if (event == PlayerListener.END_OF_MEDIA) { 
				
				Log.write("Finished playing");
				
				if (playMode != 1) {
					preparePlayer1();
					return;
				}
				
				if (player == player1) {
					playStream2();
				} 
				if (player == player2) {
					playStream1();
				}
			}
		} catch (Exception e) {
			reportError("Cannot update player: "+e.getMessage());
		}
	}
	
	/**
	 * Setting stopped makes every wait and play loop exit. The message goes to the UI if one
	 * exists, and otherwise to the base class.
	 */
	public final void reportError(String message) {
		error = true;
		super.stopped = true;
		if (radioPlayer != null) {
			radioPlayer.showError(message);
		} else {
			super.reportError(message);
		}
	}
	
	public void run() {
		Log.write("StreamPlayer.run");

		// Wait until some data loaded
		while (!super.stopped && (buffer.isEmpty() || !buffer.isLoaded())) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		
		try {
			// Check if need to exit immediately
			if (!super.stopped) {
				Log.write("Radio player starting..");
				showStatus("Starting..");
				// Player type 1 is set on the RTSP path; in that case this thread starts no
				// player. In mode 0, preparePlayer1 already starts playback, so only mode 1 calls
				// playStream1 here.
				if (MemoryBuffer.getPlayerType() == 0) {
					preparePlayer1();
					if (playMode == 1) playStream1();
				}
			}
		} catch (Exception e) {
			reportError(e.getMessage());
		}
	}

}
