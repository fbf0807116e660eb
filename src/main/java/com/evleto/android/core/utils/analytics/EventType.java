package com.evleto.android.core.utils.analytics;

import com.evleto.android.core.utils.analytics.AnalyticsTracker.TrackingLevel;

/**
 * The events sent to Mixpanel, each with its name there, the tracking level that lets it through
 * and whether it is sent from production builds only.
 */
public enum EventType {
    LOGIN("Login", TrackingLevel.LEVEL_0, false),
    SIGNUP("Signup", TrackingLevel.LEVEL_0, false),
    LOGOUT("Logout", TrackingLevel.LEVEL_0, false),
    OPEN_APP("Open App", TrackingLevel.LEVEL_1, false),
    FIRST_OPEN_APP("First Open App", TrackingLevel.LEVEL_0, false),
    CLOSE_APP("Close App", TrackingLevel.LEVEL_1, false),
    CHECKOUT_CONFIRM_TIME("Checkout Confirm Time", TrackingLevel.LEVEL_2, true),
    ADD_CARD_CLOSED("Add Card Closed", TrackingLevel.LEVEL_1, false),
    LIMITATIONS_SHOWN("Limitations Shown", TrackingLevel.LEVEL_1, false);

    private final String name;
    private final TrackingLevel level;
    private final boolean productionOnly;

    EventType(String name, TrackingLevel level, boolean productionOnly) {
        this.name = name;
        this.level = level;
        this.productionOnly = productionOnly;
    }

    public String getName() {
        return name;
    }

    public TrackingLevel getLevel() {
        return level;
    }

    public boolean isProductionOnly() {
        return productionOnly;
    }
}
