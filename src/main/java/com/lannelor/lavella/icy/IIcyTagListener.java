package com.lannelor.lavella.icy;

/**
 *
 * Interface to support ICY tag protocol
 * 
 */
public interface IIcyTagListener extends ITagListener {

    /**
     * Return stream title from metadata
     *
     * @return Stream title
     */
    public String getStreamTitle();

    /**
     * Return stream url from metadata
     *
     * @return Stream url
     */
    public String getStreamUrl();

    /**
     * Reset the tag listener.
     */
    public void reset();
}
