package com.lannelor.lavella.net;

import com.lannelor.lavella.common.CommonThread;
import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.ui.NetForm;
import com.lannelor.lavella.util.UrlParser;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
* NetConnection class helps get page from given URL link and put
* it to attached buffer
* 
*/
public class NetConnection extends CommonThread {
	public String url;
	private StringBuffer buffer;	//buffer to put result
	private String loginInfo;
	/** Error message */
	private String errorMessage = "";
	private double speed;
	private String baseUrl = "http://www.portal.example/";
	
    /**
    * Class constructor.
    * 
    * @param url String url to connect to
    * @param buffer StringBuffer to put data
    */
	public NetConnection(String url, StringBuffer buffer) {
		this.url = url;
		this.buffer = buffer;
		start();
	}

    /**
    * Class constructor.
    * 
    * @param url String url to connect to
    */
	public NetConnection(String url, NetForm response) {
		this.url = url;
		this.buffer = new StringBuffer();
		start();
	}
	
    /**
    * Class constructor.
    * 
    * @param url String url to connect to
    * @param buffer StringBuffer to put data
    * @param loginInfo information about user to authorize
    */
	public NetConnection(String url, NetForm response, String loginInfo, StringBuffer buffer) {
		this.url = url;
		this.loginInfo = loginInfo;
		this.buffer = buffer;
		start();
	}
	
    /**
    * Set base url link. This link used to create full url on redirect.
    * 
    * @param url String base url
    */
	public void setUrl (String url) {
		baseUrl = url;
	}
	
    /**
    * Return stopped state flag. Really only shows working state of connection.
    * 
    * @return stopped state flag
    */
	public boolean getStop() {
		return stopped;
	}
	
    /**
    * Stop thread. Drops the buffer and url before stopping.
    */
	public void stop() {
		buffer = null;
		url = null;
		super.stop();
	}
	
    /**
    * Return error state flag
    * 
    * @return error state flag
    */
	public boolean hasError() {
		return error;
	}
	
    /**
    * Return error message
    * 
    * @return error message
    */
	public String getErrorMessage () {
		return errorMessage;
	}
	
    /**
    * Return error state flag
    * 
    * @return error state flag
    */
	public boolean getError() {
		return error;
	}
	
	public double getSpeed() {
		return speed;
	}
	
    /**
    * Report error and stop the thread
    * 
    * @param errorMessage error message
    */
	public final void reportError(String errorMessage) {
		error = true;
		this.errorMessage = errorMessage;
		stop();
		super.reportError(errorMessage);
	}
  
    /**
    * Get page from given url
    * 
    * @param link url to get
    * @return String with page content
    */
	public final String getPage(String link) {
		HttpConnection c = null;
		DataInputStream is = null;
    
		Log.write("Getting page "+link);
		try {
			try {
				c = (HttpConnection) Connector.open(link);
      
				c.setRequestMethod(HttpConnection.GET);
				int status = c.getResponseCode();
				Log.write("NetConnection connected");

				is = c.openDataInputStream();
				Log.write("NetConnection opened");
				 
				StringBuffer message = new StringBuffer();
				int ch = 0;
				long startTime = System.currentTimeMillis();
				int count = 0;
				while (!stopped && ch != -1) {
					ch = is.read();
					message.append((char) ch);
					count++;
				}
				
				long endTime = System.currentTimeMillis();
				// At least a millisecond, so a page read at once gives a finite speed
				double delta = Math.max(endTime - startTime, 1);
				speed = (count*8/1024)/(delta/1000);
				String result = message.toString().trim();
				Log.write ("got page ");
				
				//Checking that we should redirect
				if (status == HttpConnection.HTTP_MOVED_TEMP)
				{
					String newLink = c.getHeaderField("Location");
					if (newLink.equals(""))
						throw new IOException ("Bad redirect link");
					
					Log.write ("Redirect link: "+newLink);
					return getPage(baseUrl+UrlParser.URLencode(newLink));
				}

				if (status != HttpConnection.HTTP_OK)
					throw new Exception ("Bad server response");
				
				return result;
			} finally {
				if (is != null)
					is.close();
				if (c != null)
					c.close();
			}
		} catch (Exception e) {
			reportError("NetConnection.getPage: "+e.getMessage());
		}
		return "";
	}
  
    /**
    * Get page from given url with http authorization
    * 
    * @param link url to get
    * @param loginInfo information about user to authorize. Format username:password
    * @return "200 OK" on success, "Authorization failed" otherwise
    */
	public final String login(String link, String loginInfo) {
		HttpConnection c = null;
		DataInputStream is = null;
		
		Log.write("Getting login page "+link);
		String encodedInfo = UrlParser.base64Encode(loginInfo.getBytes());
		try {
			try {
				c = (HttpConnection) Connector.open(link);
      
				c.setRequestMethod(HttpConnection.GET);
				c.setRequestProperty("Authorization","Basic " + encodedInfo);
				int status = c.getResponseCode();
				Log.write("NetConnection connected");

				is = c.openDataInputStream();
				Log.write("NetConnection opened");
				 
				// The answer is read to its end; only the status counts.
				int ch = 0;
				while (!stopped && ch != -1) {
					ch = is.read();
				}

				Log.write ("got login ");

				if (status != HttpConnection.HTTP_OK)
					return "Authorization failed";

				return "200 OK";
			} finally {
				if (is != null)
					is.close();
				if (c != null)
					c.close();
			}
		} catch (Exception e) {
			reportError("NetConnection.login: "+e.getMessage());
		}
		return "";
	}

                            
    /**
    * unlock connection
    */
	private void unlock() {
		synchronized (this) {
			Log.write("Unlocked");
			notifyAll();
		}
	}
  
    /**
    * Run thread
    */
	public void run() {
		Log.write ("NetConnection.run");
		error = false;
		stopped = false;
    
		if (loginInfo == null)
			buffer.append(getPage(url));
		else
			buffer.append(login(url, loginInfo));
    		
		stopped = true;
		unlock();
	}
}
