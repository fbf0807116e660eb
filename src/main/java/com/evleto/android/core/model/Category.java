/*
 * A menu category with a name, an external key, its parent category and its items, all read-only
 * here.
 */
package com.evleto.android.core.model;

import com.evleto.android.core.data.MenuItem;

import java.io.Serializable;
import java.util.List;

/**
 * A menu category; a sub-category names its parent.
 */
public class Category implements Serializable {

    private String name;
    private String externalKey;
    private Category parent;
    private List<MenuItem> items;

    public String getName() {
        return name;
    }

    public String getExternalKey() {
        return externalKey;
    }

    public Category getParent() {
        return parent;
    }

    /**
     * May be null, since the field has no initial value; MenuUtils.getItems passes it through
     * unchanged.
     */
    public List<MenuItem> getItems() {
        return items;
    }
}
