package com.evleto.android.core.model;

import java.io.Serializable;

/**
 * A hotel that takes delivery for its guests, at its address and for its service fee (percent).
 */
public class Hotel implements Serializable {

    private String addressId;
    private Address address;
    private int serviceFee;

    public String getAddressId() {
        return addressId;
    }

    public Address getAddress() {
        return address;
    }

    public int getServiceFee() {
        return serviceFee;
    }
}
