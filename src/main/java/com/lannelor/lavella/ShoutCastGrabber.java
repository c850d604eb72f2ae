package com.lannelor.lavella;

import com.lannelor.lavella.common.CommonThread;
import com.lannelor.lavella.common.Constants;
import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.icy.IcyHeader;
import com.lannelor.lavella.icy.IcyInputStream;
import com.lannelor.lavella.icy.IcyTagListener;
import com.lannelor.lavella.ui.RadioPlayer;
import com.lannelor.lavella.util.LinkAnalyzer;
import com.lannelor.lavella.util.UrlParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.media.Manager;

/**
 * Worker thread that resolves the locator to a direct stream link, connects to it, and feeds the
 * shared StreamBuffer. Every exit path (error, stop, end of stream) ends with reportError or a
 * "Stopped" status.
 */
public class ShoutCastGrabber extends CommonThread {
	
	private RadioPlayer player;
	private String locator;
	private StreamBuffer buffer;
	private LinkAnalyzer analyzer;
	private String serviceUrl;
	private int lockedMode;
	
	public byte[] mp3Header = new byte[4];
	private int mp3Byte3;
	private int mp3Byte4;
	private int threshold;

	public ShoutCastGrabber(RadioPlayer player, String locator, StreamBuffer buffer, int lockedMode, String serviceUrl) {
		super();
		prefix = "ShoutCast Grabber Error: ";
		this.player = player;
		this.locator = locator;
		this.buffer = buffer;
		this.lockedMode = lockedMode;
		this.serviceUrl = serviceUrl;
		// Query parameters are appended directly after this in playDirectLink, so the URL must end
		// with "?".
		if (!this.serviceUrl.endsWith("?")) {
			this.serviceUrl += "?";
		}
		super.thread.setPriority(Thread.MAX_PRIORITY);
		// Loaded threshold in groups of eight reads. For example, a size of 30 gives 10, so
		// playback may start after the 11th group.
		threshold = buffer.getSize()/3;
		super.start();
	}
	
	private void showStatus(String status) {
		if (player != null) {
			player.setStatus(status);
		} else {
			Log.write(status);
		}
	}
	
	/**
	 * Keeps only the text before the first CR, or before the first LF if there is no CR.
	 */
	private void setStreamUrl(String value) {
		String url = null;
		int nTo = value.indexOf("\r");
		if (nTo == -1) nTo = value.indexOf("\n");
		if (nTo != -1) {
			url = value.substring(0, nTo); 
		} else
			url = value;
		if (player != null) {
			player.setUrl(url);
		} else {
			Log.write(url);
		}
	}
	
	/**
	 * Keeps at most the first three characters. For example, "128kbps" becomes "128".
	 */
	private void setBitRate(String value) {
		String bitRate = null;
		if (value.length() > 3)
			bitRate = value.substring(0, 3);
		else
			bitRate = value;
		if (player != null) {
			player.setBitRate(bitRate);
		} else {
			Log.write(bitRate);
		}
	}
	
	/**
	 * Falls back to audio/mpeg when the value is null or contains no entry of Constants.MIME. The
	 * first contained entry in array order wins, so the order of that array matters.
	 */
	private void applyMimeType(String value) {
		String sContentType = "audio/mpeg";
		if (value != null) {
			for (int i = 0; i < Constants.MIME.length; i++) {
				if (value.indexOf(Constants.MIME[i]) != -1) {
					sContentType = Constants.MIME[i];
					break;
				}
			}
		}
		
		// Assign current content type 
		buffer.setMimeType(sContentType);
		
		if (player != null) {
			player.setMime(sContentType);
		} else {
			Log.write(sContentType);
		}
	}

	/**
	 * Returns the error flag, so true means a failure was reported.
	 */
	public boolean getErrorStatus() {
		return error;
	}
	
	/**
	 * Also stops the analyzer while run() is still resolving the link. Once run() clears it, only
	 * the flag is set.
	 */
	public void stop() {
		super.stopped = true;
		LinkAnalyzer current = analyzer;
		if (current != null) {
			current.stop();
		}
	}
	
