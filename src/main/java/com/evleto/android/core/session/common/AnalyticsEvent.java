package com.evleto.android.core.session.common;

import com.evleto.android.core.utils.analytics.EventType;

/**
 * Events the app's own flows report, each tracked as a Mixpanel event.
 */
public enum AnalyticsEvent {
    PAYMENT_ADD_CARD_CLOSED(EventType.ADD_CARD_CLOSED);

    private final EventType eventType;

    AnalyticsEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
