/*
 * Base Form for the application's input screens. It keeps the Display and a parent screen, adds a
 * Back command only when a parent exists, and routes Back to goBack. Errors go through the final
 * showErrorMessage, which sets hasError before handing the message to MessageScreen. Subclasses
 * can therefore test the flag after validation.
 */
package com.lannelor.lavella.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public class CommonForm extends Form implements CommandListener {
    public Displayable parent;
    public Display display;
    /**
     * Set by showErrorMessage and read by subclasses to stop a command; subclasses clear it
     * themselves.
     */
    public boolean hasError = false;

    /**
     * In MIDP a larger priority number ranks lower, so 99 places Back after the subclasses'
     * commands.
     */
    private Command backCommand = new Command("Back", Command.BACK, 99);

    public CommonForm(Display _display, Displayable _parent) {
        // Placeholder title; subclasses replace it with setTitle.
        super("MOBI");
        parent = _parent;
        display = _display;
        setCommandListener(this);
        if (parent != null) {
            addCommand(backCommand);
        }
    }
    public void setTitle(String title) {
        super.setTitle(title);
    }
    public void setTicker(Ticker ticker) {
        super.setTicker(ticker);
    }
    public void clear() {
        this.deleteAll();
    }
    public void goBack() {
        if (parent != null) {
            display.setCurrent(parent);
        }
    }
    /**
     * Only Back is handled here. Subclasses call super first and then test their own commands.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            goBack();
            return;
        }
    }
    /**
     * Overridable hook; the final showErrorMessage guarantees hasError is set.
     */
    public void showError(String message) {
        showErrorMessage(message);
    }
    public void setStatus(String status) {

    }
    public final void showErrorMessage(String message) {
        hasError = true;
        MessageScreen.showError(message, this);
    }
    public static boolean isEmpty(TextField field) {
        // A field holding only whitespace counts as empty.
        if (field.getString().trim().equals("")) {
            return true;
        }
        return false;
    }

}
