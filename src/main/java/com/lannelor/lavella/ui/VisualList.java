/*
 * Scrollable text list on a Visual canvas where each row carries an action code or a target
 * screen, kept in four parallel vectors. visibleLines is allLines minus the rows scrolled off the
 * top, so selectedRow indexes visibleLines while selectedIndex indexes allLines. paint draws the
 * rows, the highlight and a sideways-scrolling selected entry, and records scrollLimit, the first
 * row that falls past the bottom; scrollDown then hides the top row and scrollUp restores it.
 * activate runs onItemAction for an action code or switches to the row's target.
 */
package com.lannelor.lavella.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class VisualList extends Visual implements CommandListener {
	public Vector allLines = new Vector();
	public Vector targets = new Vector();
	public Vector visibleLines = new Vector();
	public Vector actions = new Vector();
	public int selectedRow;
	public int selectedIndex;
	/**
	 * Anchor x of the highlighted text, moved 5 pixels left per paint while it scrolls.
	 */
	public int textX;
	public int textWidth;
	public boolean compactMode;
	public boolean scrolling;
	public boolean centered;
	public boolean confirmMode;
	private int leftMargin = 4;
	private int topMargin = 3;
	private int contentTop;
	private int contentBottom;
	// 999 means the visible window has not been scrolled
	private int scrollLimit = 999;

	public VisualList(Display display, Displayable back, String title, Image image) {
		super(display, back, title, image);
		textX = leftMargin;
		setCommandListener(this);
	}
	
	public final int itemCount() {
		return null == allLines
			? 0
			: allLines.size();
	}

	public final int visibleCount() {
		return null == visibleLines
			? 0
			: visibleLines.size();
	}

	public String getLine(int i) {
		return (String) visibleLines.elementAt(i);
	}

	public void setLine(int index, String elem) {
		// The rows scrolled off the top are missing from visibleLines, so the row there is the index
		// less their count, unless it is hidden itself.
		allLines.setElementAt(elem, index);
		// E.g. 30 lines with 25 visible: index 7 lands on row 2, while index 3 gives -2 and only
		// allLines changes.
		int row = index - (allLines.size() - visibleLines.size());
		if (row >= 0) visibleLines.setElementAt(elem, row);
	}

	/**
	 * Every addLine appends to all four vectors so one index means the same row in each; -1 marks
	 * a row with no action and null one with no target.
	 */
	public void addLine(String elem) {
		allLines.addElement(elem);
		visibleLines.addElement(elem);
		targets.addElement(null);
		actions.addElement(new Integer(-1));
	}
	
	public void addLine(String elem, Displayable target) {
		allLines.addElement(elem);
		visibleLines.addElement(elem);
		targets.addElement(target);
		actions.addElement(new Integer(-1));
	}
	
	public void addLine(String elem, int action) {
		allLines.addElement(elem);
		visibleLines.addElement(elem);
		actions.addElement(new Integer(action));
		targets.addElement(null);
	}
	
	public void paint(Graphics graphics) {
		super.paint(graphics);
		// Reserves one bold line plus a pixel at top and bottom: with height 320 and lineHeight
		// 16, endY = 320 - 34 + 3 = 289. The compact shrink below comes after endY is fixed.
		contentTop = contentBottom = lineHeight+1;
		int y, endY = height - (contentTop + contentBottom) + topMargin;
		Font font = FontCache.getMsgFontBold();
		if (compactMode) {
			font = FontCache.getSmallFontBold();
		}
		graphics.setFont(font);
		if (compactMode) {
			// Changes the lineHeight field itself, which also affects subclasses drawing after
			// super.paint.
			lineHeight-=2;
		}
		if (title!=null) {
			y = lineHeight+topMargin;
		} else {
			y = topMargin;
		}
		for(int i=0; i<visibleLines.size() && y<=(endY); y=y+lineHeight, i++) {
			String line = (String)visibleLines.elementAt(i);
			graphics.setClip(0, y, width, lineHeight+2);
			graphics.setColor(0xffe721);
			if (!centered) {
				graphics.drawString(line, leftMargin, y, Graphics.LEFT | Graphics.TOP);
			} else {
				graphics.drawString(line, width/2, y, Graphics.HCENTER | Graphics.TOP);
			}
		}
		if (visibleLines.size() > 0) {
			boolean scrollingAllowed = false;
			int y2;
			if (title!=null) {
				y2	= lineHeight*(selectedRow+1);
			} else {
				y2 = lineHeight*selectedRow;
			}
			// Records the first selected row whose bottom passes endY: with a title, compact
			// lineHeight 14 and endY 289, row 19 gives 280 + 14 = 294, so scrollLimit becomes 19
			// and later scrollDown calls keep the highlight on that row.
			if ((y2+lineHeight)>endY) {
				scrollLimit = selectedRow;
			}
			graphics.setClip(0, 0, width, height);
			String current = (String)visibleLines.elementAt(selectedRow);
			// Rough text width estimate of 6 pixels per character
			textWidth = current.length()*6;
			// With the 6-pixel estimate, 50 characters give 300, wider than a 240-pixel screen, so
			// that entry scrolls.
			if (textWidth > width) {
				scrollingAllowed = true;
			}
			drawHighlight(graphics, y2+2, width, lineHeight+2);
			if (scrollingAllowed) {
				if (scrolling == false) {
					startScroll();
					scrolling = true;
				}
				textX -= 5;
			} else {
				if (!centered) {
					textX = leftMargin;
				} else {
					textX = width/2;
				}
				if (scrolling == true) {
					stopScroll();
					scrolling = false;
				}
			}
			if (!centered) {
				graphics.drawString(current, textX, y2+3, Graphics.LEFT | Graphics.TOP);
			} else {
				graphics.drawString(current, textX, y2+3, Graphics.HCENTER | Graphics.TOP);
			}
			// Wraps to the right edge once the text has moved its whole estimated width past x =
			// 0.
			if (scrollingAllowed && textX<= -textWidth) {
				textX = getWidth();
			}
		}
	}

	public int getListHeight() {
		// Counts hidden rows too: 6 rows at lineHeight 14 give 90.
		return itemCount() * (lineHeight + 1);
	}

	public final void clearItems() {
		allLines.removeAllElements();
		visibleLines.removeAllElements();
		targets.removeAllElements();
		actions.removeAllElements();
	}

	public void clear() {
		clearItems();
		super.clear();
	}

	/**
	 * Cancels ListRefresher, if one exists, and clears the scrolling flag so the next paint starts
	 * scrolling afresh.
	 */
	public void goBack() {
		if (ListRefresher.getInstance() != null) {
			ListRefresher.cancel();
			scrolling = false;
		}
		super.goBack();
	}
	
	/**
	 * Clips to the whole canvas, fills a dark band inset by one pixel and outlines it in orange.
	 */
	public final void drawHighlight(Graphics graphics, int y, int width, int height) {
		graphics.setClip(0, 0, this.width, this.height);
		graphics.setColor(0x004b4b4b);
		graphics.fillRect(1, y+1, width-1, height);
		graphics.setColor(0xffa611);
		graphics.drawRect(0, y, width-1, height);
	}
	
	public void keyRepeated(int key) {
		handleKey(key);
	}
	
	public void keyReleased(int key) {
	}
	
	public void keyPressed(int key) {
		handleKey(key);
	}
	
	/**
	 * Only UP, DOWN and FIRE act; other keys are ignored and any exception from the handlers is
	 * swallowed. Being final, it replaces Visual.handleKey, so keys never call goBack directly.
	 */
	public final void handleKey(int key) {
		try {
			final int gameAction = getGameAction(key);
			switch (gameAction) {
				case Canvas.UP:
					scrollUp();
					break;
				case Canvas.DOWN:
					scrollDown();
					break;
				case Canvas.FIRE:
					activate();
					break;
			}
		} catch (Exception exception) {}
	}
	
	public final void scrollUp() {
		// At the first row there is nothing to do unless rows are hidden above it.
		if (selectedRow == 0 && scrollLimit==999) {
			return;
		}
		if (selectedIndex<0) {
			selectedIndex = 0;
		}
		textX = leftMargin;
		// At the top of the visible window: bring back the previously hidden line
		if (selectedRow == 0) {
			// Takes the last hidden line: 30 lines with 25 visible reinsert index 4; selectedRow
			// rises then falls back to 0 while selectedIndex still drops by one.
			final int index = allLines.size() - visibleLines.size() - 1;
			visibleLines.insertElementAt(allLines.elementAt(index), 0);
			++selectedRow;
			if (visibleLines.size() == allLines.size()) {
				scrollLimit = 999;
			}
		}
		--selectedRow;
		--selectedIndex;
		repaint();
	}
	
	public final void scrollDown() {
		// The last visible row is the end of the list, since scrolling only trims rows from the
		// top.
		if (selectedRow == (visibleLines.size()-1)) {
			return;
		}
		if (selectedIndex>this.itemCount()-1) {
			selectedIndex = itemCount()-1;
		}
		textX = leftMargin;
		++selectedRow;
		++selectedIndex;
		// Past the bottom of the screen: hide the first visible line
		if (selectedRow >= scrollLimit) {
			visibleLines.removeElementAt(0);
			--selectedRow;
		}
		repaint();
	}
	
	public void activate() {
		// The bound check uses selectedRow, while the lookups below use selectedIndex, which
		// points into the full list.
		if (selectedRow < 0 || selectedRow > itemCount() - 1) {
			return;
		}
		if (actions.size()>0) {
			Integer action	= (Integer)actions.elementAt(selectedIndex);
			// A code other than -1 goes to onItemAction, which subclasses override; otherwise the
			// row's target becomes back and goBack switches to it when it is not null.
			if (action.intValue()!=-1) {
				onItemAction(action.intValue());
				return;
			}
		}
		if (targets.size()>0) {
			back = (Displayable)targets.elementAt(selectedIndex);
		}
		goBack();
	}
	
	public void onItemAction(int action) {
	}
	
	public void commandAction(Command command, Displayable disp) {
	}
	
	/**
	 * Repaints whichever Canvas is current, which may be another screen.
	 */
	public void redraw() {
		Displayable d = display.getCurrent();
		if (d instanceof Canvas) {
			((Canvas) d).repaint();
		}
	}
	
	/**
	 * Registers this list with ListRefresher; paint calls it once when scrolling begins, and
	 * stopScroll cancels it.
	 */
	public final void startScroll() {
		ListRefresher.show(0, this);
	}

	public static void stopScroll() {
		ListRefresher.cancel();
	}
}
