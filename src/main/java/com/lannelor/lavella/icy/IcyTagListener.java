package com.lannelor.lavella.icy;

import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.ui.RadioPlayer;

/**
 * Handler of Tag event
 *  
 */
public class IcyTagListener implements IIcyTagListener {

    /**
     * Icy listener instance
     */
    private static IcyTagListener instance = null;
    /**
     * Tag object
     */
    private Tag tag = null;
    /**
     * Stream title
     */
    private String streamTitle = null;
    /**
     * Stream url
     */
    private String streamUrl = null;

    private static RadioPlayer player = null;

    /**
     * Constructor
     */
    private IcyTagListener() {
    }

    /**
     * Return instance
     *
     * @return Single icy listener
     */
    public static IcyTagListener getInstance(RadioPlayer player) {
        // Every call replaces the player used by the shared instance, not only the first call.
        IcyTagListener.player = player;
        if (instance == null) {
            instance = new IcyTagListener();
        }
        return instance;
    }

    /**
     * Event handler
     *
     * @param evt
     */
    public void tagEvent(TagEvent evt) {
        String tagName;
        tag = evt.getTag();
        // Song title can be refreshed
        if ((tagName = tag.getName()) != null) {
            // The name match ignores case, so "StreamTitle" and "streamtitle" both count.
            if (tagName.equalsIgnoreCase("streamtitle")) {
                streamTitle = tag.getValue();
                Log.write("Song title: " + streamTitle);
                // With no player, the title is still stored and can be read through
                // getStreamTitle().
                if (player != null) {
                    player.setSong(streamTitle);
                }
            } else if (tagName.equalsIgnoreCase("streamurl")) {
                streamUrl = tag.getValue();
            }
        }
    }

    /**
     * Return stream title from metadata
     *
     * @return Stream title
     */
    public String getStreamTitle() {
        return streamTitle;
    }

    /**
     * Return stream url from metadata
     *
     * @return Stream url
     */
    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * Reset the tag listener.
     */
    public void reset() {
        // reset() leaves the player in place.
        tag = null;
        streamTitle = null;
        streamUrl = null;
    }
}
