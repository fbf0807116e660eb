package com.evleto.android.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The filters chosen for a shop list.
 */
public class Filters implements Serializable {

    private List<CategoryFilter> categories = new ArrayList<>();

    public List<CategoryFilter> getCategories() {
        return categories;
    }
}
