package com.evleto.android.core.listeners;

import com.evleto.android.core.data.JoinInfo;

/**
 * The host of the join-a-table screen: it gives what the customer joins with and closes the
 * screen again.
 */
public interface JoinTableListener {

    /**
     * The screen is done; backPressed tells whether the customer pressed back.
     */
    void finish(boolean backPressed);

    void onAborted();

    void onClosed();

    JoinInfo getJoinInfo();
}
