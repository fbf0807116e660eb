/*
 * Holds a point as latitude and longitude, set and read independently.
 */
package com.evleto.android.core.model;

import java.io.Serializable;

/**
 * A point the user orders from.
 */
public class UserLocation implements Serializable {

    /**
     * Both coordinates default to 0 until set, and no range is checked.
     */
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
