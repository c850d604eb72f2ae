/*
 * Runs one page request away from the caller. The constructor starts it, and run opens the link
 * through a NetConnection that appends to the shared response buffer. run then waits on that
 * connection's monitor until getStop is true. setResponse records the speed, stops the connection,
 * shows the screen and passes it the text.
 */
package com.lannelor.lavella.net;

import com.lannelor.lavella.common.CommonThread;
import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.ui.MainScreen;

import javax.microedition.lcdui.Display;

public class ProcessThread extends CommonThread {
	private NetConnection connection;
	private boolean cancelled;
	private MainScreen screen;
	private Display display;
	private String url;
	private StringBuffer response;
	private int speed;
	
	public ProcessThread (Display display, MainScreen screen, String link) {
		this.screen = screen;
		this.display = display;
		this.url = link;
		response = new StringBuffer();
		start();
	}
	
	public void run() {
		openLink (url);
		setResponse(response);
		// The buffer is dropped once its text is delivered.
		response = null;
	}
	     
	   public final void openLink (String url) {
		    cancelled = false;
		    // Any earlier connection is stopped and polled until it reports done before a new one
		    // opens.
		    stopConnection ();
		  	stopped = false;
		  	Log.write("Openning link "+url+"..");
		  	
		  	connection = new NetConnection (url, response);
		  	if (connection != null) {//wait 
				synchronized (connection) {
					try {
						Log.write("Locked");
						// getStop is rechecked after each wake-up. NetConnection sets stopped
						// before notifyAll, so a finish before the lock is taken is still seen.
						while (!connection.getStop ())
							connection.wait ();
					} catch (Exception e) {Log.write("error");}
			  	}
		  	}
	   }
	   
	   private void stopConnection () {
	    if (connection != null) {
	     Log.write("Stopping net connection..");
	     connection.stop ();
	     try {
	      while (!connection.getStop())
	    	  Thread.sleep(50);
	     } catch (Exception ex) {}
	    }
	    
	    connection = null;
	   }
	   
	   public void setResponse (StringBuffer response) {
		   // Read before stopConnection clears the field. The value is truncated to an int.
		   speed = (int)connection.getSpeed();
		   
		   stopConnection();
		    if (screen != null) {
		     display.setCurrent(screen);
		     if (!cancelled)
		    	 screen.setResponse(response.toString());
		    }
	   }
	   
	public int getSpeed() {
		return speed;
	}
	   
	
}
