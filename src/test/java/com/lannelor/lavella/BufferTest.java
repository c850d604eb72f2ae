/*
 * Tests MemoryBuffer on its own and RecordStoreBuffer inside the running emulator, which App.start
 * must bring up before a RecordStoreBuffer is built. Each test puts small chunks made by chunk and
 * reads back the stream that get returns. The tests check order, when the buffer counts as full,
 * and what clear leaves behind.
 */
package com.lannelor.lavella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

/** MemoryBuffer between the grabber, which puts chunks, and the player, which gets them all */
public class BufferTest {

	private static ByteArrayOutputStream chunk(int... bytes) {
		ByteArrayOutputStream chunk = new ByteArrayOutputStream();
		for (int b : bytes) {
			chunk.write(b);
		}
		return chunk;
	}

	@Test
	public void chunksComeOutInTheOrderTheyWentIn() throws Exception {
		// A buffer of size 4 counts as full after three puts. The empty chunk is one of them, so
		// an empty put still takes up a place.
		MemoryBuffer buffer = new MemoryBuffer(4);
		assertNull(buffer.get());
		buffer.put(chunk(1, 2));
		buffer.put(chunk());
		buffer.put(chunk(3));
		assertTrue("full at size - 1 chunks", buffer.isFull());
		// One get returns every chunk put so far as a single stream, here 1, 2, 3, and leaves the
		// buffer empty. The chunk 4 put afterwards goes only to the next get.
		InputStream first = buffer.get();
		assertTrue(buffer.isEmpty());
		buffer.put(chunk(4));
		byte[] read = new byte[8];
		int n = 0;
		int count;
		// A read of zero bytes has to return 0 and must not end the stream or use up a byte.
		assertEquals("a read of no bytes loses none", 0, first.read(read, 0, 0));
		while ((count = first.read(read, n, read.length - n)) > 0) {
			n += count;
		}
		assertEquals(3, n);
		assertEquals("[1, 2, 3]", java.util.Arrays.toString(java.util.Arrays.copyOf(read, n)));
		InputStream second = buffer.get();
		assertEquals(4, second.read());
		assertEquals(-1, second.read());
		buffer.put(chunk(5));
		buffer.clear();
		assertTrue(buffer.isEmpty());
		assertFalse(buffer.isFull());
	}

	@Test
	public void recordStoreChunksComeOutInTheOrderTheyWentIn() throws Exception {
		App.start();
		// This first instance is only there to clear, so the instance under test starts without
		// chunks stored before.
		new RecordStoreBuffer(4).clear();
		RecordStoreBuffer buffer = new RecordStoreBuffer(4);
		buffer.put(chunk(1));
		buffer.put(chunk(2));
		buffer.put(chunk(3));
		InputStream all = buffer.get();
		assertEquals("[1, 2, 3]", java.util.Arrays.toString(new byte[] {(byte) all.read(), (byte) all.read(), (byte) all.read()}));
	}
}
