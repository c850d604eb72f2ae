/*
 * Lists the station names (keys of a Hashtable of station to stream address), with an optional
 * category header row and a final back row. Choosing a station row hands its name and address to
 * RadioPlayer. backScreen is kept apart from VisualList's back, which starts as null, so goBack
 * plays the selection until backToParent sets back and returns.
 */
package com.lannelor.lavella.ui;

import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.util.Contents;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class PlayList extends VisualList
{
    public Hashtable items;
    public Displayable backScreen;
    public Image logo;
    
    public Contents contents;

	public String category;  
    
    public PlayList(Display display, Displayable backScreen, String title,
                               Image backImage, Hashtable items, Contents contents, 
                               String category)
    {
        // Passes null as back so that goBack, until backToParent runs, means play the selection.
        super(display, null, title, backImage);
        
        this.backScreen = backScreen;
        this.items = items;
        this.contents = contents;
        this.category = category;
        
        loadList(items, category);
        
        try {
		    this.logo = Image.createImage("/images/lavellalogo_player.png");
        }catch (Exception e) {
            Log.write("Cannot load radio image: " + e.getMessage());
        }
    }
    
    public void loadList(Hashtable stations, String category)
    {
        if (stations == null) return;
        
        items = stations;
        this.category = category;
        
        // Selection returns to the first row whenever the list is reloaded.
        selectedRow = 0;
        selectedIndex = 0;
        clearItems();
        
        if (category != null)
        	addLine("[" + category + "]", null);
        
        // Rows follow Hashtable key order, which need not match the order of the source file.
        Enumeration enu = stations.keys();
        String station;
        while(enu.hasMoreElements())
        {
            station = (String)enu.nextElement();
            addLine(station, null);
        }
        
        if (category != null)
        	addLine("<< Back to Category", backScreen);
        else
        	addLine("<< Back to Main", backScreen);
        	
    }
    
    public final void onItemAction(int id) 
    {
        switch(id)
        {
        case 0:
            playSelected();
            break;
                
        case 1:
            backToParent();
            break;
        }
    }
    
    private void backToParent() 
    {
        clear();
        back = backScreen;
        goBack();
    }
    
    public final void goBack()
    {
    	// While back is null, going back plays the selected row.
    	if (back == null)
    	{
    		playSelected();
    		return;
    	}
    	
        clearItems();
        
        super.goBack();
    }
    
    public final void playSelected()
    {
    	// with a category the first row is its header, not a station
    	if (category != null)
    	{
	        // With a category, row 0 is the header and is skipped; without one, row 0 is a
	        // station.
	        if (selectedRow < 1 || selectedRow > itemCount() - 1)
	            return;
    	} else 
    	{
    		if (selectedRow < 0 || selectedRow > itemCount() - 1)
    			return;
    	}
    	
        String station = getLine(selectedRow);
        String url = (String)items.get(station);
        
        RadioPlayer rp = RadioPlayer.getInstance(display, backScreen, null,
                                                 logo, contents); 
        
        // Rows are cleared before the player starts.
        clear();
        
        rp.startRadio(station, url);
    }
    
}