	private static String extractRedirectUrl(String header) {
		String sLocation = null;
		int nRedirectWordIndex = -1;
		int nRedirectUrlTo = -1;
		
		nRedirectWordIndex = header.toLowerCase().indexOf("http://");
		if (nRedirectWordIndex != -1) {
			
			nRedirectUrlTo = header.indexOf("\r\n", nRedirectWordIndex);
			if (nRedirectUrlTo == -1)
				nRedirectUrlTo = header.indexOf("\n", nRedirectWordIndex);
			if (nRedirectUrlTo == -1)
				nRedirectUrlTo = header.indexOf("\r", nRedirectWordIndex + 1);
			
			if (nRedirectUrlTo != -1) {
				sLocation = header.substring(nRedirectWordIndex, nRedirectUrlTo).trim();
			}
		}
		return sLocation;
	}
	
	/**
	 * The header is lowercased here, so all literals are lowercase; the redirect link is taken
	 * from the header as received, since its path may depend on case. Returns
	 * true when the header was handled: an "error" anywhere is reported, a 302 is followed, a 200
	 * is parsed. Returns false otherwise, and the caller then throws.
	 */
	private boolean parseHeader(String received) throws Exception {
		String header = received.toLowerCase();
		String sUrl = null;
		
		// Find error
		if (header.indexOf("error") != -1) {
			reportError(header);
			return true;
		} else {
			
			// Handle http error codes
			if (header.indexOf("200 ok") == -1) {
				if (header.indexOf("302 found") != -1) {
					Log.write("Redirected");
					
					String sLocation = extractRedirectUrl(received);
					Log.write("Redirect link [" + sLocation + "]");
					
					if (sLocation == null)
						return false;
					
					// Streams the redirect target inside this call, so it returns only once that
					// stream has ended.
					playDirectLink(sLocation);
					
					// Successfully redirected
					return true;
				}
				return false;
			}
			
			// Find stream url
			int indexFrom = header.indexOf("icy-url:");
			if (indexFrom != -1) {
				int indexTo = header.indexOf("\r", indexFrom + 1);
				if (indexTo == -1) indexTo = header.indexOf("\n", indexFrom + 1);
				if (indexTo != -1) {
					// 8 is the length of "icy-url:".
					sUrl = header.substring(indexFrom + 8, indexTo);
					setStreamUrl(sUrl.toLowerCase());
				}
			}
			
			// Find content type
			String sContentType = null;
			indexFrom = header.indexOf("content-type:");
			if (indexFrom != -1) {
				int indexTo = header.indexOf("\r", indexFrom + 1);
				if (indexTo == -1) indexTo = header.indexOf("\n", indexFrom + 1);
				if (indexTo != -1) {
					// 13 is the length of "content-type:".
					sContentType = header.substring(indexFrom + 13, indexTo);
					sContentType = sContentType.toLowerCase().trim();
					applyMimeType(sContentType);
				}
			}
			
			// Find bit rate
			indexFrom = header.indexOf("icy-br:");
			if (indexFrom != -1) {
				int indexTo = header.indexOf("\r", indexFrom + 1);
				if (indexTo == -1) indexTo = header.indexOf("\n", indexFrom + 1);
				// A value on the last line runs to the end of the header.
				if (indexTo == -1) indexTo = header.length();
				if (indexTo != -1) {
					// 7 is the length of "icy-br:". sContentType is reused here, so a parsed
					// icy-br also suppresses the fallback below.
					sContentType = header.substring(indexFrom + 7, indexTo);
					sContentType = sContentType.toLowerCase().trim();
					setBitRate(sContentType);
				}
			}
			
			// Find bit rate only if no other header field was parsed
			if (sUrl == null && sContentType == null) {
				indexFrom = header.indexOf("icy-bitrate:");
				if (indexFrom != -1) {
					int indexTo = header.indexOf("\r", indexFrom + 1);
					if (indexTo == -1) indexTo = header.indexOf("\n", indexFrom + 1);
					if (indexTo == -1) indexTo = header.length();
					if (indexTo != -1) {
						// 12 is the length of "icy-bitrate:".
						sContentType = header.substring(indexFrom + 12, indexTo);
						sContentType = sContentType.toLowerCase().trim();
						setBitRate(sContentType);
					}
				}
			}
			
			return true;
		}
	}
	
