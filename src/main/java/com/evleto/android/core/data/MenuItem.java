/*
 * Holds a menu entry's id, name, description, image URL and price, for reading only.
 */
package com.evleto.android.core.data;

import java.io.Serializable;

/**
 * A dish or drink as a menu lists it.
 */
public class MenuItem implements Serializable {

    /**
     * No constructor or setter here assigns these fields, so they keep the values the object was
     * created or deserialized with.
     */
    private String id;
    private String name;
    private String description;
    private String imageUrl;
    private double price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getPrice() {
        return price;
    }
}
