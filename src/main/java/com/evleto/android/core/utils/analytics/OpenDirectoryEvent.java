package com.evleto.android.core.utils.analytics;

/**
 * Source for OPEN_DIRECTORY events: the order type the restaurant directory was opened for.
 */
public class OpenDirectoryEvent {

    private final String orderType;

    public OpenDirectoryEvent(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderType() {
        return orderType;
    }
}
