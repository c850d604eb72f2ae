/*
 * Single-instance welcome canvas that draws the image centred on a black background and overlays
 * fixed welcome and loading text. It has no back screen, so Visual's key handling does nothing,
 * and clear drops the instance.
 */
package com.lannelor.lavella.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Splash extends Visual {
	private static Splash instance;
	
	private Splash(Display display, Image image) {
		super(display, image);
	}
		
	public static Splash getInstance(Display display, Image image) {
		if (instance==null) {
			instance = new Splash(display, image);
		}
		return instance;
	}
	
	public void commandAction(Command command, Displayable displayable) {
	}

	public void clear() {
		super.clear();
		instance = null;
	}

	public void paint(Graphics graphics) {
		// imageY is 0 during super.paint so the image is centred at height/2; afterwards it serves
		// as text y, and the second block starts at (height+50)/2, 185 on a 320-pixel screen.
		imageY = 0;
		super.paint(graphics);
		graphics.setClip(0, 0, width, height);
		Font boldFont = FontCache.getSmallFontBold();
		graphics.setFont(boldFont);
		graphics.setColor(0xffffff);
		imageY = 20;
		graphics.drawString("Welcome to", width/2, imageY, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("La Vella Mobile Radio", width/2, imageY+lineHeight, Graphics.HCENTER | Graphics.TOP);
		imageY = 50;
		int textY = (height + imageY)/2;
		graphics.drawString("Hundreds of Stations", width/2, textY, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("TO GO!", width/2, textY+lineHeight, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("Loading..", width/2, height-lineHeight, Graphics.HCENTER | Graphics.TOP);
	}
}
