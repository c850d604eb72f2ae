package com.lannelor.lavella.icy;

import java.util.Vector;

/** 
 *
 * Wrapper for all parsing.
 * 
 */
public class TagParser {

    /**
     * Tag listeners list
     */
    private Vector listeners = new Vector();

    /**
     * Creates a new instance of TagParser
     *
     */
    public TagParser() {
    }

    /**
     * Adds a new listener to the listeners list
     *
     */
    public void addTagListener(ITagListener listener) {
        // The same listener can be added twice and is then called twice for each event.
        listeners.addElement(listener);
    }

    /**
     * Removes a listener from the listeners list
     *
     */
    public void removeTagListener(ITagListener listener) {
        // Removes only the first entry that matches by equals.
        listeners.removeElement(listener);
    }

    /**
     * Run all listeners
     *
     */
    public void fireTagEvent(TagEvent evt) {
        // Listeners are called in the order they were added.
        for (int i = 0; i < listeners.size(); i++) {
            final ITagListener listener = (ITagListener) listeners.elementAt(i);
            listener.tagEvent(evt);
        }
    }
}
