package com.evleto.android.core.state;

import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.state.location.LocationHistory;

import java.util.List;

/**
 * What an address picker offers to choose from: the saved addresses and the recent locations.
 */
public class AddressConfig {

    private final AddressBook addressBook;
    private final LocationHistory locationHistory;

    public AddressConfig(AddressBook addressBook, LocationHistory locationHistory) {
        this.addressBook = addressBook;
        this.locationHistory = locationHistory;
    }

    public AddressBook getSavedAddresses() {
        return addressBook;
    }

    public List<SearchLocation> getRecentLocations() {
        return locationHistory.getRecentLocations();
    }
}
