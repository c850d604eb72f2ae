package com.lannelor.lavella.util;

import java.io.IOException;
import java.util.Vector;

/**
 * This class presents functions for receiving some data from table
 * by defined rules, like as lines.
 */
public class UtilLib
{
    /**
     * Returns table of string without separators.
     * It is suitable for table-to-list transformations.
     *
     * @param tableBuffer table as text string
     *
     * @return vector of lines without separators
     */
    public static Vector getLines(String tableBuffer) throws IOException
    {
        Vector v = new Vector();

        String separator = null;
        int pos = 0;
        int end = 0;
        String buf = tableBuffer;
        int len = 1;

        // One separator is chosen for the whole text: "\r\n" if present, else "\n", else "\r".
        // Text with none of these gives an empty vector.
        if ((pos = buf.indexOf("\r\n")) != -1)
        {
            separator = "\r\n";
            len = 2;
        }
        else if ((pos = buf.indexOf("\n")) != -1)
        {
            separator = "\n";
        }
        else if ((pos = buf.indexOf("\r")) != -1)
        {
            separator = "\r";
        }

        if (pos == -1) 
        {
            return v;    
        }

        final String NONE = "\uFFFF";    
        do
        {
            if ((end = buf.indexOf(separator)) == -1)
            {
                end = buf.indexOf(NONE);
            }
            
            if (end != -1 && !buf.equals(NONE)) {
                v.addElement(buf.substring(0, end));
            }
            else {
                break;
            }
        
            try {
                buf = buf.substring(end + len);
            }
            catch (Exception e) {
                // When the marker ends the text and the separator is two chars, skipping len
                // overruns. Staying at the marker ends the loop on the next pass.
                buf = buf.substring(end);
            }
        }
        while (true);

        return v;
    }

    /**
     * Returns array of string without separators.
     * It is suitable for table-to-list transformations.
     *
     * @param tableBuffer table as text string
     * @return vector of lines without separators
     */
    public static Vector getLines(String tableBuffer, final String separator) throws IOException
    {
        Vector v = new Vector();

        int end = 0;
        String buf = tableBuffer;
        // separator must not be empty. With length 0 the loop never advances.
        int len = separator.length();

        final String NONE = "\uFFFF";
        
        do
        {
            if ((end = buf.indexOf(separator)) == -1)
            {
                end = buf.indexOf(NONE);
            }
            
            if (end != -1 && !buf.equals(NONE)) {
                v.addElement(buf.substring(0, end));
            }
            else {
                break;
            }
        
            try {
                buf = buf.substring(end + len);
            }
            catch (Exception e) {
                buf = buf.substring(end);
            }
        }
        while (true);

        return v;    
    }
}
