package com.evleto.android.core.utils.analytics;

/**
 * What an event's source object is, and so which properties AnalyticsEventFactory reads from it.
 */
public enum PropertySource {
    RESTAURANT,
    ITEM,
    ITEM_CATEGORY,
    ORDER_TYPE,
    ORDER,
    CALL,
    AUTH,
    OPEN_DIRECTORY,
    CUSTOM,
    LIMITATIONS
}
