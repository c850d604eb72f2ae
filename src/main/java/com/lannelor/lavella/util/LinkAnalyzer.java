package com.lannelor.lavella.util;

import com.lannelor.lavella.common.Log;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Displayable;

/**
 * Analyzer of internet links before open it. This class takes a URL in internet
 * and tries to resolve real stream points. After initialization, call
 * getDirectLink() method for link resolving and obtaining the direct link.
 * Analyzer also can stop working when HTTP request is running.
 */

public class LinkAnalyzer
{
    private String url = "";
    private String directLink = "";
    private boolean stopped;

    public LinkAnalyzer(Displayable caption, String url)
    {
        this.url = url;
    }

    /**
     * Unconditional link analyzer stopping with throwing an error.
     * This method can be used when any error is occured.
     */
    private void fail(String message) throws IOException
    {
        // Leaves the analyzer stopped, so later getDirectLink calls return the last link without
        // resolving again. Always throws.
        stopped = true;

        throw new IOException ("Cannot get URL: " + message);
    }

    /**
     * Stops process of link analysis
     */
    public void stop()
    {
        stopped = true;
    }

    /**
     * Returns stop flag
     * @return true if link analyzer was stopped, else false
     */
    public boolean getStop()
    {
        return stopped;
    }

    /**
     * Gets direct, "clear" link for using in player module
     * @return direct link
     */
    public String getDirectLink() throws IOException
    {
        Log.write("Analizer link [" + url + "]");
        // Once stopped, returns the previous result without touching the network. That result is
        // "" if nothing was resolved.
        if (!stopped) {
            directLink = resolveSource(url);
        }

        return directLink;
    }
    
    /** 
     * Heuristic for get huge url from text
     * 
     * @param text text containing a URL
     * @return shorter url string if success, null otherwise
     */
    private static String extractHttpLink(String text)
    {
        int p1, p2;
        if ((p1 = text.indexOf("http://")) != -1)
        {
            if ((p2 = text.indexOf("\"", p1 + 1)) == -1) 
            { 
                p2 = text.indexOf(">", p1 + 1);   
            }
        
            if (p2 != -1)
            {
                return text.substring(p1, p2).trim();    
            }
        }
    
        return null;
    }

    /**
     * Downloads selected address
     * 
     * @param url server address
     * @return server response, "" if error occures
     */
    private String download(String url) throws IOException
    {
        HttpConnection connection = null;
        DataInputStream dataStream = null;
        StringBuffer sb = new StringBuffer();
        String output = null;

        Log.write("Downloading url..[" + url + "]");
    
        try {
            try {
                connection = (HttpConnection)Connector.open(url);
                int responseCode = connection.getResponseCode();

                // When stopped during the request the body is not read: a 200 response then yields
                // "", and a redirect has no link to follow.
                if (!stopped) {
                    dataStream = connection.openDataInputStream();

                    int ch = 0;
                    while (ch != -1)
                    {
                        ch = dataStream.read();
                        sb.append((char)ch);
                    }

                    output = sb.toString();
                }

                // The redirect target is taken from the body text, not from a header. Each
                // redirect adds one recursive call.
                if (responseCode == HttpConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpConnection.HTTP_MOVED_PERM)
                {
                    Log.write("Redirected");

                    String link = output == null ? null : extractHttpLink(output);
                    if (link == null) {
                        throw new IOException("Bad redirect link");
                    }
                    else {                
                        Log.write("Redirect link [" + link +"]");
                    }

                    output = download(link);
                }
                else if (responseCode != HttpConnection.HTTP_OK) {
                    throw new IOException("Bad server response");    
                }

                if (output != null) {
                    return output.trim();
                }

                return "";
            }
            finally {
                if (dataStream != null) {
                    dataStream.close();
                }

                if (connection != null) {
                    connection.close();
                }
            }
        }
        catch (IOException e) {
        	// Every IOException here passes through fail, which stops the analyzer and rethrows
        	// with a "Cannot get URL: " prefix. This includes the two thrown above and nested
        	// download failures.
        	fail(e.getMessage());
        }

        // Not reached, since fail always throws.
        return "";
    }

