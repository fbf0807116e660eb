package com.evleto.android.core.utils.graphics;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.evleto.android.core.App;

/**
 * Drawables of the app painted in a colour.
 */
public class ColorResolver {

    private static ColorResolver instance;

    public static synchronized ColorResolver getInstance() {
        if (instance == null) {
            instance = new ColorResolver();
        }
        return instance;
    }

    /**
     * A copy of the drawable painted in color where it is opaque; the shared resource is left as
     * it is.
     */
    public Drawable getTintedDrawable(int resId, int color) {
        Drawable drawable = App.getInstance().getContext().getResources().getDrawable(resId).mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawable;
    }
}
