package com.lannelor.lavella;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/* This class is very similar to SequenceInputStream from J2SE: it reads the given streams one after another
 */
public class SequenceInputStream extends InputStream {
    public Enumeration sources;
    public InputStream current;

    public SequenceInputStream(Enumeration e) {
	sources = e;
	try {
	  // Selects the first stream. With an empty enumeration current is null and every read returns
	  // -1.
	  nextStream();
	} catch (IOException ex) {
	  // This should never happen
	  throw new Error("panic");
	}

    }

    public SequenceInputStream(InputStream s1, InputStream s2) {
	Vector v = new Vector(2);
	v.addElement(s1);
	v.addElement(s2);
	sources = v.elements();
	try {
	  nextStream();
	} catch (IOException ex) {
	  // This should never happen
	  throw new Error("panic");
	}
    }

    public final void nextStream() throws IOException {
      if (current != null)
        current.close();

      if (sources.hasMoreElements()) {
        current = (InputStream) sources.nextElement();
      }
      else
        current = null;
    }

    public int read() throws IOException {
	if (current == null)
	    return -1;
	int c = current.read();
	if (c == -1) {
	    nextStream();
	    return read();
	}
	return c;
    }

    public int read(byte b[], int off, int len) throws IOException {
	if (current == null)
	    return -1;
	int nread = current.read(b, off, len);
	// The end of the current stream closes it before the next one is tried.
	if (nread < 0) {
	    nextStream();
	    return read(b, off, len);
	}
	return nread;
    }

    public void close() throws IOException {
	// Closes every remaining stream, so reads afterwards return -1.
	do {
	    nextStream();
	} while (current != null);
    }
}
