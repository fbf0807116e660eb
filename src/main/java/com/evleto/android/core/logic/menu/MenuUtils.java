package com.evleto.android.core.logic.menu;

import com.evleto.android.core.data.MenuItem;
import com.evleto.android.core.model.Category;

import java.util.List;

/**
 * Reads menus.
 */
public class MenuUtils {

    /**
     * The category's items, or null for no category.
     */
    public static List<MenuItem> getItems(Category category) {
        return category == null ? null : category.getItems();
    }
}
