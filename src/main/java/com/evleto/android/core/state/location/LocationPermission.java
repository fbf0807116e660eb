package com.evleto.android.core.state.location;

import android.Manifest;
import android.content.pm.PackageManager;

import com.evleto.android.core.App;

/**
 * Whether the user lets the app read the device's location.
 */
public class LocationPermission {

    private static final String REFUSED = "location_permission_refused";

    /**
     * What a request for location asks for.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * True while neither fine nor coarse location is granted.
     */
    public static boolean isBlocked() {
        return App.getInstance().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && App.getInstance().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True once the user refused the app's request for location.
     */
    public static boolean isRefused() {
        return App.getBoolean(REFUSED, false);
    }

    public static void setRefused() {
        App.putBoolean(REFUSED, true);
    }

    /**
     * Takes the answer to a request and returns true when location may now be read. A refusal is
     * remembered; an interrupted request hands no results and is no refusal.
     */
    public static boolean takeAnswer(int[] grantResults) {
        if (grantResults.length > 0 && isBlocked()) {
            setRefused();
        }
        return !isBlocked();
    }
}
