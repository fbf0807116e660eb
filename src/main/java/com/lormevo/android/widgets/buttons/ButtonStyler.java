/*
 * Builds two rounded GradientDrawable shapes, one for the normal state and one for pressed or
 * selected. It hands them to ImageFilters' state drawable, which becomes the view's background.
 */
package com.lormevo.android.widgets.buttons;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.lormevo.android.widgets.drawables.ImageFilters;

/**
 * Backgrounds for buttons built from colours: a rounded fill with an optional stroke, changing
 * colour while pressed or selected.
 */
public class ButtonStyler {

    public static class ButtonStyleApplier {

        public static void applyStyle(int normalColor, int selectedColor, int strokeColor, int strokeSelectedColor,
                                      int radius, View view, boolean border) {
            // A border is 1 dp rounded to whole pixels and at least 1 px: density 2.625 gives 3,
            // and 0.75 gives 1.
            int strokeWidth = border ? Math.max(1, Math.round(view.getResources().getDisplayMetrics().density)) : 0;
            view.setBackground(ImageFilters.ImageTint.createStateDrawable(
                    createShape(normalColor, strokeColor, strokeWidth, radius),
                    createShape(selectedColor, strokeSelectedColor, strokeWidth, radius)));
        }

        private static Drawable createShape(int color, int strokeColor, int strokeWidth, int radius) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            // The radius is taken as pixels, not dp.
            shape.setCornerRadius(radius);
            // With no border the width is 0 and setStroke is skipped, so the stroke colours are
            // ignored.
            if (strokeWidth > 0) {
                shape.setStroke(strokeWidth, strokeColor);
            }
            return shape;
        }
    }
}
