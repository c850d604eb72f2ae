/*
 * Shows an error message on one shared screen. getInstance(Display) creates that screen, and the
 * static showError methods store the text and the return screen in static fields, log the text and
 * make the screen current. paint draws the stored text in red below the title, wrapping it at
 * spaces. goBack clears the text and shows the stored return screen.
 */
package com.lannelor.lavella.ui;

import com.lannelor.lavella.common.Log;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageScreen extends Visual
{
	private static MessageScreen instance;
	/**
	 * Shared by every caller; while it is null, paint draws only what Visual draws.
	 */
	private static String message;
	private static Displayable returnScreen;
	
	private MessageScreen(Display display)
	{
		super(display);
		title = "Error";
	}
	
	public static MessageScreen getInstance(Display display)
	{
		if (instance == null)
			instance = new MessageScreen(display);
		
		return instance;
	}
	
	public static MessageScreen getInstance()
	{
		return instance;
	}
	
	public static void showError(String txt)
	{
		message = txt;
		Log.write(txt);
		
		display.setCurrent(instance);
	}
	
	/**
	 * Unlike the one-argument form, this also replaces the return screen; the other form keeps the
	 * previous one.
	 */
	public static void showError(String txt, Displayable backScreen)
	{
		message = txt;
		returnScreen = backScreen;
		Log.write(txt);
		
		display.setCurrent(instance);
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		
		if (message == null) return;
		
		Font font = FontCache.getSmallFontBold();
		// Width is estimated at 6 pixels per character, so on a 120-pixel screen a message of more
		// than 20 characters is wrapped.
		int x = 2, y = 3, width = message.length() * 6;
		
		if (title != null)
			y = lineHeight + 3 + 5;
		
		g.setFont(font);
		g.setColor(0xFF001A);
		
		// wraps the message at spaces when it is wider than the screen
		if (width > this.width)
		{
			String s = "", line = message, temp;
			int index = line.indexOf(" "), lineWidth;
			
			while(index != -1)
			{
				temp = line.substring(0, index + 1);
				
				lineWidth = (s.length() + temp.length()) * 6;
				
				if (lineWidth > this.width)
				{
					g.setClip(0, y, this.width, lineHeight);
					g.drawString(s, x, y - 2, Graphics.TOP | Graphics.LEFT);
					y += lineHeight;
									
					s = temp;
				} else
					s += temp;
				
				line = line.substring(index + 1, line.length());
				index = line.indexOf(" ");
			}
			
			// The last word has no trailing space, so it is drawn on its own row if it does not
			// fit after s.
			if (line.length() > 0 || s.length() > 0)
			{
				lineWidth = (s.length() + line.length()) * 6;
				
				if (lineWidth > this.width)
				{
					g.setClip(0, y, this.width, lineHeight);
					g.drawString(s, x, y - 2, Graphics.TOP | Graphics.LEFT);
					y += lineHeight;
					
					temp = line;

					g.setClip(0, y, this.width, lineHeight);
					g.drawString(temp, x, y - 2, Graphics.TOP | Graphics.LEFT);
				} else
				{
					temp = s + line;
					
					g.setClip(0, y, this.width, lineHeight);
					g.drawString(temp, x, y - 2, Graphics.TOP | Graphics.LEFT);
				}
			}
			
		} else
		{
			g.setClip(0, y, this.width, lineHeight);
			g.drawString(message, x, y - 2, Graphics.TOP | Graphics.LEFT);
		}
		
	}

	public void commandAction(Command c, Displayable d) 
	{
	}

	public static void setView(Displayable backScreen)
	{
		returnScreen = backScreen;
	}

	public final void goBack() 
	{
		message = null;
		if (returnScreen != null)
			display.setCurrent(returnScreen);
	}
	
}
