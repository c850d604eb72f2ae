/*
 * Checks UrlParser's split of a URL into protocol, host, port and path, and its Base64 and URL
 * encoding.
 */
package com.lannelor.lavella;

import static org.junit.Assert.assertEquals;

import com.lannelor.lavella.util.UrlParser;

import org.junit.Test;

public class UrlParserTest {

	private static String parts(String url) {
		UrlParser parser = new UrlParser(url);
		return parser.getProtocol() + "|" + parser.getHost() + "|" + parser.getPort() + "|" + parser.getPath();
	}

	@Test
	public void hostPortAndPathWithTheirDefaults() {
		assertEquals("http://|127.0.0.1|18001|/rock", parts("http://127.0.0.1:18001/rock"));
		// A missing port takes the scheme's default (80, 554, 443) and a missing path becomes "/".
		assertEquals("http://|radio.example|80|/", parts("http://radio.example"));
		assertEquals("http://|radio.example|80|/a/b.pls", parts("http://radio.example/a/b.pls"));
		assertEquals("rtsp://|media.example|554|/live", parts("rtsp://media.example/live"));
		assertEquals("https://|secure.example|443|/", parts("https://secure.example"));
		assertEquals("a colon in the path is no port", "http://|radio.example|80|/a:b", parts("http://radio.example/a:b"));
	}

	@Test
	public void basicAuthEncodingAndUrlEncoding() {
		assertEquals("ZGVtbzpyYWRpbw==", UrlParser.base64Encode("demo:radio".getBytes()));
		// Two bytes give three characters and one '=' pad; three give four with none.
		assertEquals("YWI=", UrlParser.base64Encode("ab".getBytes()));
		assertEquals("YWJj", UrlParser.base64Encode("abc".getBytes()));
		// Space, slash and percent are escaped, '?' and '=' are not.
		assertEquals("a%20b%2Fc?d=e%25", UrlParser.URLencode("a b/c?d=e%"));
	}
}
