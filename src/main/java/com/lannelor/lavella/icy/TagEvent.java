package com.lannelor.lavella.icy;

/**
 *
 * Tag event represents tag data
 * 
 */
public class TagEvent {

    /**
     * Tag object
     */
    public Tag tag;

    /**
     * Creates a new instance of TagEvent
     *
     * @param source
     * @param tag
     */
    public TagEvent(Object source, Tag tag) {
        // The source argument is not stored. Only the tag is kept.
        this.tag = tag;
    }

    /**
     * Return tag object
     *
     * @return Tag
     */
    public Tag getTag() {
        return tag;
    }
}
