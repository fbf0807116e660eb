package com.evleto.android.core.ui.widgets.dialog;

import com.evleto.android.core.model.Address;

import bolts.Task;

/**
 * Hears what the user does in a LocationDialog. getCurrentAddress may give the address to start
 * from, or null for none.
 */
public interface LocationDialogListener {
    Task<Address> getCurrentAddress();

    void onAddressEntered(String street, String city, String postcode, boolean requireUpdate);

    void onScanRequested();

    void onUseCurrentLocation();
}
