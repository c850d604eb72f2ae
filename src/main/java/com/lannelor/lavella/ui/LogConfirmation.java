/*
 * Confirmation Debug shows when the log is empty, with a send-anyway line, a back line and warning
 * text painted beneath them. Sending first returns to the parent and then calls Debug.sendEmail,
 * which puts up its own progress form.
 */
package com.lannelor.lavella.ui;

import com.lannelor.lavella.common.Log;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogConfirmation extends VisualList {
    private Debug debug;
    public LogConfirmation(Display display, Displayable parent, String title, Image image, Debug _debug) {
        super(display, parent, title, image);
        Log.write("LogConfirmation creating..");
        debug = _debug;
        this.addLine("Send Email Anyway", 0);
        this.addLine("<<Back", 1);
        confirmMode = true;
    }

    public final void onItemAction(int selectedIndex){
        switch (selectedIndex) {
            case 0: sendAnyway(); return;
            case 1: dismiss(); return;
        }
    }
    private void dismiss()  {
        goBack();
    }
    private void sendAnyway() {
        // goBack must come first. In the reverse order it would replace the progress form that
        // sendEmail just made current.
        goBack();
        if (debug != null) {
            debug.sendEmail();
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        // The text starts three and a half lines down, below the list rows. With lineHeight 16, y
        // is 56 and the following lines sit at 72, 88, 104 and 120.
        int y = lineHeight*3 + lineHeight/2;
        // The clip excludes everything above y, so the list rows drawn by super are left alone.
        g.setClip(0, y, width, height);
        g.setColor(0xFF001A);
        g.drawString("Log is empty!", width/2, y, Graphics.HCENTER|Graphics.TOP);
        g.setColor(0xFFFFFF);
        y+= lineHeight;
        g.drawString("Turn on Debug mode,", width/2, y, Graphics.HCENTER|Graphics.TOP);
        y+= lineHeight;
        g.drawString("restart the application,", width/2, y, Graphics.HCENTER|Graphics.TOP);
        y+= lineHeight;
        g.drawString("when get an error", width/2, y, Graphics.HCENTER|Graphics.TOP);
        y+= lineHeight;
        g.drawString("send email with log", width/2, y, Graphics.HCENTER|Graphics.TOP);
        
    }
}
