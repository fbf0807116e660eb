/*
 * Static helpers for debug logging, the system display's size, the current hour, weekday and part
 * of the day from the device calendar, and letter spacing and width of text. getScreenWidth reads
 * getDisplayMetrics, and getTimeOfDay reads getHourOfDay at the current time.
 */
package com.evleto.android.core.utils;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Debug logging, and the screen, time and text measures the screens and analytics share.
 */
public class Logger {

    /**
     * Passes straight to android.util.Log.d, so messages go out at debug priority.
     */
    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * These are the system resources' metrics, not those of an activity or app context.
     */
    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * Calendar.getInstance uses the device's default time zone, so the same millis can give
     * different hours on different devices.
     */
    public static int getHourOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Today's name in English, e.g. "Monday".
     */
    public static String getDayOfWeek() {
        return Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
    }

    /**
     * "Morning" from 5, "Afternoon" from 12, "Evening" from 17 and "Night" from 22 o'clock.
     */
    public static String getTimeOfDay() {
        int hour = getHourOfDay(System.currentTimeMillis());
        // Hours outside all three ranges fall through to "Night": 22, 23 and 0 to 4.
        if (hour >= 5 && hour < 12) {
            return "Morning";
        } else if (hour >= 12 && hour < 17) {
            return "Afternoon";
        } else if (hour >= 17 && hour < 22) {
            return "Evening";
        }
        return "Night";
    }

    /**
     * Puts a non-breaking space, scaled by spacing, between each two characters.
     */
    public static CharSequence addLetterSpacing(CharSequence text, float spacing) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            // The last character gets no trailing space, so "ab" becomes a, scaled space, b, and
            // empty text gives an empty builder.
            if (i + 1 < text.length()) {
                builder.append('\u00A0');
                // The span covers only the space just appended, from length - 1 to length.
                builder.setSpan(new ScaleXSpan(spacing), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    public static int measureTextWidth(TextView textView, String text) {
        // Uses the view's current paint, so its text size and typeface count; the float width is
        // rounded to whole pixels.
        return Math.round(textView.getPaint().measureText(text));
    }
}
