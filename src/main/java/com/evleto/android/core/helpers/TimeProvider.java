/*
 * Shares one instance whose getCalendar returns a new Calendar at the current time on every call.
 */
package com.evleto.android.core.helpers;

import java.util.Calendar;

/**
 * The current time, from one place.
 */
public class TimeProvider {

    private static final TimeProvider INSTANCE = new TimeProvider();

    public static TimeProvider getInstance() {
        return INSTANCE;
    }

    public Calendar getCalendar() {
        return Calendar.getInstance();
    }
}
