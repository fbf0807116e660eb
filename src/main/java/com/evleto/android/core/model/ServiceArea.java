package com.evleto.android.core.model;

/**
 * A restriction of service that an address lookup names.
 */
public enum ServiceArea {
    NO_SERVICE;

    public boolean matches(String area) {
        return name().equals(area);
    }
}
