/*
 * Reports when a confirmed checkout will be fulfilled, as minutes from now and the hour of day,
 * through a custom-properties event.
 */
package com.evleto.android.core.utils.analytics;

import android.text.format.DateUtils;

import com.evleto.android.core.helpers.TimeProvider;
import com.evleto.android.core.model.DeliveryZone;
import com.evleto.android.core.model.OpeningHours;
import com.evleto.android.core.utils.Logger;

public class CheckoutTracker {

    public static void trackCheckoutConfirmTime(OpeningHours distinctOpeningHours, DeliveryZone zone) {
        int minutes;
        int timeOfDay;
        // Minutes are truncated to whole numbers, so an opening 90.5 minutes away gives 90. The
        // hour reported is that of the opening time.
        if (!distinctOpeningHours.isOpen())  {
            // Minutes from now until the opening time
            minutes =  (int) ((distinctOpeningHours.getOpeningTime() - TimeProvider.getInstance().getCalendar().getTimeInMillis()) / DateUtils.MINUTE_IN_MILLIS);
            timeOfDay = Logger.getHourOfDay(distinctOpeningHours.getOpeningTime());
        } else {
            // Minutes taken from the delivery zone, if any
            minutes = zone != null ? zone.getDeliveryTime() : 0;
            // The hour is that of now plus the delivery minutes, so with no zone it is the current
            // hour.
            timeOfDay = Logger.getHourOfDay(TimeProvider.getInstance().getCalendar().getTimeInMillis() + minutes * 60 * 1000);
        }
        AnalyticsTracker.getInstance().track(EventType.CHECKOUT_CONFIRM_TIME, PropertySource.CUSTOM, new CustomProperties()
                .add("Minutes", String.valueOf(minutes))
                .add("Delivery Time of Day", String.valueOf(timeOfDay)));
    }


}
