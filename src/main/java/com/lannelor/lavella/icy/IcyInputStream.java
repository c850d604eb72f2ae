package com.lannelor.lavella.icy;

import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.util.UtilLib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Wrapper for the Icy protocol<br>
 * Reads the header and checks the response code
 *  
 */
public class IcyInputStream extends InputStream {

    private InputStream source;
    /**
     * metaInt and remaining stay -1 when the server gives no positive icy-metaint. Then every read
     * passes straight through to source.
     */
    private int metaInt = -1;
    private int remaining = -1;
    private TagParser tagParser;
    private IcyHeader header;

    /**
     * Creates a new instance of IcyInputStream, reads the headers and checks
     * the response code
     *
     * @param input Input stream
     *
     * @throws IOException
     */
    public IcyInputStream(InputStream input) throws IOException {
        source = input;
        tagParser = new TagParser();
        // IcyHeader reads from input directly, so afterwards source is positioned at the body.
        header = new IcyHeader(input);
        //Checks the response code
        Integer valMeta = header.getCode();
        // Without an ICY status line (an HTTP one, say) there is no code to check; the metadata
        // interval still counts.
        if (valMeta == null) { // Not a Shoutcast stream - ?
            Log.write("Not found SHOUTcast  response");
        }
        else if (valMeta.intValue() != 200) { //response code could be: 200, 401, 501, etc.
            throw new IOException("Bad server response code " + valMeta);
        }
        //Reads the metainfo interval number
        valMeta = header.getMetaInt();
        if (valMeta != null) {
            Log.write("IcyInputStream metaint: " + valMeta.toString());
            try {
                // A zero or negative interval is treated as no metadata.
                if (valMeta.intValue() > 0) {
                    metaInt = valMeta.intValue();
                    remaining = metaInt;
                }
            } catch (NumberFormatException nfe) {
                // leave metaInt and remaining as -1: the stream is read
                // without metadata blocks
            }
        }
    }

    /**
     * Read metadata and parse it
     *
     * @throws IOException
     */
    private void readMetadata() throws IOException {
        int blockCount = source.read();
        Log.write("BLOCKCOUNT: " + blockCount);
        // The length byte counts 16-byte blocks: 2 means 32 bytes of metadata follow, and 0 means
        // none. At end of stream, read() returns -1, which gives -16.
        int metaLength = blockCount * 16;
        // end of stream
        if (metaLength < 0) {
            return;
        }
        byte[] metaBuffer = new byte[metaLength];
        int pos = 0;
        int count;
        //Reads metainfo
        while (metaLength > 0) {
            // read may return fewer bytes than requested, so the loop runs until every metadata
            // byte has arrived.
            count = source.read(metaBuffer, pos, metaLength);
            if (count < 0) {
                Log.write("IcyInputStream.readMetadata: end of stream");
                throw new IOException("IcyInputStream: Unexpected end of stream");
            }
            pos += count;
            metaLength -= count;
        }
        //Parses metainfo
        if (blockCount > 0) {
            // A zero-length block carries no text and is not parsed.
            parseMetadata(metaBuffer);
        }
    }

    /**
     * Parse SHOUTcast metadata block read from the input stream
     *
     * @param buffer
     * @throws IOException
     */
    public final void parseMetadata(byte[] buffer) throws IOException {
        String bufStr = null;
        try {
            //Encoding standard shoutcast icy-metadata is iso-8859-1
            bufStr = new String(buffer, "ISO-8859-1");
        } catch (Exception ex) {
            // Falls back to the platform default encoding when ISO-8859-1 is not supported.
            bufStr = new String(buffer);
        }
        Log.write("BLOCKSTR:" + bufStr);
        String part = null;
        // split on ";"
        Vector parts = UtilLib.getLines(bufStr, ";");
        //parsing
        for (int i = 0; i < parts.size(); i++) {
            part = (String) parts.elementAt(i);
            int is = part.indexOf('=');
            if (is != -1 && is < part.length() - 1) {
                // For "StreamTitle='Song'": is = 11, the quote at 12 gives s = 13, and the closing
                // quote gives e = 17, so data = "Song". A lone quote gives an empty value.
                char cs = part.charAt(is + 1);
                char ce = part.charAt(part.length() - 1);
                //determine the first position of the string
                int s = (cs == '\'') ? is + 2 : is + 1;
                //determine the last position of the string
                int e = (ce == '\'') ? Math.max(s, part.length() - 1) : part.length();
                String name = part.substring(0, is);
                String data = part.substring(s, e);
                // fire Tag update event
                if (!data.equals("")) {
                    // Tags with no value text fire no event.
                    dispatchTag(new Tag(name, data));
                }
            }
        }
    }

    /**
     * Reads one byte
     *
     * @return int
     * @throws IOException
     */
    public int read() throws IOException {
        if (remaining > 0) {
            remaining--;
            return source.read();
        } else if (remaining == 0) {
            readMetadata();
            // Set to metaInt - 1 because the byte returned below is the first byte of the new
            // interval.
            remaining = metaInt - 1;
            return source.read();
        } else {
            return source.read();
        }
    }

    /**
     * Reads specific amount of bytes and stores them in the buffer
     *
     * @param buffer
     * @param offset
     * @param length
     * @return int
     * @throws IOException
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = 0;
        if (remaining > 0) {
            // Reads never cross the next metadata block, so fewer than length bytes may come back.
            // For example, with 100 remaining and length 1024, at most 100 bytes are returned.
            int toRead = Math.min(length, remaining);
            // Here end of stream throws instead of returning -1, because audio bytes are still due
            // before the next block.
            if ((length = source.read(buffer, offset, toRead)) < 0) {
                Log.write("IcyInputStream.read: end of stream");
                throw new IOException("IcyInputStream: Unexpected end of stream");
            }
            remaining -= length;
            return length;
        } else if (remaining == 0) {
            readMetadata();
            // The count starts at metaInt because the bytes read are subtracted just below.
            remaining = metaInt;
            int toRead = Math.min(length, remaining);
            read = source.read(buffer, offset, toRead);
            remaining -= read;
            return read;
        } else //stream without metadata blocks
        {
            // Without metadata, -1 at end of stream is passed on to the caller.
            return source.read(buffer, offset, length);
        }
    }

    /**
     * Reads the buffer.length amount of bytes
     *
     * @param buffer
     * @return int
     * @throws IOException
     */
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    /**
     * Adds a new listener to the listeners list
     *
     * @param listener
     */
    public void addTagListener(IIcyTagListener listener) {
        tagParser.addTagListener(listener);
    }

    /**
     * Removes a listener from the listeners list
     *
     * @param listener
     */
    public void removeTagListener(IIcyTagListener listener) {
        tagParser.removeTagListener(listener);
    }

    /**
     * Notifies the listeners of a tag
     *
     * @param tag
     */
    private void dispatchTag(Tag tag) {
        // Listeners run synchronously on the reading thread, inside the read call that reached the
        // metadata block.
        tagParser.fireTagEvent(new TagEvent(this, tag));
    }

    /**
     * Returns the stream header
     *
     * @return IcyHeader
     */
    public IcyHeader getIcyHeader() {
        return header;
    }
}
