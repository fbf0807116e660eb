package com.evleto.android.core.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A restaurant's menu, by category.
 */
public class Menu implements Serializable {

    /**
     * The menu's categories in the order the menu shows them.
     */
    public static class Categories extends ArrayList<Category> {
        public int getCount() {
            return size();
        }
    }

    private Categories categories = new Categories();

    public Categories getCategories() {
        return categories;
    }
}
