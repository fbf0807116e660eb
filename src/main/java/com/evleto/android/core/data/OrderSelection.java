/*
 * Carries six string values that identify a chosen order. They are set once in the constructor and
 * only read afterward. Because the class is Serializable, the whole selection can be written out
 * and restored as one object.
 */
package com.evleto.android.core.data;

import java.io.Serializable;

/**
 * An order the customer picked to come back to, such as a finished table session to review.
 */
public class OrderSelection implements Serializable {

    private String restaurantId;
    private String sessionId;
    private String orderTypeId;
    private String category;
    private String chainId;
    private String selectionMode;

    /**
     * Arguments are stored as given, with no checks, so any of them may be null. Callers must pass
     * them in parameter order, because all six are Strings and a swap would not be caught.
     */
    public OrderSelection(String restaurantId, String sessionId, String orderTypeId, String category,
            String chainId, String selectionMode) {
        this.restaurantId = restaurantId;
        this.sessionId = sessionId;
        this.orderTypeId = orderTypeId;
        this.category = category;
        this.chainId = chainId;
        this.selectionMode = selectionMode;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getOrderTypeId() {
        return orderTypeId;
    }

    public String getCategory() {
        return category;
    }

    public String getChainId() {
        return chainId;
    }

    public String getSelectionMode() {
        return selectionMode;
    }
}
