/*
 * Stand-in for the phone's media engine (MMAPI Manager), placed ahead of MicroEmulator's own
 * Manager, which lists no content types and plays nothing. A Player takes the stream's bytes while
 * it realizes, and on start "plays" them: it appends them to the speaker file (the setting
 * speaker.file), waits their play time, worked out from the MP3 frames' bit rate, and then sends
 * END_OF_MEDIA to its listeners from its own thread.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

public final class Manager {

	private static final String[] CONTENT_TYPES = {"audio/mpeg", "audio/mp3", "audio/mpeg3"};

	private static final String[] PROTOCOLS = {"http", "socket"};

	/** Kbps of MPEG-1 Layer III by the header's bit rate index */
	private static final int[] BIT_RATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};

	/** Keeps the speaker's bytes in the order the players start */
	private static final Object SPEAKER = new Object();

	public static String[] getSupportedContentTypes(String protocol) {
		// Returns the same three MP3 types for any protocol, ignoring the argument, whereas MMAPI
		// lists the types for the given protocol.
		return (String[]) CONTENT_TYPES.clone();
	}

	public static String[] getSupportedProtocols(String contentType) {
		// Returns both protocols whatever content type is asked about, whereas MMAPI answers for
		// the given type.
		return (String[]) PROTOCOLS.clone();
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		for (int i = 0; i < CONTENT_TYPES.length; i++) {
			if (CONTENT_TYPES[i].equalsIgnoreCase(type)) {
				return new SpeakerPlayer(stream, type);
			}
		}
		throw new MediaException("Unsupported content type: " + type);
	}

	/** Play time in microseconds from the first MPEG-1 Layer III frame header, or TIME_UNKNOWN */
	static long duration(byte[] audio) {
		for (int i = 0; i + 2 < audio.length; i++) {
			if ((audio[i] & 0xff) == 0xff && (audio[i + 1] & 0xfe) == 0xfa) {
				int kbps = BIT_RATES[(audio[i + 2] & 0xff) >> 4];
				if (kbps > 0) {
					return audio.length * 8L * 1000L / kbps;
				}
			}
		}
		return Player.TIME_UNKNOWN;
	}

	static final class SpeakerPlayer implements Player, VolumeControl, Runnable {
		private InputStream stream;
		private final String type;
		private byte[] audio = new byte[0];
		private int state = UNREALIZED;
		private int level = 100;
		private boolean muted;
		private long startedAt;
		private Thread playing;
		private final Vector listeners = new Vector();

		SpeakerPlayer(InputStream stream, String type) {
			this.stream = stream;
			this.type = type;
		}

		public synchronized void realize() throws MediaException {
			checkClosed();
			if (state != UNREALIZED) {
				return;
			}
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] part = new byte[4096];
				int n;
				while ((n = stream.read(part)) != -1) {
					bytes.write(part, 0, n);
				}
				audio = bytes.toByteArray();
			} catch (IOException e) {
				throw new MediaException("Cannot read media: " + e.getMessage());
			}
			stream = null;
			state = REALIZED;
		}

		public synchronized void prefetch() throws MediaException {
			realize();
			if (state == REALIZED) {
				state = PREFETCHED;
			}
		}

		public synchronized void start() throws MediaException {
			prefetch();
			if (state == STARTED) {
				return;
			}
			try {
				synchronized (SPEAKER) {
					OutputStream speaker = new FileOutputStream(System.getProperty("speaker.file", "speaker.mp3"), true);
					speaker.write(audio);
					speaker.close();
				}
			} catch (IOException e) {
				throw new MediaException("Speaker error: " + e.getMessage());
			}
			state = STARTED;
			startedAt = System.currentTimeMillis();
			playing = new Thread(this);
			playing.start();
		}

		public void run() {
			long duration = getDuration();
			try {
				Thread.sleep(duration > 0 ? duration / 1000 : 0);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				if (state != STARTED || playing != Thread.currentThread()) {
					return;
				}
				state = PREFETCHED;
			}
			Vector copy = (Vector) listeners.clone();
			for (int i = 0; i < copy.size(); i++) {
				((PlayerListener) copy.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, new Long(duration));
			}
		}

		public synchronized void stop() throws MediaException {
			checkClosed();
			if (state == STARTED) {
				state = PREFETCHED;
				playing = null;
			}
		}

		public synchronized void deallocate() {
			if (state == STARTED) {
				state = PREFETCHED;
				playing = null;
			}
			if (state == PREFETCHED) {
				state = REALIZED;
			}
		}

		public synchronized void close() {
			state = CLOSED;
			playing = null;
			audio = new byte[0];
		}

		private void checkClosed() {
			if (state == CLOSED) {
				throw new IllegalStateException("Player is closed");
			}
		}

		public synchronized int getState() {
			return state;
		}

		public long getDuration() {
			return duration(audio);
		}

		public synchronized long getMediaTime() {
			return state == STARTED ? (System.currentTimeMillis() - startedAt) * 1000 : 0;
		}

		public long setMediaTime(long now) throws MediaException {
			throw new MediaException("Positioning is not supported");
		}

		public String getContentType() {
			return type;
		}

		/**
		 * The loop count is ignored here, so media always plays once; MMAPI's setLoopCount repeats
		 * playback and rejects a count of zero.
		 */
		public void setLoopCount(int count) {
		}

		public void addPlayerListener(PlayerListener playerListener) {
			listeners.addElement(playerListener);
		}

		public void removePlayerListener(PlayerListener playerListener) {
			listeners.removeElement(playerListener);
		}

		public Control[] getControls() {
			return new Control[] {this};
		}

		public Control getControl(String controlType) {
			return controlType.endsWith("VolumeControl") ? this : null;
		}

		public synchronized int setLevel(int level) {
			this.level = Math.max(0, Math.min(100, level));
			return this.level;
		}

		public synchronized int getLevel() {
			return level;
		}

		public void setMute(boolean mute) {
			muted = mute;
		}

		public boolean isMuted() {
			return muted;
		}
	}
}
