/*
 * Keeps the current delivery address in memory and, as Gson JSON, under one stored key, reading it
 * back when constructed. A save replaces both copies and then has the LocationState refresh its
 * region for the new address; reporting a selection is a separate call.
 */
package com.evleto.android.core.state.location;

import com.evleto.android.core.App;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.utils.analytics.gtm.GtmTracker;
import com.google.gson.Gson;

/**
 * The address the app orders to, kept across starts.
 */
public class AddressStore {

    private static final String KEY = "CurrentAddress";

    private final Gson gson = new Gson();
    private final LocationState locationState;
    private Address currentAddress;

    public AddressStore(LocationState locationState) {
        this.locationState = locationState;
        String saved = App.getString(KEY);
        // With nothing stored, the current address stays null until the first save.
        currentAddress = saved == null ? null : gson.fromJson(saved, Address.class);
    }

    public Address getCurrentAddress() {
        return currentAddress;
    }

    public void saveAddress(Address address) {
        currentAddress = address;
        App.putString(KEY, gson.toJson(address));
        locationState.refresh(address);
    }

    /**
     * Reports the address the user chose and where they chose it.
     */
    public void logAddressSelection(Address address, String source) {
        GtmTracker.getInstance().trackAddressSubmitted(address, source);
    }
}
