package com.lannelor.lavella.icy;

/**
 *
 * Tag represents the metadata in the stream
 * 
 */
public class Tag {

    /**
     * Tag name
     */
    public String name;
    /**
     * Tag value
     */
    public String value;

    /**
     * Creates a new instance of Tag
     *
     * @param name Tag name
     * @param value Tag value
     */
    public Tag(String name, String value) {
        // The fields are public, so they can be changed directly after construction.
        this.name = name;
        this.value = value;
    }

    /**
     * Return tag name
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Return tag value
     *
     * @return String
     */
    public String getValue() {
        return value;
    }

    /**
     * Return string representation
     *
     * @return String
     */
    public String toString() {
        // The value must not be null here, since toString() is called on it.
        return "TAG - " + getName() + ":" + getValue().toString();
    }
}
