/*
 * Holds the parts of an address; each is readable, and every part except the country code can be
 * set. AddressFormatter joins the street, details, postcode and city into lines, and shows the
 * current-location text for a NEAR_ME address that has no street.
 */
package com.evleto.android.core.model;

import android.text.TextUtils;

/**
 * A postal address at a point, saved by the user or found for the current location.
 */
public class Address extends UserLocation {

    /**
     * Where an address came from: the device's location or the user's own entry.
     */
    public enum Source {
        NEAR_ME,
        USER_ADDRESS
    }

    private String id;
    private String label;
    private String street;
    private String line1;
    private String line2;
    private String city;
    private String postcode;
    private String country;
    private String countryCode;
    private String region;
    private String details;
    /**
     * New addresses count as the user's own entry; only an explicit setSource(NEAR_ME) marks one
     * as found from the device's location.
     */
    private Source source = Source.USER_ADDRESS;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * False for both a null and an empty label, since TextUtils.isEmpty treats them alike.
     */
    public boolean hasLabel() {
        return !TextUtils.isEmpty(label);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * There is no setter for the country code, so it keeps the value the object was created with.
     */
    public String getCountryCode() {
        return countryCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Delivery details such as floor or door; AddressFormatter's DELIVERY_FORMAT places them
     * between the street and the postcode.
     */
    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }
}
