package com.evleto.android.core.state;

import com.evleto.android.core.model.Address;

import java.util.ArrayList;

/**
 * The addresses the user saved.
 */
public class AddressBook extends ArrayList<Address> {

    /**
     * The saved address with that id, or null.
     */
    public Address findAddress(String id) {
        for (Address address : this) {
            if (address.getId() != null && address.getId().equals(id)) {
                return address;
            }
        }
        return null;
    }
}
