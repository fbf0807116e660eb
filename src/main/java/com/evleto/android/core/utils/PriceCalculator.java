package com.evleto.android.core.utils;

import com.evleto.android.core.model.Cart;
import com.evleto.android.core.model.CartItem;
import com.evleto.android.core.model.DeliveryZone;

import java.util.List;

/**
 * Totals of carts.
 */
public class PriceCalculator {

    /**
     * The price of the items, each at its quantity.
     */
    public static double calculateTotal(List<CartItem> items, Cart cart) {
        double total = 0;
        if (items != null) {
            for (CartItem item : items) {
                total += item.getPrice();
            }
        }
        return total;
    }

    /**
     * The cart's items alone (itemsOnly), or with the zone's delivery fee for them added when a
     * zone is given.
     */
    public static double calculateTotal(Cart cart, DeliveryZone zone, boolean itemsOnly) {
        double items = calculateTotal(cart.getItems(), cart);
        if (itemsOnly || zone == null) {
            return items;
        }
        return items + zone.getDeliveryFee(items).getAmount();
    }
}
