/*
 * Lists one selectable line per category name, all tied to a single shared PlayList. Activating a
 * line looks up that category's inner table, loads it into the PlayList and shows it. Row 0 is a
 * header and the last row returns to the parent.
 */
package com.lannelor.lavella.ui;

import com.lannelor.lavella.util.Contents;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class CategoryList extends VisualList {
    /**
     * Category name to a Hashtable of that category's entries; keys must be Strings because
     * activate casts them.
     */
    private Hashtable categories;
    private PlayList playList;
    private Contents settings;

    public CategoryList(Display display, Displayable parent, String title, Image image, Hashtable _categories, Contents _settings) {
        super(display, parent, title, image);
        categories = _categories;
        settings = _settings;
        buildList();
    }

    private void buildList() {
        // One PlayList is built here and reused for every category; activate reloads it before
        // each display.
        playList = new PlayList(display, this, title, image, null, settings, null);
        this.addLine("Choose Category:", null);
        // Hashtable enumeration order is unspecified, so the menu order may differ from the order
        // in which categories were added.
        Enumeration names = categories.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            this.addLine("- " + name, playList);
        }
        this.addLine("<< Back to Main", back);
    }

    public final void activate() {
        // The header at index 0 and out-of-range selections do nothing.
        if (selectedIndex < 1 || selectedIndex > itemCount() - 1) {
            return;
        }
        if (selectedIndex == itemCount() - 1) {
            goBack();
            return;
        }
        // strip the "- " prefix to get the category key
        String name = getLine(selectedRow).substring(2);
        Hashtable category = (Hashtable) categories.get(name);
        playList.loadList(category, name);
        display.setCurrent(playList);

    }
}
