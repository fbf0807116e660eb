package com.evleto.android.core.state.service;

import com.evleto.android.core.model.Cart;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.state.Session;

/**
 * Knows where the customer orders and whether they sit at a table.
 */
public class OrderManager {

    private final AppState appState;
    private boolean seated;

    public OrderManager(AppState appState) {
        this.appState = appState;
    }

    /**
     * The location shops are ordered from, the last one searched around.
     */
    public SearchLocation getCurrentLocation() {
        return appState.getLocationHistory().getLastLocation();
    }

    /**
     * Seated says the customer is at the session's table; the session and the guests are not kept.
     */
    public void update(Session session, boolean seated, int guests) {
        this.seated = seated;
    }

    public boolean isSeated() {
        return seated;
    }

    /**
     * Starts an empty cart.
     */
    public void startNewOrder() {
        appState.setCart(new Cart());
    }
}
