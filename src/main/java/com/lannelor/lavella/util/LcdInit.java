package com.lannelor.lavella.util;

/**
 * Tells which phone vendor's LCD (backlight) control API the phone holds. The vendor APIs are
 * optional classes, so they are looked up at run time.
 */
public class LcdInit
{
    /**
     * LCD control classes; a class at index i gives the vendor code i + 1
     */
    private static final String[] LCD_CLASSES = {
        "com.nokia.mid.ui.DeviceControl",
        "com.siemens.mp.game.Light",
        "com.samsung.util.LCDLight",
        "com.motorola.multimedia.Lighting",
        "mmpp.media.BackLight"
    };

    /**
     * Returns the vendor code of the first LCD control API found, 0 where none
     */
    public static int getVendor()
    {
        for (int i = 0; i < LCD_CLASSES.length; i++) {
            try {
                Class.forName(LCD_CLASSES[i]);
                return i + 1;
            }
            catch (Throwable e) {
                // this vendor's API is absent
            }
        }

        return 0;
    }
}
