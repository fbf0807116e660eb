package com.evleto.android.core.ui.home;

import com.evleto.android.core.R;

/**
 * Why the places could not be loaded, with the message shown for it.
 */
public enum ConnectionError {
    NO_NETWORK(R.string.places_no_network),
    SERVER_ERROR(R.string.places_server_error);

    private final int message;

    ConnectionError(int message) {
        this.message = message;
    }

    public int getMessage() {
        return message;
    }
}
