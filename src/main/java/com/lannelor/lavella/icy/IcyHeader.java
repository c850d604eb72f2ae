package com.lannelor.lavella.icy;

import com.lannelor.lavella.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 *
 * Icy header representation
 * 
 */
public class IcyHeader {

    private InputStream stream;
    private Hashtable headers = new Hashtable();
    // Flag if parsing is done for the first time in the stream.
    private boolean first = true;

    /**
     * Creates a new instance of IcyHeader
     *
     * @param stream - stream associated with the header
     * @throws IOException
     */
    public IcyHeader(InputStream stream) throws IOException {
        this.stream = stream;
        // Parsing in the constructor consumes the header bytes, up to and including the blank
        // line, from the stream.
        parseHeaders();
    }

    /**
     * Parses header
     *
     * @throws IOException
     */
    private void parseHeaders() throws IOException {
        // The loop ends at the first empty line, which closes the header block. readLine throws at
        // end of stream, so it never returns null.
        String line = null;
        // Loops through the headers and save them to the Hashtable
        while ((line = readLine()).equals("") == false) {

            // Reads the ICY code only the first time
            if (first) {
                first = false;
                //ICY code is not found
                int index = line.indexOf(IcyConstants.TAG_ICY);
                // If the first line has no "ICY" (an HTTP status line), no code is stored, so
                // getCode() returns null, and the header lines after it are still read.
                if (index == -1) {
                    continue;
                }
                // For "ICY 200 OK", index is 0. The name is substring(0, 3) = "ICY" and the value
                // is substring(4, 7) = "200". The fixed end index 7 requires "ICY" at the start of
                // the line.
                Tag dataTag = new Tag(line.substring(0, index + 3), line.substring(index + 4, 7));
                Log.write("ICY code: " + dataTag.getValue());
                headers.put(dataTag.getName(), dataTag.getValue());
            }


            // Extract the tag name and tag value from the line
            int index = line.indexOf(':');
            // The status line also reaches this check. Lines without ':' are ignored.
            if (index == -1) {
                continue;
            }

            // Store the data in the hashtable
            Tag dataTag = new Tag(line.substring(0, index).toLowerCase(), line.substring(index + 1).trim());
            Log.write(dataTag.toString());
            // The name is stored lowercased, as the tag constants are, and the value without the
            // spaces around it. A repeated name overwrites the earlier value.
            headers.put(dataTag.getName(), dataTag.getValue());
        }
    }

    /**
     * Reads delimited line
     *
     * @return String
     * @throws IOException
     */
    private String readLine() throws IOException {
        StringBuffer retVal = new StringBuffer();
        // A line is capped at 1024 characters. The rest of a longer line is read as the next line.
        for (int i = 0; i < 1024; i++) {
            int b;
            // a line ends at "\r\n" or "\n"
            // End of stream inside the header is an error rather than an empty line, so parsing
            // never ends silently.
            if ((b = stream.read()) < 0) {
                Log.write("IcyInputStream.readIcyLine: end of stream");
                throw new IOException("SHOUTcast server error: Unexpected end of stream");
            }
            char ch = (char) b;
            if (ch == '\r') {
                // One more byte is consumed after '\r' and counts toward the 1024 limit. A '\r'
                // not followed by '\n' is kept together with that next character.
                char next = (char) stream.read();
                i++;
                if (next == '\n') {
                    break;
                } else {
                    retVal.append(ch);
                    retVal.append(next);
                }
            } else {
                if (ch == '\n') {
                    break;
                }
                retVal.append(ch);
            }
        }
        return retVal.toString();
    }

    /**
     * Return BitRate
     *
     * @return Integer
     */
    public Integer getBitRate() {
        // icy-br is preferred. icy-bitrate is used only when icy-br is absent.
        String stringValue = (String) headers.get(IcyConstants.TAG_RATE);
        if (stringValue == null) {
            stringValue = (String) headers.get(IcyConstants.TAG_RATE2);
        }
        if (stringValue != null) {
            // Integer.parseInt throws NumberFormatException when the value is not a plain decimal
            // number.
            return new Integer(Integer.parseInt(stringValue));
        } else {
            return null;
        }
    }

    /**
     * Return Genre
     *
     * @return String
     */
    public String getGenre() {
        return (String) headers.get(IcyConstants.TAG_GENRE);
    }

    /**
     * Return Name
     *
     * @return String
     */
    public String getName() {
        return (String) headers.get(IcyConstants.TAG_NAME);
    }

    /**
     * Return Media Type
     *
     * @return String
     */
    public String getMediaType() {
        return (String) headers.get(IcyConstants.TAG_CONTENT);
    }

    /**
     * Return url
     *
     * @return String
     */
    public String getUrl() {
        return (String) headers.get(IcyConstants.TAG_URL);
    }

    /**
     * Metadata interval methods
     *
     * @return Integer
     */
    public Integer getMetaInt() {
        // Return Integer or null
        String stringValue = (String) headers.get(IcyConstants.TAG_METAINT);
        if (stringValue != null) {
            return new Integer(Integer.parseInt(stringValue));
        } else {
            return null;
        }
    }

    /**
     * Returns response code
     *
     * @return Integer
     */
    public Integer getCode() {
        // Return Integer or null
        String stringValue = (String) headers.get(IcyConstants.TAG_ICY);
        // This is the status code stored under "ICY" from the first line.
        if (stringValue != null) {
            return new Integer(Integer.parseInt(stringValue));
        } else {
            return null;
        }
    }
}
