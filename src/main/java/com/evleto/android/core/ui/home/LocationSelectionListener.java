package com.evleto.android.core.ui.home;

import com.evleto.android.core.model.SearchLocation;

import bolts.Task;

/**
 * Hears the location picked in an AddressPicker, once validateLocation accepted it.
 */
public interface LocationSelectionListener {
    void onLocationSelected(SearchLocation location);

    Task<Boolean> validateLocation(SearchLocation location);
}