	/**
	 * Reads byte by byte until an MP3 frame sync: 255 followed by a byte above 224. The four
	 * frame-header bytes go to mp3Header, not into data. Stops after 1024 iterations or at end of
	 * stream, and a 255 pair counts as one iteration.
	 */
	private void readHeader(InputStream stream, StringBuffer data) throws Exception {
		int c = 0;
		int cNext = 0;
		char ch = 0;
		int bytesRead = 0;
		
		while (!stopped && c != -1) {
			c = stream.read();
			ch = (char) c;
			if (c == 255) {
				
				// Check for mp3 header
				cNext = stream.read();
				if (cNext > 224) {
					Log.write("Got mp3 header");
					mp3Byte3 = stream.read();
					mp3Byte4 = stream.read();
					mp3Header[0] = (byte)c;
					mp3Header[1] = (byte)cNext;
					mp3Header[2] = (byte)mp3Byte3;
					mp3Header[3] = (byte)mp3Byte4;
					break;
				} else {
					data.append(ch);
					data.append((char)cNext);
				}
			} else {
				data.append(ch);
			}
			
			// Increase number of read bytes
			bytesRead++;
			
			// Break if no more bytes in header
			if (bytesRead >= 1024) {
				break;
			}
		}
	}
	
	/**
	 * Reconnects in a loop until stopped. The header is read and parsed only on the first
	 * connection; later connections go straight to pumping. Any exception ends the loop for good.
	 */
	private void streamOverHttp(String serviceLink) {
		HttpConnection httpConn = null;
		InputStream inputStream = null;
		StringBuffer headerStr = new StringBuffer();
		boolean bGotHeader = false;
		try {
			while (!stopped) {
				try {
					showStatus("Connecting..");
					Log.write("Locked link: " + serviceLink);
					
					httpConn = (HttpConnection) Connector.open(serviceLink, Connector.READ_WRITE);
				    
					// Set up the request
				    httpConn.setRequestMethod(HttpConnection.GET);
				    httpConn.setRequestProperty("Connection", "Keep-Alive");
				    httpConn.setRequestProperty("Accept", "text/html, text/plain");
				    httpConn.setRequestProperty("User-Agent", "PHP/class http 0.1");
				    
				    showStatus("Opening..");
					inputStream = httpConn.openInputStream();
					
					showStatus("Getting..");
					if (!bGotHeader) {
						// Read header
						readHeader(inputStream, headerStr);
						showStatus("Got header");
						
						// Parse header
						if (!parseHeader(headerStr.toString())) {
							throw new Exception("stream service unavailable");
						}
						
						// Set global flag
						bGotHeader = true;
						
						showStatus("Buffering..");
					}
					
					// Perform body reading
					pumpStream(inputStream);
					
				} finally {
					if (inputStream != null) {
						// A failed close after a dropped connection still lets the connection close.
						try { inputStream.close(); } catch (Exception e) {}
					}
					if (httpConn != null) {
						httpConn.close();
					}
					showStatus("Stopped");
				}
			}
		} catch (Exception e) {
			error = true;
			reportError(e.getMessage());
		}
	}
	
	private void applyIcyHeader(IcyHeader header) throws Exception {
		String sUrl = null;
		String sMime = null;
		Integer nBitRate = null;
		
		// Assign stream url
		sUrl = header.getUrl();
		if (sUrl != null)
			setStreamUrl(sUrl);
		
		// Set current mime type
		sMime = header.getMediaType();
		if (sMime != null) {
			applyMimeType(sMime);
		}
		
		// Set current bit rate
		nBitRate = header.getBitRate();
 		if (nBitRate != null) {
 			setBitRate(nBitRate.toString());
		}
	}
	
