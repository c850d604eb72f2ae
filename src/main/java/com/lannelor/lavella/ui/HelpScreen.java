/*
 * Help menu with four items tagged 0 to 3 and a line back to the parent. onItemAction maps a tag
 * to a newly built screen whose parent is this list, so each screen returns here. Settings and the
 * image are passed through to the screens that use them.
 */
package com.lannelor.lavella.ui;

import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.util.Contents;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class HelpScreen extends VisualList {
    private Contents settings;

    public HelpScreen(Display display, Displayable parent, String title, Image _image, Contents _settings) {
        super(display, parent, title, _image);
        Log.write("HelpScreen creating..");
        settings = _settings;
        // The int argument is the tag onItemAction receives; the last line gets the parent screen
        // instead of a tag.
        addLine("Settings", 0);
        addLine("Troubleshooting", 1);
        addLine("MIME Types", 2);
        addLine("About", 3);
        this.addLine("<< Back to Main", parent);
    }

    public final void onItemAction(int index) {
        switch(index) {
            case 0: showSettings(); return;
            case 1: showDebug(); return;
            case 2: showMimeTypes(); return;
            case 3: showAbout(); return;
        }
    }
    private void showSettings() {
        RadioSettings radioSettings = new RadioSettings(display, this, settings);
        display.setCurrent(radioSettings);
    }
    private void showDebug() {
        Debug debug = new Debug(display, this, settings, image);
        display.setCurrent(debug);
    }
    private void showMimeTypes() {
        MimeScreen mime = new MimeScreen(display, this, "MIME Types", image);
        display.setCurrent(mime);
    }
    private void showAbout() {
        // A null title makes About start its text 4 pixels from the top.
        About about = new About(display, this, null, image);
        display.setCurrent(about);
    }

}
