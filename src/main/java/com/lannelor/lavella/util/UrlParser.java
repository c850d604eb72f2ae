/*
 * Splits a URL string into protocol, host, port and path by plain index searches, done once in the
 * constructor and kept in fields read by the getters; nothing is validated, so a string without
 * "//" yields odd slices instead of an error. Two static helpers stand apart: URLencode
 * percent-encodes a fixed set of ASCII punctuation, and base64Encode turns bytes into Base64 text
 * using the alphabet table filled by the static block. parsePort reads the protocol field to
 * choose its default, so the constructor must parse the protocol first.
 */
package com.lannelor.lavella.util;

/**
 * URL internet addresses parser.
 * This simple class is used for parse
 * URLs to protocule, host and 
 * port strings.
 */
public class UrlParser 
{
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String SOCKET = "socket://";
    public static final String FTP = "ftp://";
    public static final String RTP = "rtp://";
    public static final String RTSP = "rtsp://";

    /**
     * Default port, used when the base names no port and its protocol is neither rtsp nor https.
     */
    public static final String PORT = "80";

    public static final String PATH = "/";

    public static final String RTSP_PORT = "554";

    private String protocol = "";
    private String port = "";
    private String host = "";
    private String path = "";

    /**
     * Index 0..63 maps to A-Z, a-z, 0-9, '+', '/', the standard Base64 alphabet; filled once by
     * the static block below.
     */
    private static char[] base64Alphabet = new char[64];

    static
    {
        // After the three loops idx is 62 (26 + 26 + 10), so '+' lands at 62 and '/' at 63.
        int idx = 0;
        for (char c = 'A'; c <= 'Z'; c++)
        {
            base64Alphabet[idx++] = c;
        }
        for (char c = 'a'; c <= 'z'; c++)
        {
            base64Alphabet[idx++] = c;
        }
        for (char c = '0'; c <= '9'; c++)
        {
            base64Alphabet[idx++] = c;
        }

        base64Alphabet[idx++] = '+';
        base64Alphabet[idx] = '/';
    }

    public UrlParser(String base)
    {
        protocol = parseProtocol(base);
        host = parseHost(base);
        port = parsePort(base);
        path = parsePath(base);
    }

