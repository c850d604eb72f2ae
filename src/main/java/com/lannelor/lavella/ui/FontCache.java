/*
 * Lazily creates and caches four proportional fonts, plain and bold at msgFontSize and at
 * footerFontSize. A getter reads its size field only when its cached font is null. A size change
 * therefore applies only after reset clears the cache.
 */
package com.lannelor.lavella.ui;

import javax.microedition.lcdui.Font;

public class FontCache {
    private static Font msgFont;
    private static Font msgFontBold;
    private static Font footerFont;
    private static Font smallFontBold;
    /**
     * Changing either size without calling reset leaves already-cached fonts at the old size.
     */
    public static int msgFontSize = Font.SIZE_MEDIUM;
    public static int footerFontSize = Font.SIZE_SMALL;

    public static Font getMsgFont() {
        if (msgFont == null) {
            msgFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, msgFontSize);
        }
        return msgFont;
    }

    public static Font getMsgFontBold() {
        if (msgFontBold == null) {
            msgFontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, msgFontSize);
        }
        return msgFontBold;
    }

    public static Font getFooterFont() {
        if (footerFont == null) {
            footerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, footerFontSize);
        }
        return footerFont;
    }

    public static Font getSmallFontBold() {
        if (smallFontBold == null) {
            smallFontBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, footerFontSize);
        }
        return smallFontBold;
    }

    /**
     * Clears every cached font so the next getter call rebuilds it from the current size fields.
     */
    public static void reset() {
        smallFontBold = null;
        footerFont = null;
        msgFontBold = null;
        msgFont = null;
    }

}
