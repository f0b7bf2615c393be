/*
 * Static helpers wrap the detector and both transliterators, so callers test text and convert it
 * either way without building their own instances.
 */
package org.dornelix.yangonbusreport.font;

import com.google.myanmartools.TransliterateU2Z;
import com.google.myanmartools.TransliterateZ2U;
import com.google.myanmartools.ZawgyiDetector;

/**
 * Detects Zawgyi-encoded Myanmar text and converts between Zawgyi and Unicode.
 */
public class FontConverter {
    /**
     * Built once when the class loads and reused by every call.
     */
    private static final ZawgyiDetector detector = new ZawgyiDetector();
    private static final TransliterateZ2U zawgyiToUnicode = new TransliterateZ2U("Zawgyi to Unicode");
    private static final TransliterateU2Z unicodeToZawgyi = new TransliterateU2Z("Unicode to Zawgyi");

    public static boolean isZawgyi(String text) {
        // Only a probability above 0.95 counts; text scoring exactly 0.95 or less is treated as
        // not Zawgyi.
        return detector.getZawgyiProbability(text) > 0.95;
    }

    public static String zawgyiToUnicode(String text) {
        return zawgyiToUnicode.convert(text);
    }

    public static String unicodeToZawgyi(String text) {
        return unicodeToZawgyi.convert(text);
    }
}