    public static String URLencode(String data)
    {
        StringBuffer stringbuffer;
        int i;
        
        // Null input falls through to the final return null.
        if(data != null)
        {
           stringbuffer = new StringBuffer();
           i = 0;
           
           // the loop ends when charAt runs past the end of the string
           try 
           {
               while(true)
               {
                   // Only the cases below are encoded; letters, digits, '&', '=', '?', '+', '(',
                   // ')' and every non-ASCII character are copied unchanged, so "a b/c" becomes
                   // "a%20b%2Fc".
                   switch(data.charAt(i))
                   {
                       default:
                           stringbuffer.append(data.charAt(i));
                           break;
     
                       case 32: // ' '
                           stringbuffer.append("%20");
                           break;
     
                       case 33: // '!'
                           stringbuffer.append("%21");
                           break;
     
                       case 34: // '"'
                           stringbuffer.append("%22");
                           break;
     
                       case 35: // '#'
                           stringbuffer.append("%23");
                           break;
     
                       case 36: // '$'
                           stringbuffer.append("%24");
                           break;
     
                       case 37: // '%'
                           stringbuffer.append("%25");
                           break;
     
                       case 39: // '\''
                           stringbuffer.append("%27");
                           break;
     
                       case 44: // ','
                           stringbuffer.append("%2C");
                           break;
     
                       case 47: // '/'
                           stringbuffer.append("%2F");
                           break;
     
                       case 58: // ':'
                           stringbuffer.append("%3A");
                           break;
     
                       case 59: // ';'
                           stringbuffer.append("%3B");
                           break;
     
                       case 60: // '<'
                           stringbuffer.append("%3C");
                           break;
     
                       case 62: // '>'
                           stringbuffer.append("%3E");
                           break;
     
                       case 64: // '@'
                           stringbuffer.append("%40");
                           break;
     
                       case 91: // '['
                           stringbuffer.append("%5B");
                           break;
     
                       case 92: // '\\'
                           stringbuffer.append("%5C");
                           break;
     
                       case 93: // ']'
                           stringbuffer.append("%5D");
                           break;
     
                       case 94: // '^'
                           stringbuffer.append("%5E");
                           break;
     
                       case 123: // '{'
                           stringbuffer.append("%7B");
                           break;
     
                       case 124: // '|'
                           stringbuffer.append("%7C");
                           break;
     
                       case 125: // '}'
                           stringbuffer.append("%7D");
                           break;
     
                       case 126: // '~'
                           stringbuffer.append("%7E");
                           break;
                   }
    
                   i++;
               } 
           }
           catch(Exception _ex) 
           {
               // Any exception, normally the overrun at the end, returns what was built so far; an
               // empty string gives "".
               return stringbuffer.toString();
           }
        }
        return null;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public String getPort()
    {
        return port;
    }

    public String getPath()
    {
        return path;
    }

    public String getHost()
    {
        return host;
    }

    private static String parseProtocol(String base)
    {
        String ret = HTTP;

        int colon = 0;
        if ((colon = base.indexOf(':')) != -1)
        {
            ret = base.substring(0, colon + 3);
        }

        return ret;
    }

    private static String parseHost(String base)
    {
        String ret = "";

        int slash = 0;
        // The host starts two characters after the first '/', skipping "//", and ends at a port
        // colon that comes before the path slash, else at the path slash, else at the end; no '/'
        // at all gives "".
        if ((slash = base.indexOf('/')) != -1)
        {
            int colon = 0;
            int pathSlash = base.indexOf('/', slash + 2);
            if ((colon = base.indexOf(':', slash + 2)) != -1 && (pathSlash == -1 || colon < pathSlash))
            {
                ret = base.substring(slash + 2, colon);
            }
            else
            {
                if (pathSlash != -1)
                {
                    ret = base.substring(slash + 2, pathSlash);
                }
                else
                {
                    ret = base.substring(slash + 2, base.length());
                }
            }
        }

        return ret;
    }

    private String parsePort(String base)
    {
        String ret = PORT;

        // The default port is "80", "443" for https or "554" for rtsp.
        if (protocol.equals(RTSP))
        {
            ret = RTSP_PORT;
        }
        else if (protocol.equals(HTTPS))
        {
            ret = "443";
        }

        // The port's colon stands in the host part, after "//" and before the path's slash.
        int hostStart = base.indexOf('/') + 2;
        int colon;
        int pathSlash = base.indexOf('/', hostStart);
        if ((colon = base.indexOf(':', hostStart)) != -1 && (pathSlash == -1 || colon < pathSlash))
        {
            if (pathSlash != -1)
            {
                ret = base.substring(colon + 1, pathSlash);
            }
            else
            {
                ret = base.substring(colon + 1, base.length());
            }
        }

        return ret;
    }

    private static String parsePath(String base)
    {
        String ret = PATH;
        
        int pathSlash;
        // Searches past "//" for the next slash; the path runs to the end, query included, for
        // example "/live?id=3"; with no such slash the path stays "/".
        if ((pathSlash = base.indexOf('/', base.indexOf('/') + 2)) != -1)
        {
            ret = base.substring(pathSlash, base.length());
        }
        
        return ret;
    }

    /**
     * Base64 encoder method
     * 
     * @param in byte array
     * @return base64 string
     */
    public static String base64Encode(final byte[] in)
    {
        final int iLen = in.length;
        // For 4 input bytes oDataLen is (16+2)/3 = 6 and oLen is 8, giving six data characters and
        // "=="; 5 bytes give 7 and 8, so one '='. An empty array gives "".
        final int oDataLen = (iLen * 4 + 2) / 3; // output length without padding
        final int oLen = ((iLen + 2) / 3) * 4; // output length including padding
        final char[] out = new char[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iLen)
        {
            // Masking with 0xff turns the signed byte into 0..255 before shifting.
            final int i0 = in[ip++] & 0xff;
            // Bytes past the end count as 0, so the last group is always three bytes wide.
            final int i1 = ip < iLen ? in[ip++] & 0xff : 0;
            final int i2 = ip < iLen ? in[ip++] & 0xff : 0;
            // Three 8-bit values become four 6-bit indexes: top 6 bits of i0; low 2 of i0 with top
            // 4 of i1; low 4 of i1 with top 2 of i2; low 6 of i2.
            final int o0 = i0 >>> 2;
            final int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            final int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            final int o3 = i2 & 0x3f;
            out[op++] = base64Alphabet[o0];
            out[op++] = base64Alphabet[o1];
            // Positions at or beyond oDataLen belong to the padding and get '=' instead of a
            // character from the alphabet.
            out[op] = op < oDataLen ? base64Alphabet[o2] : '=';
            op++;
            out[op] = op < oDataLen ? base64Alphabet[o3] : '=';
            op++;
        }
        return new String(out);
    }
}
