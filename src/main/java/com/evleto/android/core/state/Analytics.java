package com.evleto.android.core.state;

import com.evleto.android.core.session.common.AnalyticsEvent;
import com.evleto.android.core.utils.analytics.AnalyticsTracker;

/**
 * Reports the app's flow events through the analytics tracker.
 */
public class Analytics {

    public void track(AnalyticsEvent event) {
        AnalyticsTracker.getInstance().trackEvent(event.getEventType());
    }
}
