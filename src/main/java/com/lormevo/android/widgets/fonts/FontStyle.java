package com.lormevo.android.widgets.fonts;

import android.graphics.Typeface;

/**
 * The app's text styles, each mapped to a platform font family and weight.
 */
public enum FontStyle {
    SANS_LIGHT("sans-serif-light", Typeface.NORMAL),
    SANS_REGULAR("sans-serif", Typeface.NORMAL),
    SANS_SEMI_BOLD("sans-serif-medium", Typeface.NORMAL),
    MAIN_LIGHT("serif", Typeface.NORMAL),
    MAIN_REGULAR("serif", Typeface.BOLD);

    final String family;
    final int style;

    FontStyle(String family, int style) {
        this.family = family;
        this.style = style;
    }
}
