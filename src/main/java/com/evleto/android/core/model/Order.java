/*
 * Holds the ids that tie an order to its restaurant, session, order type and category, along with
 * its chain, its items and its rateable reviews. Only some fields have setters; id is read-only
 * here.
 */
package com.evleto.android.core.model;

import com.evleto.android.core.data.ReviewItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An order placed with a chain's restaurant, in a table or ordering session.
 */
public class Order implements Serializable {

    private String id;
    private String restaurantId;
    private String sessionId;
    private String orderTypeId;
    private String category;
    private Chain chain;
    /**
     * Starts as an empty list, and getItems returns this same list, so changes a caller makes to
     * it change the order.
     */
    private List<OrderItem> items = new ArrayList<>();
    private List<ReviewItem> reviews = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setOrderTypeId(String orderTypeId) {
        this.orderTypeId = orderTypeId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChain(Chain chain) {
        this.chain = chain;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    /**
     * Makes item the order's only item.
     */
    public void setItem(OrderItem item) {
        // Clearing first drops any earlier items; a null item would still be added as the single
        // entry.
        items.clear();
        items.add(item);
    }

    /**
     * The dishes of the order that can be rated.
     */
    public List<ReviewItem> getReviews() {
        return reviews;
    }
}
