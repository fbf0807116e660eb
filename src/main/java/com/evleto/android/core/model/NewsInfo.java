package com.evleto.android.core.model;

import java.io.Serializable;

/**
 * News for the customers of an area, such as a new restaurant or an offer.
 */
public class NewsInfo implements Serializable {

    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