	/**
	 * Each read fills up to 1024 bytes. Every 8 reads the accumulated bytes go to the buffer as
	 * one chunk, for example 8 full reads give 8192 bytes; the last reads at the end of the stream
	 * make one more. The group counter also advances when the buffer is full.
	 */
	private void pumpStream(InputStream stream) throws Exception {
		byte packet[] = new byte[Constants.PACKET_SIZE];
		ByteArrayOutputStream chunk = new ByteArrayOutputStream(1024);
		
		showStatus("Loading..");
		
		int nReadSize = -1;
		int nBlocks = 0;
		int nGroups = 0;
		
		// Prepare to pump the stream
		this.buffer.setLoaded(false);
		while (!stopped && ((nReadSize = stream.read(packet)) != -1)) {
			chunk.write(packet, 0, nReadSize);
			
			// Yields briefly, since this thread runs at maximum priority.
			Thread.sleep(3);

			// Break if player stoped
			if (stopped)
				break;
			
			// Store current read block in main storage
			if (++nBlocks == Constants.PREFETCH_BUFFER) {
				
				// Count completed groups of blocks
				nGroups++;
				
				// Indicate that buffer is filled, player can start playback
				if (nGroups > this.threshold) this.buffer.setLoaded(true);
				
				// Store data
				if (this.buffer.isFull()) {
					// Nothing is stored here. The bytes stay in chunk and are sent with the
					// next group, so that chunk is larger.
					try {
						while (this.buffer.isFull() && !stopped) {
							Log.write("Waiting..");
							Thread.sleep(300);
						}
					} catch (Exception ex) {
					}
				} else {
					this.buffer.put(chunk);
					// A fresh stream is used so the one handed to put is never written to again.
					chunk = new ByteArrayOutputStream(1024);
				}
			
				// Reset number of read blocks
				nBlocks = 0;
			}
		}
		
		// At the end of the stream the reads left over go to the buffer too, ready to play.
		if (!stopped && chunk.size() > 0) {
			this.buffer.put(chunk);
			this.buffer.setLoaded(true);
		}
	}
	
	/**
	 * Single attempt with no reconnect. Sends a raw HTTP/1.1 GET with the path, asking for inline
	 * ICY metadata, and applies the ICY header before pumping.
	 */
	private void streamOverSocket(String serviceLink, String serviceUrl) {
		SocketConnection socketConn = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		StringBuffer headerStr = new StringBuffer();
		try {
			try {
				showStatus("Connecting..");
				socketConn = (SocketConnection) Connector.open(serviceLink, Connector.READ_WRITE, true);
				// DELAY 0 turns off Nagle's algorithm, so the request is sent without coalescing.
				socketConn.setSocketOption(SocketConnection.DELAY, 0);
				socketConn.setSocketOption(SocketConnection.LINGER, 0);
				socketConn.setSocketOption(SocketConnection.KEEPALIVE, 1);
				
				// Perform http request
				String str = "GET "+serviceUrl+" HTTP/1.1\r\n" +
					"Host: "+serviceLink.substring("socket://".length())+"\r\n" +
					"Icy-MetaData: 1\r\n" +
					"User-Agent: MIDP/2.0\r\n" +
					"Cache-Control: no-cache\r\n"+
					"Connection: Keep-Alive\r\n\r\n";
				
				// Open streams
				showStatus("Opening..");
				inputStream = socketConn.openInputStream();
				outputStream = socketConn.openOutputStream();
				outputStream.write(str.getBytes());
				outputStream.flush();
				
				// Start pumping stream
				showStatus("Getting..");
				IcyInputStream icyStream = new IcyInputStream(inputStream); 
				icyStream.addTagListener(IcyTagListener.getInstance(player));
				applyIcyHeader(icyStream.getIcyHeader());
				
				pumpStream(icyStream);
				
			} finally {
				if (inputStream != null) {
					// A close that fails after a dropped connection still lets the others close.
					try { inputStream.close(); } catch (Exception e) {}
				}
				if (outputStream != null) {
					try { outputStream.close(); } catch (Exception e) {}
				}
				if (socketConn != null) {
					socketConn.close();
				}
				showStatus("Stopped");
			}
		} catch (Exception e) {
			error = true;
			// Empty or null messages get a generic text.
			if (e.getMessage() == null || e.getMessage().equals("")) {
				reportError("Error while connecting server");
			} else {
				reportError(e.getMessage());
			}
		}
	}
	
