package com.evleto.android.core.ui.home.limited;

import bolts.Task;

/**
 * Answers a LimitedPicker: whether a postcode is served, and closing it.
 */
public interface LimitedPickerListener {
    void onCloseRequested();

    Task<Boolean> validate(String postcode);
}
