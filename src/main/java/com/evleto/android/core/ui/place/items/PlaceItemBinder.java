package com.evleto.android.core.ui.place.items;

import com.evleto.android.core.model.CartItem;
import com.evleto.android.core.model.Product;

/**
 * A view that shows a product of a place's menu.
 */
public interface PlaceItemBinder {

    /**
     * cartItem is the product's line in the cart, or null when it is not in the cart.
     */
    void bindProduct(Product product, CartItem cartItem);
}
