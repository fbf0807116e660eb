package com.evleto.android.core.data;

import com.evleto.android.core.model.CategoryFilter;
import com.evleto.android.core.model.Shop;

import java.util.List;

/**
 * A shop as a search lists it: with its logo, a subtitle (its cuisines) and its categories.
 */
public class ShopListItem extends Shop {

    private String logo;
    private String subtitle;
    private List<CategoryFilter> categories;

    public String getLogo() {
        return logo;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<CategoryFilter> getCategories() {
        return categories;
    }
}
