/*
 * Loads typefaces from the app's fonts asset folder and caches each by file name, so repeated
 * getter calls reuse one Typeface object.
 */
package org.dornelix.yangonbusreport.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.LruCache;

public class FontProvider {
    private final AssetManager assets;
    private final LruCache<String, Typeface> typefaceCache;

    public FontProvider(AssetManager assets) {
        this.assets = assets;
        // LruCache's default sizeOf counts each entry as one, so this limit is an entry count, not
        // bytes.
        typefaceCache = new LruCache<>(4194304);
    }

    private Typeface loadTypeface(final String filename) {
        Typeface typeface = typefaceCache.get(filename);
        // On a miss, the font is read from fonts/ plus the file name and cached under the bare
        // file name.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, "fonts/"+filename);
            typefaceCache.put(filename, typeface);
        }
        return typeface;
    }

    public Typeface getPyidaungsuTypeface() {
        return loadTypeface("pyidaungsu.ttf");
    }

    public Typeface getZawgyiTypeface() {
        return loadTypeface("zawgyi_one.ttf");
    }
}
