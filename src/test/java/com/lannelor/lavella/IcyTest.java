/*
 * Feeds IcyInputStream streams built by hand: a header text followed by audio bytes and metadata
 * blocks. meta builds each block as a length byte, counted in 16-byte units, followed by
 * zero-padded text. The stream must remove a block after every metaint audio bytes and pass only
 * audio to the reader. Titles go to a shared IcyTagListener, which each test resets so a title
 * from an earlier test cannot show up. The last test checks the error messages for a bad status
 * and for a header that is cut short.
 */
package com.lannelor.lavella;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lannelor.lavella.icy.IcyInputStream;
import com.lannelor.lavella.icy.IcyTagListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/** ICY header and metadata parsing, across metadata block boundaries */
public class IcyTest {

	private static ByteArrayInputStream stream(String header, byte[]... parts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(header.getBytes("ISO-8859-1"));
		for (byte[] part : parts) {
			bytes.write(part);
		}
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	private static byte[] meta(String text) throws IOException {
		// StreamTitle='T'; is 16 characters, so it gives a 17-byte block with length byte 1.
		// StreamTitle='First';StreamUrl='u'; is 34 characters, so it rounds up to 3 units and a
		// 49-byte block.
		byte[] block = new byte[1 + (text.length() + 15) / 16 * 16];
		block[0] = (byte) ((block.length - 1) / 16);
		System.arraycopy(text.getBytes("ISO-8859-1"), 0, block, 1, text.length());
		return block;
	}

	@Test
	public void headerFieldsAndMetadataEveryMetaintBytes() throws Exception {
		IcyTagListener titles = IcyTagListener.getInstance(null);
		titles.reset();
		IcyInputStream icy = new IcyInputStream(stream("ICY 200 OK\r\nicy-name:Test\r\ncontent-type:audio/mpeg\r\nicy-br:128\r\nicy-metaint:4\r\nicy-url:http://x/\r\n\r\n",
				new byte[] {1, 2, 3, 4}, meta("StreamTitle='First';StreamUrl='u';"), new byte[] {5, 6, 7, 8}, new byte[] {0}, new byte[] {9}));
		icy.addTagListener(titles);
		assertEquals(Integer.valueOf(128), icy.getIcyHeader().getBitRate());
		assertEquals("audio/mpeg", icy.getIcyHeader().getMediaType());
		assertEquals("http://x/", icy.getIcyHeader().getUrl());
		byte[] buffer = new byte[10];
		// With metaint 4 a block follows bytes 1 to 4, so a read that asks for 10 bytes stops
		// after those 4, before the block has been parsed.
		assertEquals("a read stops at the block", 4, icy.read(buffer, 0, 10));
		assertNull(titles.getStreamTitle());
		// This read goes past the block: the block's title and URL are parsed, and 5, 6, 7 land in
		// buffer[4..6].
		assertEquals(3, icy.read(buffer, 4, 3));
		assertEquals("First", titles.getStreamTitle());
		assertEquals("u", titles.getStreamUrl());
		assertEquals(8, icy.read());
		// After byte 8 comes a block whose length byte is 0, which holds no text; the byte after
		// it, 9, is audio.
		assertEquals("an empty block is skipped", 9, icy.read());
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7}, java.util.Arrays.copyOf(buffer, 7));
	}

	@Test
	public void headerNamesInAnyCaseValuesAfterASpaceAndCutTitles() throws Exception {
		IcyTagListener titles = IcyTagListener.getInstance(null);
		titles.reset();
		// Header names are matched in any case and the space after the colon is dropped. With
		// metaint 1, a block follows every audio byte.
		IcyInputStream icy = new IcyInputStream(stream("ICY 200 OK\r\nContent-Type: audio/mpeg\r\nicy-br: 128\r\nicy-metaint: 1\r\n\r\n",
				new byte[] {1}, meta("StreamTitle='Hits; Vol=';"), new byte[] {2}));
		icy.addTagListener(titles);
		assertEquals("audio/mpeg", icy.getIcyHeader().getMediaType());
		assertEquals(Integer.valueOf(128), icy.getIcyHeader().getBitRate());
		assertEquals(1, icy.read());
		assertEquals(2, icy.read());
		// The title ends at the first semicolon, even though that semicolon is inside the quotes,
		// so only Hits is kept.
		assertEquals("Hits", titles.getStreamTitle());
	}

	@Test
	public void withoutMetaintTheBodyPassesThroughAndAnHttpStatusLineIsNoCode() throws Exception {
		// Without icy-metaint the body passes through unchanged and the stream then returns -1.
		IcyInputStream icy = new IcyInputStream(stream("ICY 200 OK\r\nicy-br:64\r\n\r\n", new byte[] {1, 2}));
		assertEquals(2, icy.read(new byte[8], 0, 8));
		assertEquals(-1, icy.read());
		IcyInputStream http = new IcyInputStream(stream("HTTP/1.0 200 OK\r\nicy-metaint:1\r\n\r\n", new byte[] {7}, meta("StreamTitle='T';"), new byte[] {8}));
		// A status line that starts with HTTP/ gives no code, but metaint still removes the block
		// between 7 and 8.
		assertNull(http.getIcyHeader().getCode());
		assertEquals(7, http.read());
		assertEquals(8, http.read());
	}

	@Test
	public void badStatusAndCutHeadersAreErrors() throws Exception {
		try {
			new IcyInputStream(stream("ICY 401 Unauthorized\r\n\r\n"));
			fail();
		} catch (IOException e) {
			assertEquals("Bad server response code 401", e.getMessage());
		}
		try {
			// The header has no blank line at its end, so the stream runs out while the headers
			// are still being read.
			new IcyInputStream(stream("ICY 200 OK\r\nicy-br:64\r\n"));
			fail();
		} catch (IOException e) {
			assertEquals("SHOUTcast server error: Unexpected end of stream", e.getMessage());
		}
	}
}
