/*
 * Draws a fixed about screen over the shared Visual painting. It shows a bold red heading, two
 * yellow subtitle lines, a green web address near the vertical middle and five credit lines
 * anchored to the bottom edge. Every string is centred on width/2 with TOP anchoring.
 */
package com.lannelor.lavella.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class About extends Visual {

    public About(Display display, Displayable parent, String title, Image image) {
        super(display, parent, title, image);
    }

    public void paint(Graphics g) {
        super.paint(g);
        // Text starts below the title bar only when a title is set. HelpScreen passes a null
        // title, so here the heading sits 4 pixels from the top.
        int y = 4;
        if (title != null) {
            y = lineHeight + 4;
        }
        g.setFont(FontCache.getMsgFontBold());
        // Widens the clip back to the whole screen before drawing, whatever clip super.paint left
        // behind.
        g.setClip(0, 0, width, height);
        g.setColor(0xFF001A);
        g.drawString("La Vella Radio v 1.0", width/2, y, Graphics.HCENTER|Graphics.TOP);
        g.setFont(FontCache.getFooterFont());
        g.setColor(0xFFE721);
        y += lineHeight+4;
        g.drawString("Mobile Access to ", width/2,  y, Graphics.HCENTER|Graphics.TOP);
        y += lineHeight-1;
        g.drawString("Digital Radio Service", width/2,  y, Graphics.HCENTER|Graphics.TOP);
        g.setColor(0x00ff00);
        g.drawString("www.radio-portal.example", width/2,  height/2-lineHeight, Graphics.HCENTER|Graphics.TOP);
        g.setColor(0xFFE721);
        // The bottom block is placed upward from height. With height 200 and lineHeight 16, the
        // five lines sit at y 128, 142, 156, 170 and 184, each step being lineHeight minus 2.
        g.drawString("Sample Entertainment", width/2,  height-lineHeight*5+8, Graphics.HCENTER|Graphics.TOP);
        g.drawString("(c) 2007",width/2,  height-lineHeight*4+6, Graphics.HCENTER|Graphics.TOP);
        g.drawString("Author:", width/2, height-lineHeight*3+4, Graphics.HCENTER|Graphics.TOP);
        g.drawString("Alex Sample", width/2, height-lineHeight*2+2, Graphics.HCENTER|Graphics.TOP);
        g.drawString("(vendor.example)", width/2, height-lineHeight, Graphics.HCENTER|Graphics.TOP);
    }


}
