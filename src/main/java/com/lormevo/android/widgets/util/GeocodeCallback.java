package com.lormevo.android.widgets.util;

/**
 * Hears the point an address line was found at; (0, 0) when it was not found.
 */
public interface GeocodeCallback {
    void onGeocoded(double latitude, double longitude);
}
