package com.evleto.android.core.state;

import java.util.UUID;

/**
 * The ordering session of this run of the app, with the note the customer left for the
 * restaurant.
 */
public class Session {

    private final String id = UUID.randomUUID().toString();
    private String note;

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
