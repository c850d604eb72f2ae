/*
 * Form that edits the two options RadioPlayer.startPlayback reads: "player mode", stored as the
 * selected index of One Player (0) or Two Player (1), and "buffer size", stored as the chosen
 * label 5, 10, 20 or 40. The constructor preselects the stored values, and the Set command writes
 * both back and returns to the parent screen.
 */
package com.lannelor.lavella.ui;

import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.util.Contents;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class RadioSettings extends CommonForm {
	private Contents contents;
	private ChoiceGroup modeGroup;
	private ChoiceGroup bufferGroup;
	private int bufferSize = 20;
	private Command applyCommand = new Command("Set", Command.OK, 0);

	public RadioSettings(Display display, Displayable back, Contents contents) {
		super(display, back);
		Log.write("Radio Settings creating..");
		setTitle("Radio Settings");
		this.contents = contents;
		String[] texts;
		Image[] images;
		texts = new String[2];
		texts[0] = "One Player";
		texts[1] = "Two Player";
		images = new Image[2];
		modeGroup = new ChoiceGroup("Player Mode:", Choice.EXCLUSIVE, texts, images);
		// A stored mode must be 0 or 1, since ChoiceGroup throws IndexOutOfBoundsException for
		// other indexes; with no option, Two Player is preselected.
		if (Contents.hasOption("player mode")) {
			modeGroup.setSelectedIndex(Integer.parseInt(Contents.getOption("player mode")), true);
		} else {
			modeGroup.setSelectedFlags(new boolean[]{false, true});
		}
		texts = new String[4];
		texts[0] = "5";
		texts[1] = "10";
		texts[2] = "20";
		texts[3] = "40";
		images = new Image[4];
		bufferGroup = new ChoiceGroup("Buffer Size:", Choice.EXCLUSIVE, texts, images);
		if (Contents.hasOption("buffer size")) {
			bufferSize = Integer.parseInt(Contents.getOption("buffer size"));
		}
		// The default 20 selects row 2, and any stored value not in the list selects 40.
		switch (bufferSize) {
			case 5:
				bufferGroup.setSelectedIndex(0, true);
				break;
			case 10:
				bufferGroup.setSelectedIndex(1, true);
				break;
			case 20:
				bufferGroup.setSelectedIndex(2, true);
				break;
			case 40:
				bufferGroup.setSelectedIndex(3, true);
				break;
			default:
				bufferGroup.setSelectedIndex(3, true);
				break;
		}
		append(modeGroup);
		append(bufferGroup);
		addCommand(applyCommand);
	}

	public void commandAction(Command command, Displayable displayable) {
		super.commandAction(command, displayable);
		if (command==applyCommand) {
			Contents.putOption("player mode", String.valueOf(modeGroup.getSelectedIndex()));
			// Stores the label text itself, so each buffer choice must stay a plain number for
			// Integer.parseInt in RadioPlayer.
			Contents.putOption("buffer size", bufferGroup.getString(bufferGroup.getSelectedIndex()));
			if (parent!=null) {
				display.setCurrent(parent);
			}
		}
	}
}
