/*
 * Converts colours to and from an "h|s|v" text form and compares colours by HSV value, that is
 * brightness.
 */
package com.evleto.android.core.utils;

import android.graphics.Color;

import java.util.Locale;

public class ColorUtils {
    /**
     * Hue is divided by 360 so all three parts lie in 0..1, and Locale.ENGLISH keeps '.' as the
     * decimal mark so Float.parseFloat can read it back; opaque red gives
     * "0.000000|1.000000|1.000000".
     */
    public static String colorToHsvString(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[0] = hsv[0] / 360.0f;
        return String.format(Locale.ENGLISH, "%f|%f|%f", hsv[0], hsv[1], hsv[2]);
    }

    /**
     * Reverses colorToHsvString by multiplying the first field back by 360. Null input or an
     * unparseable number gives black, and HSVToColor returns an opaque colour.
     */
    public static int hsvStringToColor(String value) {
        float[] hsv = new float[3];
        if (value == null) {
            value = "0|0|0";
        }
        String[] split = value.split("\\|");
        try {
            hsv[0] = Float.parseFloat(split[0]) * 360.0f;
            hsv[1] = Float.parseFloat(split[1]);
            hsv[2] = Float.parseFloat(split[2]);
        } catch (NumberFormatException unused) {
            hsv[0] = 0.0f;
            hsv[1] = 0.0f;
            hsv[2] = 0.0f;
        }
        return Color.HSVToColor(hsv);
    }

    /**
     * Swaps the first two entries in place when the second has the higher value, so the brighter
     * colour ends up first; returns whether a swap happened, and equal values stay as they are.
     */
    public static boolean orderByBrightness(int[] colors) {
        float[] firstHsv = new float[3];
        float[] secondHsv = new float[3];
        Color.colorToHSV(colors[0], firstHsv);
        Color.colorToHSV(colors[1], secondHsv);
        if (secondHsv[2] > firstHsv[2]) {
            int first = colors[0];
            colors[0] = colors[1];
            colors[1] = first;
            return true;
        }
        return false;
    }

    public static boolean isBrighter(int color, int otherColor) {
        float[] hsv = new float[3];
        float[] otherHsv = new float[3];
        Color.colorToHSV(color, hsv);
        Color.colorToHSV(otherColor, otherHsv);
        // Equal brightness counts as brighter.
        return hsv[2] >= otherHsv[2];
    }

    public static String toHexString(int color) {
        // The mask keeps the RGB bits and drops alpha, so 0x80FF8000 gives "#FF8000".
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
