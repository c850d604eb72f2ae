/*
 * Base full-screen canvas for the app's screens: paint clears to black, draws a grey border, then
 * the optional image, a title band at the top, a message line and an orange bar at the bottom.
 * Each setter stores its value and repaints. Any key goes back through goBack, and display is
 * static, so every instance switches screens through the Display last passed to a constructor.
 */
package com.lannelor.lavella.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Visual extends Canvas{ 
	public int width, height;
	public int imageY;
	public int lineHeight;
	public Displayable back;
	public Image image;
	public String title;
	public String message;
	public String bar;
	
	public static Display display;
	
	public Visual(Display display, Displayable back, String title, Image image) {
		Visual.display = display;
		this.back = back;
		this.title = title;
		this.image = image;
		setFullScreenMode(true);
		// Default image offset: with height 320 the image is centred at (320+30)/2 = 175.
		imageY = 30;
		width = getWidth();
		height = getHeight();
	}
	
	public Visual(Display display, Displayable back, String title) {
		this(display, back, title, null);
	}
	
	public Visual(Display display, Displayable back) {
		this(display, back, null, null);
	}
	
	public Visual(Display display) {
		this(display, null, null, null);
	}
	
	public Visual(Display display, String title) {
		this(display, null, title, null);
	}
	
	public Visual(Display display, Image image) {
		this(display, null, null, image);
	}
	
	public Visual(Display display, String title, Image image) {
		this(display, null, title, image);
	} 
	
	public void clear() {
		image = null;
		title = null;
		System.gc();
	}
	
	public void goBack() {
		if (back!=null) {
			display.setCurrent(back);
		}
	}
	
	public void paint(Graphics graphics) {
		// Size is reread on each paint because full-screen mode can change the canvas size after
		// construction.
		width = getWidth();
		height = getHeight();
		Font regularFont = FontCache.getMsgFont();
		Font boldFont = FontCache.getMsgFontBold();
		// lineHeight comes from the bold message font, and subclasses lay out with it after
		// calling super.paint.
		lineHeight = boldFont.getHeight();
		graphics.setClip(0, 0, width, height);
		graphics.setColor(0x00000000);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(0x0062625b);
		graphics.drawRect(0, 0, width-1, height-1);
		if (image!=null) {
			graphics.drawImage(image, width/2, (height+imageY)/2, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (title!=null) {
			graphics.setFont(boldFont);
			graphics.setClip(0, 0, width, lineHeight+1);
			graphics.setColor(0xffa611);
			graphics.fillRect(0, 0, width, lineHeight+1);
			graphics.setColor(0x00000000);
			graphics.drawString(title, width/2, 1, Graphics.HCENTER | Graphics.TOP);
		}
		if (message!=null) {
			graphics.setFont(regularFont);
			graphics.setClip(0, 0, width, height);
			int x = width/2;
			int y = height-lineHeight-2;
			graphics.setColor(0xffe721);
			graphics.drawString(message, x, y-3, Graphics.HCENTER | Graphics.TOP);
		}
		if (bar!=null) {
			graphics.setFont(boldFont);
			// The bar covers the last lineHeight+1 pixels: with height 320 and lineHeight 16 it
			// starts at 303.
			int topLine = height-lineHeight-1;
			graphics.setClip(0, 0, width, height);
			graphics.setColor(0xffa611);
			graphics.fillRect(0, topLine, width, lineHeight+1);
			graphics.setColor(0x00000000);
			graphics.drawString(bar, 2, topLine, Graphics.LEFT | Graphics.TOP);
		}
		// Leaves the regular font and a full-canvas clip for subclasses that draw after
		// super.paint.
		graphics.setFont(regularFont);
		graphics.setClip(0, 0, width, height);
	}
	
	public void setImage(Image image, int imageY) {
		this.image = image;
		this.imageY = imageY;
		repaint();
	}
	
	public void setMyTitle(String title) {
		this.title = title;
		repaint();
	}
	
	public void setMessage(String message) {
		this.message = message;
		repaint();
	}
	
	public void setBar(String bar) {
		this.bar = bar;
		repaint();
	}
	
	public void setBack(Displayable back) {
		this.back = back;
	}
	
	public void keyRepeated(int key) {
		handleKey(key);
	}
	
	public void keyReleased(int key) {
	}
	
	public void keyPressed(int key) {
		handleKey(key);
	}
	
	/**
	 * Any key leaves the screen; with no back screen nothing happens.
	 */
	public void handleKey(int key) {
		goBack();
	}
	
	/**
	 * Full-screen mode is set again each time the canvas is shown.
	 */
	public void showNotify() {
		setFullScreenMode(true);
	}
}
