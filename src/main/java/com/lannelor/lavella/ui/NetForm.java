/*
 * Runs one login page fetch behind an indeterminate progress form. fetchPage builds a
 * NetConnection that writes into a StringBuffer, waits on the connection's monitor until getStop
 * is true, and passes the text to setResponse. The Cancel command marks the fetch as cancelled and
 * leaves through goBack, which stops any live connection and shows backScreen. A cancelled fetch
 * reports no errors.
 */
package com.lannelor.lavella.ui;

import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.net.NetConnection;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class NetForm extends CommonForm
{
	public NetConnection connection;
	private String url = "";
	/**
	 * cancelled hides error messages after Cancel, and responded makes every setResponse call
	 * after the first non-empty page return at once.
	 */
	private boolean cancelled, responded;
	public Displayable backScreen;
	
	private final Command cancelCommand = new Command("Cancel", Command.ITEM, 1);
	
	public NetForm(Display display, Displayable back, Displayable backScreen)
	{
		super(display, back);
		
		setTitle("MOBI Net");
		this.backScreen = backScreen;
	}
	
	public void showError(String text)
	{
		leave();
		
		if (!cancelled)
			showErrorMessage("Net error: " + text);
	}

	public final void showProgress(String title, String message,
										 Command cancCmd)
	{
		Log.write("Show process: " + title + "; " + message);
		
		// Reset so that a cancel from an earlier fetch does not hide errors from this one.
		cancelled = false;
		Form f = new Form(title);
		f.setCommandListener(this);
		f.addCommand(cancCmd);
		f.append(new Gauge(message, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
		display.setCurrent(f);
	}

	private void stopConnection()
	{
		if (connection != null)
		{
			Log.write("Stopping net connection..");
			connection.stop();
			
			try {
			// Polls every 50 ms until the connection reports it has stopped; interruptions end the
			// wait silently.
			while(!connection.getStop())
				Thread.sleep(50);
			} catch(Exception e) {}
				
			connection = null;
		}
	}
	
	/**
	 * Blocks the calling thread until the connection has finished; the buffer is read only after
	 * that.
	 */
	public final void fetchPage(String url, String login, NetForm owner) 
	{
		showProgress("Logging In", "Please wait..", cancelCommand);
		
		this.url = url;
		
		StringBuffer response = new StringBuffer();
		
		connection = new NetConnection(url, owner, login, response);
		if (connection != null)
		{
			// waits until the connection has finished, so a notify that came first is not lost
			synchronized(connection)
			{
				try {
					Log.write("Locked");
					// The flag is rechecked after each wakeup, so only a stopped connection ends
					// the wait.
					while (!connection.getStop())
						connection.wait();
				} catch(Exception e) {
					Log.write("error");
				}
			}
			
			connection = null;
			setResponse(response.toString());
		}
	}

	public void setResponse(String str)
	{
		stopConnection();
		
		// An empty page does not set responded, so a later call is checked again.
		if (responded) return;
		
		try{
			
			if (str.equals(""))
				throw new Exception("Page is empty: " + url);
			
			responded = true;
		} catch(Exception e)
		{
			showError(e.getMessage());
		}		
	}
	
	public final void leave() 
	{
		goBack();
	}
	
	public final void goBack() 
	{
		stopConnection();
		
		// Without a backScreen this form itself is shown again.
		if (backScreen != null)
			display.setCurrent(backScreen);
		else
			display.setCurrent(this);
		
		try {
			Thread.sleep(20);
		} catch(Exception e) {}
	}
	
	public void commandAction(Command c, Displayable d)
	{
		super.commandAction(c, d);
		
		if (c == cancelCommand)
		{
			cancelled = true;
			leave();
		}
	}
	
}
