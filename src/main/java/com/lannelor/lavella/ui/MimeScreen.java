/*
 * Lists every protocol and content type that the media Manager reports, passing null to query all
 * of them, as compact rows under two headings, after a back row.
 */
package com.lannelor.lavella.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public class MimeScreen extends VisualList
{
	public MimeScreen(Display display, Displayable back, String title,
					  Image backImage)
    {
        super (display, back, title, backImage);
        
        compactMode = true;
        
        addProtocolsAndMimeTypes();
    }
	
	private void addProtocolsAndMimeTypes()
	{
		// The first row targets the back screen, so choosing it goes through goBack, which clears
		// the rows.
		addLine("<< Back to Main", back);
		
		String[] s = Manager.getSupportedProtocols(null);

		addLine("PROTOCOLS:");
		
		for (int i = 0; i < s.length; i++)
			addLine("* " + s[i]);

		addLine("MIME TYPES:");
		
		s = Manager.getSupportedContentTypes(null);

		for (int i = 0; i < s.length; i++)
			addLine("* " + s[i]);
	}
	
	public final void goBack()
	{
		// Rows are cleared before going back; a row without a target leaves them.
		if (back == null)
			return;
		clear();
		super.goBack();
	}

}
