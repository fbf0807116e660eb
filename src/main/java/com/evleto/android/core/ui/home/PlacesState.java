package com.evleto.android.core.ui.home;

/**
 * Which places a list shows: those near the chosen location, or the user's favourites.
 */
public enum PlacesState {
    NEARBY,
    FAVORITES
}
