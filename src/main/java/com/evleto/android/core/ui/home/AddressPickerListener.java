package com.evleto.android.core.ui.home;

import com.evleto.android.core.model.Address;

import bolts.Task;

/**
 * Hears the address picked in an AddressPicker, once checkAddress accepted it.
 */
public interface AddressPickerListener {
    void onAddressSelected(Address address);

    Task<Boolean> checkAddress(Address address);
}