	/**
	 * Case-insensitive match against every protocol the platform can play. The name is passed
	 * without "://".
	 */
	private static boolean isProtocolSupported(String protocol) {
		boolean protocolSupported = false;
		String[] protocols = Manager.getSupportedProtocols(null);
		for (int i = 0; i < protocols.length; i++) {
			if (protocol.toLowerCase().equals(protocols[i].toLowerCase())) {
				protocolSupported = true;
				break;
			}
		}
		return protocolSupported;
	}
	
	/**
	 * Streams nothing itself. It marks the buffer loaded and puts one empty chunk so the buffer is
	 * not empty, then sets stopped so the thread ends.
	 */
	private void runDirectRtsp() throws Exception {
		// Locked mode
		if (lockedMode == 1) {
			throw new Exception("Cannot use rstp protocol in locked mode");
		}
		
		Log.write("ShoutCastGrabber.runDirectRtsp");
		
		// Set current player type
		MemoryBuffer.setPlayerType(1);
		
		// Init mime type
		buffer.setMimeType("audio/3gp");
		
		// Indicate that buffering is done
		buffer.setLoaded(true);
		
		// First time
		ByteArrayOutputStream chunk = new ByteArrayOutputStream(1024);
		buffer.put(chunk);
		stopped = true;
	}
	
	private void playDirectLink(String directLink) throws Exception {
		Log.write("Direct link: " + directLink);
		
		if (directLink.length() == 0) {
			throw new Exception("Cannot play: no direct link");
		}
		
		// Get host, port and path
		UrlParser parser = new UrlParser(directLink);
		
		// If used protocol is rtsp then hand over to the rtsp player
		String protocol = parser.getProtocol();
		if (protocol.equals("rtsp://")) {
			if (isProtocolSupported("rtsp")) {
				runDirectRtsp();
				return;
			} else {
				throw new Exception("Used ptotocol "+ protocol +" is not supported");
			}
		}
		
		// Use a raw socket unless in locked mode
		boolean useSocket = true;
		// Locked mode goes through the service URL over HTTP. Otherwise a raw socket connects
		// straight to the host.
		if (lockedMode == 1)
			useSocket = false;
		
		// Compound link
		if (useSocket) {
			// The socket URL carries no path; the path is sent in the GET line instead.
			directLink = "socket://" + (parser.getHost() + ":" + parser.getPort());
		} else {
			directLink = "http://" + parser.getHost() + ":" + parser.getPort() + parser.getPath();
		}
		
		Log.write("URL link: " + directLink);
		
		// Get path
		String path = parser.getPath();
		if (useSocket) {
			streamOverSocket(directLink, path);
		} else {
			// The direct link is appended to the query as is, without encoding.
			streamOverHttp(serviceUrl + "u=demo_user" + "&link=" + directLink);
		}
	}
	
	public void run() {
		Log.write("ShoutCastGrabber.run with locator [" + locator + "]");
		
		String sDirectLink = null;
		error = false;
		
		if (stopped) return;
		
		try {
			
			if (locator.startsWith("rtsp://")) {
				sDirectLink = locator;
			} else {
			
				// Start link analyzer
				Log.write("Starting analyzer..");
				analyzer = new LinkAnalyzer(player, locator);
				
				// Get direct link to stream
				sDirectLink = analyzer.getDirectLink();
				// Cleared so a later stop() no longer calls into the analyzer.
				analyzer = null;
			}
			
			playDirectLink(sDirectLink);
			
		} catch (Exception e) {
			error = true;
			reportError(e.getMessage());
		}
	}
}
