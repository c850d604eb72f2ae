/*
 * Shows the six-row main menu and, once init is called, chains three downloads through
 * ProcessThread, each of which reports back through setResponse. The freeMode and rebroadcastMode
 * flags select the stage. The first page is the categorised station list, and its connection speed
 * is turned into network and buffer options. The second is the free station list, and the third
 * supplies the rebroadcasting link, after which finished blocks further handling. The parsed
 * tables are handed to PlayList and CategoryList screens when menu rows are chosen, and one shared
 * instance is kept in a static field.
 */
package com.lannelor.lavella.ui;

import com.lannelor.lavella.LavellaRadio;
import com.lannelor.lavella.MemoryBuffer;
import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.net.ProcessThread;
import com.lannelor.lavella.util.Contents;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class MainScreen extends VisualList
{
	/**
	 * Address of the download in progress, reused in the empty-page error message.
	 */
	private String url = "";
	/**
	 * Set after the third stage; from then on setResponse only brings this screen forward.
	 */
	private boolean finished;
	/**
	 * Category name to a Hashtable of station to description, filled by parseCategories and
	 * emptied table by table in cleaning.
	 */
	private Hashtable categories = new Hashtable();
	private Hashtable freeRadios = new Hashtable();
	private Contents contents;
	/**
	 * With rebroadcastMode this picks the stage: both false means the category list, only this one
	 * true means the free list, and both true means the rebroadcast link.
	 */
	private boolean freeMode;
	private boolean rebroadcastMode;
	private static MainScreen instance;
	private ProcessThread processThread;
	
	/**
	 * Private so that instances come only from getInstance; the row ids 0 to 5 given here are the
	 * values onItemAction switches on.
	 */
	private MainScreen (Display display, Displayable back, String title, Image backImage, final Contents contents)
    {
        super (display, back, title, backImage);

		Log.write("MainScreen creating..");

		this.contents = contents;
    	
        addLine("Full ACCESS Login", 0);
        addLine("Free Stations", 1);
        addLine("Radio Stations", 2);        
        addLine("My Favorites", 3);        
        addLine("Help", 4);        
        addLine("Exit", 5);        
        
    }
	
	/**
	 * Resets both stage flags and starts the first download; the thread is given the static
	 * instance, so getInstance must have run first.
	 */
	public void init()
	{
		freeMode = false;
		rebroadcastMode = false;
        url = "http://www.mira-radio.example/playlist.txt";
		processThread = new ProcessThread(display, instance, url);
	}
	
    public static MainScreen getInstance(Display display, Displayable back, String title, Image backImage, Contents contents)
    {
        if (instance == null) 
            instance = new MainScreen(display, back, title, backImage, contents);
        
        return instance;
    }
    
    public static MainScreen getInstance() 
    {
        return instance;
    }

	private void loadFreePlaylist()
	{
		freeMode = true;
		
        url = "http://www.mira-radio.example/freeplay.txt";
		processThread = new ProcessThread(display, instance, url);
	}
	
	private void loadRebroadcastPlaylist()
	{
		rebroadcastMode = true;
		
        url = "http://www.mira-radio.example/rebroadcast.txt";
		processThread = new ProcessThread(display, instance, url);
	}
	
	public void setResponse(String result)
	{
      	// Done before the finished check, so even an ignored response returns the display to the
      	// menu.
      	display.setCurrent(this);
		
		if (finished) return;
		
		try{
			
			if (result.equals(""))
				throw new Exception("Page is empty: " + url);
			
			// loads the playlist first, then the free stations, then the rebroadcasting link
			if (!freeMode && !rebroadcastMode)
			{
				// Reads the speed from the thread that fetched this page, before loadFreePlaylist
				// replaces processThread.
				applyConnectionSpeed(processThread.getSpeed());
				
				parseCategories(result);
				loadFreePlaylist();
			} else
				if (freeMode && !rebroadcastMode)
				{
					parseFreeRadios(result);
					loadRebroadcastPlaylist();
				} else
					if (freeMode && rebroadcastMode)
					{
						parseRebroadcastLink(result);
						finished = true;
					}
			
			processThread = null;
			
		} catch(Exception e)
		{
			// Any failure here, whether from parsing, parseLong or substring, stops the chain: no
			// later stage is started and the message is shown with this screen as the return
			// target.
			processThread = null;
			showError(e.getMessage());
		}		
	}

	private void applyConnectionSpeed(final int speed)
	{
		Log.write("Internet connection speed: " + speed);
		Contents.putOption("network speed", String.valueOf(speed));
		
		// network type goes from 0 (slowest) to 4 (fastest)
		int netType = -1;
		
		// Bands are [0,56), [56,120), [120,400), [400,700) and 700 or more; for example, speed 150
		// gives type 2.
		if (speed < 56) netType = 0; else
			if (speed >= 56 && speed < 120) netType = 1; else
				if (speed >= 120 && speed < 400) netType = 2; else
					if (speed >= 400 && speed < 700) netType = 3;else
						if (speed >= 700) netType = 4; 
	
		Log.write("Internet network type: " + netType);
		Contents.putOption("network type", String.valueOf(netType));
		
		int bufferSize = 20;
		// The "heap size" option must parse as a long, or the exception ends the chain in
		// setResponse.
		long heap = Long.parseLong(Contents.getOption("heap size"));
		switch(netType)
		{
			case 0: 	
				bufferSize = 20; break;
			case 1: 	
				bufferSize = 40; break;
			case 2: 	
				// 800 * 1024 is 819200 and 2000 * 1024 is 2048000. A heap of 1,000,000 with type 2
				// gives 60, and a heap of 2,100,000 with type 3 or 4 gives 80.
				bufferSize = (heap <= 800 * 1024) ? 40 : 60; break;
			case 3: 	
			case 4: 	
				bufferSize = (heap <= 800 * 1024) ? 40 : 
					((heap >= 2000 * 1024) ? 80 : 60); break;
		}
		
		Log.write("Buffer size - " + bufferSize);
		Contents.putOption("buffer size", String.valueOf(bufferSize));
	}

	private void parseRebroadcastLink(final String link) throws Exception
	{	
		// Takes the text between the first "<link>" and the first "</link>"; if the end tag comes
		// first, substring throws.
		int beginIndex = link.indexOf("<link>");
		int endIndex = link.indexOf("</link>");
		
        if (beginIndex == -1 || endIndex == -1)
            throw new Exception("Wrong rebroadcasting link format");
		
        String text = link.substring(beginIndex + "<link>".length(), endIndex);

    	Log.write("Rebroadcasting link: " + text);
        
		if (text.equals(""))
            throw new Exception("No rebroadcasting link");

		Contents.putOption("rebroadcasting", text);
	}
	
	private void parseFreeRadios(final String data) throws Exception
	{
		// Rejects the whole page up front if it contains no '=' at all.
		int index = data.indexOf("=");
        
		if (index == -1)
            throw new Exception("Wrong free radio list format: no  radio");

		String line, station, description;
		Vector lines = splitLines(data); 
		
		for (int i = 0; i < lines.size(); i++)
		{
			line = (String)lines.elementAt(i);

            index = line.indexOf("=");

            if (index == -1)
                throw new Exception("Wrong free radio list format: no  radio");

            // Splits at the first '=', so "A=b=c" gives station "A" and description "b=c". A
            // repeated station overwrites the earlier one, and a blank line has no '=' and throws.
            station = line.substring(0, index);
            description = line.substring(index + 1);
            freeRadios.put(station, description);
		}
	}

	/**
	 * The separator is the first of CRLF, LF or CR found anywhere in the data, and that one
	 * separator is used for every line; data with none of them is rejected.
	 */
	private static Vector splitLines(String data) throws Exception
	{
		Vector lines = new Vector();
		String flag = null, line;
		int index = 0, flagLen;
		
		flagLen = 1;
		if ((index = data.indexOf("\r\n")) != -1)
		{
			flagLen = 2;
			flag = "\r\n";
		} else
			if ((index = data.indexOf("\n")) != -1)
				flag = "\n";
			else
				if ((index = data.indexOf("\r")) != -1)
					flag = "\r";
		
		if (index == -1)
			throw new Exception("Wrong radio list format: no  separator");

		// splitting also stops at the end-of-data character
		while ((index = data.indexOf(flag)) != -1
		      || (index = data.indexOf("\uFFFF")) != -1)
		{
			if (index != -1 && !data.equals("\uFFFF"))
			{
				line = data.substring(0, index);
				lines.addElement(line);

				try {
					data = data.substring(index + flagLen);
				} catch(Exception e)
				{
					data = data.substring(index);
				}
				
			} else
				break;
		}

		return lines;
	}
	
	private void parseCategories(String data) throws Exception
	{	
		// Checks the whole page for a '[' and a ']' before any line is read.
		int index = data.indexOf("["),
			lastIndex = data.indexOf("]"), i;
		
        if (index == -1 || lastIndex == -1)
            throw new Exception("Wrong radio list format: no  category");
			
		boolean isCategory;
		String line, category = null, station, description;
		Hashtable radios = null;
		Vector lines = splitLines(data); 
		
		for (i = 0; i < lines.size(); i++)
		{
			line = (String)lines.elementAt(i);

            index = line.indexOf("[");
            lastIndex = line.indexOf("]");
			isCategory = (index != -1) && (lastIndex != -1);
			
			// A header starts a new station table. A repeated category name replaces the earlier
			// table in categories.
			if (isCategory)
			{
				category = line.substring(index + 1, lastIndex);
				radios = new Hashtable();
				categories.put(category, radios);
			} else
			{
				index = line.indexOf("=");
	
				if (index == -1)
	            	throw new Exception("Wrong radio list format: no  radio");
	
				station = line.substring(0, index);
				description = line.substring(index + 1);
				// The first line must be a header; a station line before any header has no table
				// yet, and the put throws.
				radios.put(station, description);
			}
		}
	}
	
	public void showError(String error)
	{
		MessageScreen.showError(error, this);
	}
	
	public final void onItemAction(int id) 
	{
		switch(id)
		{
		case 0:
			openLogin();
			break;
		case 1:
			openFreeStations();
			break;
		case 2:
			openRadioStations();
			break;
		case 3:
			openFavorites();
			break;
		case 4:
			openHelp();
			break;			
		case 5:
			exitApp();
			break;			
		}
	}
	
	/**
	 * Stops any playing radio before leaving the menu, and only then asks the application to exit.
	 */
	private void exitApp()
	{
		if (RadioPlayer.getInstance() != null)
			RadioPlayer.getInstance().stopAll();
		
		clear();
		goBack();

		LavellaRadio.getInstance().exitMIDlet();
	}
	
	/**
	 * Empties each category's station table and drops the shared instance, so the next getInstance
	 * with arguments builds a new screen; freeRadios is left as is.
	 */
	public void cleaning()
	{
		Hashtable ht = null;
		Enumeration enu = categories.keys();
		
		while(enu.hasMoreElements())
		{
			ht = (Hashtable)categories.get(enu.nextElement());
			ht.clear();
		}
			
		instance = null;
	}
	
	private void openLogin()
	{
		Login scr = new Login(display, instance, contents, this);
		display.setCurrent(scr);
	}
	
	private void openFreeStations()
	{
		PlayList scr;
		
		// Free stations need no login and have no category, so the list ends with the back-to-main
		// row.
		scr = new PlayList(display, instance, "Mira Free Stations", this.image,
							 freeRadios, contents, null);
		display.setCurrent(scr);
	}
	
	private void openRadioStations()
	{
		// Radio stations and favorites are shown only after MemoryBuffer reports a logon.
		if (!MemoryBuffer.getLogon())
		{
			MessageScreen.showError("You must login to access this screen!", instance);
			return;
		}
		
		CategoryList scr;
		
		scr = new CategoryList(display, instance, "Mira Radio Stations", this.image,
							 categories, contents);
		display.setCurrent(scr);
	}
	
	private void openFavorites()
	{
		if (!MemoryBuffer.getLogon())
		{
			MessageScreen.showError("You must login to access this screen!", instance);
			return;
		}
		
		PlayList scr;
		
		scr = new PlayList(display, instance, "Mira My Favorites", this.image,
							 Contents.getRadios(), contents, null);
		display.setCurrent(scr);
	}

	private void openHelp()
	{
		HelpScreen scr;
		
		scr = new HelpScreen(display, instance, "Mira Help", this.image, contents);
		display.setCurrent(scr);
	}
	
}
