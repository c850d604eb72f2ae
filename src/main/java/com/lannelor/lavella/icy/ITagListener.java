package com.lannelor.lavella.icy;

/**
 *
 * Interface to support ICY tag protocol
 * 
 */
public interface ITagListener {

    /**
     * Event handler
     *
     * @param evt Tag event
     */
    public void tagEvent(TagEvent evt);
}
