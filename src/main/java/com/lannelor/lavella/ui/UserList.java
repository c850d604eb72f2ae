/*
 * Subclasses VisualList and passes the display, back screen, title and image straight to its
 * constructor; commandAction is empty, so every command sent to this list is ignored.
 */
package com.lannelor.lavella.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class UserList extends VisualList {

	public UserList(Display display, Displayable back, String title, Image image) {
		super(display, back, title, image);
	}

	public void commandAction(Command command, Displayable displayable) {
	}

}
