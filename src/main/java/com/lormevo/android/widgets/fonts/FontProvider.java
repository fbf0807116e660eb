/*
 * FontManager is a lazily made singleton. It caches one Typeface per FontStyle in an EnumMap,
 * creating each from the style's family and weight on first request. applyFont sets that cached
 * typeface on each given TextView.
 */
package com.lormevo.android.widgets.fonts;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Hands out the typeface of each FontStyle, created once.
 */
public class FontProvider {

    public static class FontManager {

        private static FontManager instance;

        private final Map<FontStyle, Typeface> typefaces = new EnumMap<>(FontStyle.class);

        public static synchronized FontManager getInstance() {
            if (instance == null) {
                instance = new FontManager();
            }
            return instance;
        }

        public Typeface getTypeface(FontStyle style) {
            Typeface typeface = typefaces.get(style);
            // On a miss the typeface is created and stored, so later calls for the same style
            // return the same object.
            if (typeface == null) {
                typeface = Typeface.create(style.family, style.style);
                typefaces.put(style, typeface);
            }
            return typeface;
        }

        public void applyFont(FontStyle style, TextView... views) {
            Typeface typeface = getTypeface(style);
            // With no views passed, the call only fills the cache.
            for (TextView view : views) {
                view.setTypeface(typeface);
            }
        }
    }
}
