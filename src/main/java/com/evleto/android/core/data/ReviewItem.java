package com.evleto.android.core.data;

import java.io.Serializable;

/**
 * A dish of an order that the customer can rate, with the rating given so far (0 for none).
 */
public class ReviewItem implements Serializable {

    private String id;
    private String name;
    private int rating;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRating() {
        return rating;
    }
}
