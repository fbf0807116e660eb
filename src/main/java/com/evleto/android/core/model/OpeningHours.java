package com.evleto.android.core.model;

import java.io.Serializable;

/**
 * Whether a place is open now and, when it is not, the time (epoch milliseconds) it opens.
 */
public class OpeningHours implements Serializable {

    private boolean open;
    private long openingTime;

    public boolean isOpen() {
        return open;
    }

    public long getOpeningTime() {
        return openingTime;
    }
}
