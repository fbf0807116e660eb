package com.lormevo.android.widgets.buttons;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Backgrounds for buttons built from colours: a rounded fill with an optional stroke, changing
 * colour while pressed or selected.
 */
public class ButtonStyler {

    public static class ButtonStyleApplier {

        public static void applyStyle(int normalColor, int selectedColor, int strokeColor, int strokeSelectedColor,
                                      int radius, View view, boolean border) {
            int strokeWidth = border ? Math.max(1, Math.round(view.getResources().getDisplayMetrics().density)) : 0;
            Drawable selected = createShape(selectedColor, strokeSelectedColor, strokeWidth, radius);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, selected);
            background.addState(new int[]{android.R.attr.state_selected}, selected);
            background.addState(new int[0], createShape(normalColor, strokeColor, strokeWidth, radius));
            view.setBackground(background);
        }

        private static Drawable createShape(int color, int strokeColor, int strokeWidth, int radius) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            shape.setCornerRadius(radius);
            if (strokeWidth > 0) {
                shape.setStroke(strokeWidth, strokeColor);
            }
            return shape;
        }
    }
}
