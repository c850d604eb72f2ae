package com.lannelor.lavella.common;

import java.util.Vector;

/**
 * IO Log for debug information
 *
 */
public class Log
{
    /**
     * ONLY single reference is possible
     */
    private static Log instance = null;

    /**
     * Debug flag
     */
    private static boolean debug = false;

    /**
     * Set of entries
     */
    private static Vector entries = new Vector();


    //==========================================================================

    /**
     * Default constructor, so the class can't be instantiated from outside
     *
     */
    private Log()
    {
    }


    //==========================================================================


    /**
     * Return repository instance
     *
     * @return single instance of current repository
     */
    public static Log getInstance()
    {
        // All state is static, so this instance carries no data of its own.
        if (instance == null)
        {
            instance = new Log();
        }

        return instance;
    }


    //==========================================================================


    /**
     * Set debug attribute
     *
     * @param isDebug - boolean
     */
    public static void setDebug(boolean isDebug)
    {
        debug = isDebug;
    }


    //==========================================================================


    /**
     * Return debug attribute
     *
     * @return debug
     */
    public static boolean getDebug()
    {
        return debug;
    }


    //==========================================================================


    /**
     * Add entry to repository
     *
     * @param msg - string
     */
    public static void write(String msg)
    {
        // Messages written while debug is off are dropped and are not recovered when debug is
        // turned on later.
        if (!debug) {
            return;
        }

        // Entries accumulate without limit until clear() is called.
        entries.addElement(msg);
    }

    //==========================================================================


    /**
     * Clear repository
     *
     */
    public static void clear()
    {
        // Clearing leaves the debug flag unchanged.
        entries.removeAllElements();
    }


    //==========================================================================


    /**
     * Read repository
     *
     * @return repository entries
     */
    public static String read()
    {
        // Vector.toString gives a bracketed, comma-separated list, for example "[a, b]". An empty
        // log reads "[]".
        return entries.toString();
    }


    //==========================================================================


    /**
     * Return true if repository is empty
     *
     * @return true if empty
     */
    public static boolean isEmpty()
    {
        return (entries.isEmpty());
    }
}
