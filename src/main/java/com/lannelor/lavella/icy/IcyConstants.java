package com.lannelor.lavella.icy;

/**
 *
 * Common constants
 *  
 */
public interface IcyConstants
{
    /**
     * ICY header tag
     */
    public final static String TAG_ICY = "ICY";

    /**
     * Number of bytes between a meta information
     */
    public final static String TAG_METAINT = "icy-metaint";

    /**
     * Copy right
     */
    public final static String TAG_NOTICE1 = "icy-notice1";

    /**
     * Broadcasting
     */
    public final static String TAG_NOTICE2 = "icy-notice2";

    /**
     * Name of radiostation
     */
    public final static String TAG_NAME = "icy-name";

    /**
     * Genre of the content
     */
    public final static String TAG_GENRE = "icy-genre";

    /**
     * Url of radiostation
     */
    public final static String TAG_URL = "icy-url";

     /**
     * Content type
     */
    public final static String TAG_CONTENT = "content-type";

    /**
     * Bit rate
     */
    public final static String TAG_RATE = "icy-br";

    /**
     * Bit rate
     */
    public final static String TAG_RATE2 = "icy-bitrate";
}
