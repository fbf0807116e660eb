package com.evleto.android.core.ui.home.limited;

import bolts.Task;

/**
 * Answers a LocationLimitedView: whether a typed address is served, and going on once it is.
 */
public interface LimitationCallback {
    void onResolved();

    Task<Boolean> checkAddress(String address);
}
