package com.evleto.android.core.state.location;

import android.Manifest;
import android.content.pm.PackageManager;

import com.evleto.android.core.App;

/**
 * Whether the user lets the app read the device's location.
 */
public class LocationPermission {

    /**
     * True while neither fine nor coarse location is granted.
     */
    public static boolean isBlocked() {
        return App.getInstance().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && App.getInstance().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }
}
