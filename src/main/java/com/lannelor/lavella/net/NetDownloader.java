/*
 * Fetches a page with an HTTP GET on the caller's thread and returns the trimmed body text. A 302
 * status is followed by a nested getPage call on baseUrl joined with the Location header. The stop
 * flag ends reading early. Any failure shows an error screen and returns an empty string.
 */
package com.lannelor.lavella.net;

import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.ui.MessageScreen;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class NetDownloader {
	private boolean stopped;
	private String baseUrl = "http://www.portal.example/";
  
	private void reportError(String linkUrl) {
		stopped = true;
		
		MessageScreen.showError("Cannot get URL: "+linkUrl);
	}

	public void stop() {
		stopped = true;
	}
        
	public boolean getStop() {
		return stopped;
	}

	public String getPage(String linkUrl) {
		HttpConnection c = null;
		DataInputStream is = null;
    
		Log.write("Getting page "+linkUrl);
		
		try {
			try {
				c = (HttpConnection) Connector.open(linkUrl);
      
				c.setRequestMethod(HttpConnection.GET);
				c.setRequestProperty("User-Agent","Mobi/1.0");
				c.setRequestProperty("Connection","close");
				c.setRequestProperty("Content-Language","en-US");
				c.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				// getResponseCode sends the request. The status is kept and judged only after the
				// body is read.
				int status = c.getResponseCode();

				is = c.openDataInputStream();
				 
				StringBuffer message = new StringBuffer();
				
				int ch = 0;
				// Each byte becomes one char, so multibyte text is not decoded.
				while (!stopped && ch != -1) {
					ch = is.read();
					if (ch != -1)
						message.append((char) ch);
				}
				String result = message.toString().trim();
				
				Log.write ("page: "+result);
				
				//Checking that we should redirect
				if (status == HttpConnection.HTTP_MOVED_TEMP)
				{
					String newLink = c.getHeaderField("Location");
					// A missing header gives null, so equals throws; this is caught below and
					// reported like any other failure.
					if (newLink.equals(""))
						throw new IOException ("bad redirect link");
					
					Log.write("MOBI redirect link: "+newLink);
					// The body of the 302 reply is discarded, and the nested call's result is
					// returned unchanged.
					return getPage(baseUrl+newLink);
				}
                
				if (status != HttpConnection.HTTP_OK)
					throw new Exception ("bad server response");

				return result;
			} finally {
				if (is != null)
					is.close();
				if (c != null)
					c.close();
			}
		} catch (Exception e) {
			// Reached for any failure, including a status other than 200 or 302.
			reportError("MOBI Net: "+e.getMessage());
		}
		return "";
	}
}
