/*
 * Troubleshooting form with two exclusive choice groups stored as selected-index options, plus a
 * way to email a diagnostic report. Set stores both modes, switches debug logging and returns to
 * the parent. Send Log builds a report from application options, settings, supported media
 * protocols and content types and the log, then shows a progress form and creates an EmailClient
 * that is given this form for its replies. The ready flag stays false while a send is pending and
 * blocks Set and Send Log. The cancelled flag suppresses late errors after Cancel.
 */
package com.lannelor.lavella.ui;

import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.net.EmailClient;
import com.lannelor.lavella.util.Contents;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public class Debug extends CommonForm {

    private ChoiceGroup runMode, phoneMode;
    private Contents settings;
    /**
     * ready starts true, so setResponse ignores replies until sendEmail clears it.
     */
    private boolean cancelled, ready = true;
    private EmailClient emailClient;
    /**
     * Both vectors are emptied and refilled on each send, so repeated sends don't pile up
     * duplicates.
     */
    private Vector mimeTypes = new Vector();
    private Vector protocols = new Vector();
    private Image image;

    private Command setCommand = new Command("Set", Command.OK, 0);
    private Command sendLogCommand = new Command("Send Log", Command.SCREEN, 1);
    private Command cancelCommand = new Command("Cancel", Command.SCREEN, 2);

    public Debug(Display display, Displayable parent, Contents _settings, Image _image) {
        super(display, parent);
        Log.write("Debug creating..");
        setTitle("Troubleshooting");
        settings = _settings;
        image = _image;
        runMode = new ChoiceGroup("Run Mode:", ChoiceGroup.EXCLUSIVE,
                new String[]{"Normal", "Debug"},
                new Image[]{null, null});
        if (Contents.hasOption("run mode")) {
            // The stored value is the index written by Set: 0 selects the first choice, 1 the
            // second.
            runMode.setSelectedIndex(Integer.parseInt(Contents.getOption("run mode")), true);
        } else {
            runMode.setSelectedFlags(new boolean[]{true, false});
        }

        phoneMode = new ChoiceGroup("Phone Mode:", ChoiceGroup.EXCLUSIVE,
                new String[]{"Unlocked", "Locked"},
                new Image[]{null, null});
        if (Contents.hasOption("phone mode")) {
            phoneMode.setSelectedIndex(Integer.parseInt(Contents.getOption("phone mode")), true);
        } else {
            phoneMode.setSelectedFlags(new boolean[]{true, false});
        }
        this.append(runMode);
        this.append(phoneMode);
        addCommand(sendLogCommand);
        addCommand(setCommand);
    }

    /**
     * The progress form uses this form as its listener, so Cancel pressed there arrives in this
     * commandAction.
     */
    private void showProgress(String title, String gaugeLabel, Command backCommand) {
        cancelled = false;
        Form progress = new Form(title);
        progress.setCommandListener(this);
        progress.addCommand(backCommand);
        // An indefinite, continuously running gauge, since the send reports no progress amount.
        Gauge gauge = new Gauge(gaugeLabel, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        progress.append(gauge);
        display.setCurrent(progress);

    }
    public void showError(String message) {
        hasError = true;
        removeCommand(cancelCommand);
        display.setCurrent(this);
        try {
            Thread.sleep(30);
        } catch(Exception exc) {}

        // After Cancel, an error that arrives late is dropped instead of shown.
        if (!cancelled) {
            showErrorMessage("Emailing error: " + message);
        }
    }

    public void setResponse(String response) {
        // Replies arriving when no send is pending, including after Cancel, are ignored.
        if (ready) return;
        try {
            display.setCurrent(this);
            try {
                Thread.sleep(30);
            } catch(Exception exc) {}

            // ready is restored before checking the reply, so Set and Send Log work again even
            // when the reply is a failure.
            ready = true;
            if (response.equals("")) {
                throw new Exception("Email response is empty!");
            } else {
                // A reply without "200" anywhere is a failure. For example, "250 OK" goes to
                // showError, while "200 Sent" is shown through MessageScreen without setting
                // hasError.
                if (response.indexOf("200") == -1) {
                    showError(response);
                } else {
                    MessageScreen.showError(response, this);
                }
            }

        } catch(Exception exc) {
            // An empty reply ends up here and is shown as "Emailing error: Email response is
            // empty!".
            showError(exc.getMessage());
        }
    }

    public void sendEmail() {
        Log.write("Debug.sendEmail");
        // Flags are reset before the progress form and client are created, so an early reply is
        // accepted.
        ready = false;
        hasError = false;
        showProgress("Email Log", "Emailing..", cancelCommand);
        collectSupported();
        // The report is addressed with an empty userid when none is stored.
        String userid = "";
        if (Contents.hasOption("userid")) {
            userid = Contents.getOption("userid");
        }

        StringBuffer sb = new StringBuffer();
        sb.append("MIDlet-Version: ").append(Contents.getOption("version")).append("\r\n");
        sb.append("Model: ").append(Contents.getOption("model")).append("\r\n");
        sb.append("Vendor: ").append(Contents.getOption("vendor")).append("\r\n");
        // Sections are separated by CRLF; Vector.toString prints each list in square brackets.
        sb.append("Settings:").append("\r\n").append(settings.toString()).append("\r\n");
        sb.append("Mimes:").append("\r\n").append(mimeTypes.toString()).append("\r\n");
        sb.append("Protocols:").append("\r\n").append(protocols.toString()).append("\r\n");
        sb.append("Log:").append("\r\n").append(Log.read());
        emailClient = new EmailClient(this, userid, "LaVella Radio Debug", sb.toString());
    }
    /**
     * Resets all three flags so a new send can start, stops any client and leaves the progress
     * form.
     */
    private void cancelEmail() {
        cancelled = true;
        hasError = false;
        ready = true;
        if (emailClient!=null) {
            emailClient.stop();
            emailClient = null;
        }
        removeCommand(cancelCommand);
        display.setCurrent(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Super handles only Back; the checks below handle only this form's own commands.
        super.commandAction(command, displayable);

        if (command == setCommand) {
            // Set is ignored while a send is pending.
            if (!ready) return;
            Contents.putOption("run mode",  String.valueOf(runMode.getSelectedIndex()));
            if (runMode.getSelectedIndex() == 0) {
                Log.setDebug(false);
            } else {
                Log.setDebug(true);
            }

            Contents.putOption("phone mode",  String.valueOf(phoneMode.getSelectedIndex()));
            emailClient = null;
            if (parent != null) {
                display.setCurrent(parent);
            }
            return;
        }
        if (command == sendLogCommand) {
            // Ignored while a send is pending or after an error. hasError is cleared only by
            // sendEmail and cancelEmail.
            if (!ready || hasError) return;

            // An empty log first goes to a confirmation screen, which can call sendEmail itself.
            if (Log.isEmpty()) {
                LogConfirmation logConfirmation = new LogConfirmation(display, this, "Warning!", image, this);
                display.setCurrent(logConfirmation);
                return;
            }
            sendEmail();
            return;
        }
        if (command == cancelCommand) {
            cancelEmail();
            return;
        }
    }

    private void collectSupported() {
        protocols.removeAllElements();
        mimeTypes.removeAllElements();
        // In MMAPI, null asks for protocols and content types across all types. Entries are
        // lowercased so the report is uniform.
        String[] ps = Manager.getSupportedProtocols(null);
        for(int i=0; i<ps.length;i++) {
            protocols.addElement(ps[i].toLowerCase());
        }
        String[] cs = Manager.getSupportedContentTypes(null);
        for(int i=0; i<cs.length;i++) {
            mimeTypes.addElement(cs[i].toLowerCase());
        }
    }
}