    /**
     * Detects type of link URL for correct processing by link analyzer.
     * 
     * @param source URL server link
     * @return type of link: 0 = no source or error, 1 = stream source, 2 =
     *         playlist, 3 = other source
     */
    private static byte detectLinkType(String source)
    {
        // Callers pass a lowercased string. The order of tests matters: page extensions are
        // rejected before playlists, and any rtsp link counts as a stream.
        if (source.indexOf("http://") == -1 && source.indexOf("rtsp://") == -1)
        {
            return 0;
        }
        else
        {
            if (source.endsWith(".htm") 
                || source.endsWith(".html") 
                    || source.endsWith(".asx")
                        || source.endsWith(".asp")) 
            {
                return 0;
            }

            if (source.endsWith(".pls") || source.endsWith(".m3u")) {
                return 2;
            }

            if (source.indexOf("rtsp://") != -1) {
                return 1;
            }

            if (source.endsWith(".mp3")) {
                return 1;
            }
            
            if (source.indexOf(":", 8) != -1 && source.indexOf("?", 8) == -1
                && source.indexOf("=", 8) == -1)
            {
                return 1;    
            }

            if (source.indexOf("?", 8) != -1 && source.indexOf("=", 8) != -1) {
                return 3;
            }
        }

        return 0;
    }

    /**
     * Extracts source URL from one-link playlist text like ShoutCast-like
     * "broadcast.m3u"
     */
    private static String extractPlaylistSource(String buffer)
    {
        String l = null;
        
        if (buffer.endsWith("\uFFFF")) {
        	buffer = buffer.substring(0, buffer.length() - 1);
        }

        int p1, p2;
        if ((p1 = buffer.indexOf("http://")) != -1) {
        	Log.write("found 1");
            if ((p2 = buffer.indexOf("\r", p1 + 8)) == -1) {
                p2 = buffer.indexOf("\n", p1 + 8);
            }
            else {
            	Log.write("found 2");
            }
            
            if (p2 != -1) {
                l = buffer.substring(p1, p2).trim();
                Log.write("found 3");
            }
            else {
            	l = buffer.substring(p1).trim();
            }
            
            if (l != null) {
                return (l.trim());
            }
        }

        return "";
    }

    /**
     * Main analyzer: auto-detect source type of selected link and of course get
     * the "clear" link to source (i.e. the link as it is used in player or
     * playlist services) like middle-server-server path of link reference
     * sequence:
     * 
     * link1 --> server_link1 --> server_link2 --> source_link
     * 
     * @param url server link (string)
     * @return link to source, empty string if error occured
     */
    private String resolveSource(String url) throws IOException
    {
        // The type comes from a lowercase copy, but the original url is the one returned or
        // downloaded.
        byte t = detectLinkType(url.toLowerCase());
        String buffer = "";
        String res = "";

        switch (t)
        {
            case 0:
                {
                	fail("invalid server source");
                	break;
                }
            case 2:
                {
                    buffer = download(url);
                    // An empty body still holds the end marker, so length 1 means nothing was
                    // read. A stopped download returns "" and also lands in the else branch.
                    if (buffer.length() > 1) {
                        res = extractPlaylistSource(buffer);
                        if (res.length() == 0) {
                            fail("unable to get source from playlist");
                        }
                    }
                    else {
                    	fail("unable to load playlist");
                    }
                    
                    break;
                }
            case 1:
                return url;
            case 3:
                {
                    buffer = download(url);
                    if (buffer.length() > 1) {
                        // The downloaded body, without its end marker and the whitespace around
                        // the link, is classified again as if it were a link.
                        res = resolveSource(buffer.substring(0, buffer.length() - 1).trim());
                        if (res.length() == 0) {
                            fail("unable to get source");
                        }
                    }
                    else {
                    	fail("unable to load link-to-link source");
                    }
                    
                    break;
                }
            default:
            	fail("unable to analyze source");
        }

        return res;
    }
}
