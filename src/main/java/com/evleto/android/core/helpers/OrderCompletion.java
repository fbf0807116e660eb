package com.evleto.android.core.helpers;

import com.evleto.android.core.model.Cart;
import com.evleto.android.core.model.OrderItem;

/**
 * Tells when an order is done with.
 */
public class OrderCompletion {

    /**
     * A group order is complete once every participant, the owner too, has paid.
     */
    public static boolean isCompleted(Cart cart) {
        if (cart == null || !cart.isGroupOrder() || cart.getParticipants().isEmpty()) {
            return false;
        }
        for (OrderItem participant : cart.getParticipants()) {
            if (!participant.isPaid()) {
                return false;
            }
        }
        return true;
    }
}
