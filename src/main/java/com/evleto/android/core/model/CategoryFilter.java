package com.evleto.android.core.model;

import java.io.Serializable;

/**
 * A cuisine or kind of shop that a shop list can be filtered by.
 */
public class CategoryFilter implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
