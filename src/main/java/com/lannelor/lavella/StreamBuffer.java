/*
 * Holds the state that a stream reader thread and a player thread share: the mime type and the
 * loaded and stopped flags, each read and written under the object's lock. How audio chunks are
 * stored is left to subclasses through put, get, isFull, isEmpty and clear.
 */
package com.lannelor.lavella;

import com.lannelor.lavella.common.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamBuffer implements IMediaBuffer {
	
	/**
	 * The constructor always replaces this default. A third of it is the number of block groups
	 * the grabber must read before it marks the buffer loaded.
	 */
	public int size = 10;
	public int byteCount;
	public String mimeType = "audio/mpeg";
	
	public boolean loaded;
	public boolean ready;
	public boolean stopped;
	public boolean memorySafeMode;
	
	public StreamBuffer(int size) {
		this.size = size;
	}

	public synchronized void setMimeType(String mimeType) {
		this.mimeType = mimeType;
		Log.write("Current mime type: " + mimeType);
	}

	public synchronized String getMimeType() {
		return mimeType;
	}
	
	public synchronized boolean isLoaded() {
		return loaded;
	}
	
	public synchronized boolean isReady() {
		return ready;
	}

	public synchronized void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	public synchronized void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
	
	public synchronized boolean isStopped() {
		return stopped;
	}

	public int getSize() {
		return size;
	}
	
	public abstract void clear();
	
	public abstract boolean isEmpty();
	
	public abstract boolean isFull();
	
	public abstract InputStream get() throws IOException;
	
	public abstract void put(ByteArrayOutputStream buffer) throws IOException;
}
