package com.evleto.android.core.ui.home;

/**
 * Takes the user to choose another location when none of the places serve the current one.
 */
public interface PlaceNavigationController {
    void onChangeLocation();
}
