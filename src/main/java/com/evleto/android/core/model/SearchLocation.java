package com.evleto.android.core.model;

import android.text.TextUtils;

import com.evleto.android.core.format.AddressFormatter;

/**
 * The location restaurants are searched around: a typed or saved address, or the device's
 * position. It is confirmed once it carries coordinates.
 */
public class SearchLocation extends Address {

    private String addressId;

    public SearchLocation(String street, String city, String postcode, Source source) {
        setStreet(street);
        setCity(city);
        setPostcode(postcode);
        setSource(source);
    }

    public SearchLocation(double latitude, double longitude, Source source) {
        setLatitude(latitude);
        setLongitude(longitude);
        setSource(source);
    }

    public boolean hasSavedAddress() {
        return !TextUtils.isEmpty(addressId);
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public boolean hasStreetAddress() {
        return !TextUtils.isEmpty(getStreet());
    }

    public boolean isConfirmed() {
        return getLatitude() != 0 || getLongitude() != 0;
    }

    /**
     * Street, postcode and city, and country, each part left out when empty, e.g.
     * "Strada Lunga 3, 500035 Brasov, Romania".
     */
    public String getAddressLine() {
        return AddressFormatter.join(getStreet(), AddressFormatter.formatShort(this, null), getCountry());
    }
}
