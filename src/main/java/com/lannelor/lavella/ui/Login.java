/*
 * Login form built on NetForm. The fields are pre-filled from the stored userid and pwd options.
 * OK validates both fields and then sends "user:password" to the access URL through fetchPage.
 * setResponse sets logon true and stores the credentials only when the reply contains "200 OK",
 * then leaves the form. Any other reply clears logon and is shown as an error.
 */
package com.lannelor.lavella.ui;

import com.lannelor.lavella.MemoryBuffer;
import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.util.Contents;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class Login extends NetForm {
    private TextField username;
    private TextField password;
    private Contents settings;
    private Command okCommand = new Command("OK", Command.OK, 0);

    public Login(Display display, Displayable parent, Contents _settings, Displayable _visual) {
        super(display, parent, _visual);
        Log.write("Login creating..");
        settings = _settings;
        setTitle("Login");

        // Each field accepts at most 20 characters.
        username = new TextField("Username:", null, 20, TextField.ANY);
        password = new TextField("Password:", null, 20, TextField.PASSWORD);
        if (Contents.hasOption("userid")) {
            username.setString(Contents.getOption("userid"));
        }
        if (Contents.hasOption("pwd")) {
            password.setString(Contents.getOption("pwd"));
        }

        this.append(username);
        this.append(password);
        addCommand(okCommand);
    }

    private void sendLogin() {
        Log.write("Loggining in..");
        // Both parts are lowercased and trimmed, the same form setResponse stores on success, so
        // the pre-filled values match what was sent.
        String postData = username.getString().toLowerCase().trim() + ":" + password.getString().toLowerCase().trim();

        String url = "http://www.radio-portal.example/access/";

        MessageScreen.setView(this);
        // Logon is marked false before the request, so a failed or unanswered login never leaves a
        // stale true.
        Contents.putOption("logon",  "false");
        MemoryBuffer.setLogon(false);
        fetchPage(url, postData, this);
    }

    public void commandAction(Command command, Displayable displayable) {
        super.commandAction(command, displayable);
        if (command == okCommand) {
            hasError = false;
            // validateFields reports only the first empty field. Because showErrorMessage sets
            // hasError, the check below stops the send.
            validateFields();
            if (hasError) {
                return;
            }
            sendLogin();
            return;
        }

    }
    private void validateFields() {
        if (isEmpty(username)) {
            showErrorMessage("User field is empty!");
            return;
        }
        if (isEmpty(password)) {
            showErrorMessage("Password field is empty!");
            return;
        }
    }
    public void setResponse(String response) {
        // NetForm handles the reply first; the checks below then decide the logon state.
        super.setResponse(response);
        Log.write("Login response: " + response);
        // Only a reply containing exactly "200 OK" succeeds; for example "200 Ok" or "401
        // Unauthorized" fails.
        if (response.indexOf("200 OK") == -1) {
            MemoryBuffer.setLogon(false);
            showError(response);
            return;
        }

        MemoryBuffer.setLogon(true);
        Contents.putOption("userid", username.getString().toLowerCase().trim());
        Contents.putOption("pwd", password.getString().toLowerCase().trim());

        // Leaves only after the logon flag and credentials are saved.
        leave();
    }

    public void showError(String message) {
        super.showError(message);
    }



}
