package com.evleto.android.core.state.service;

import com.evleto.android.core.model.Cart;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.state.Session;

/**
 * Keeps where the customer orders and in which session, and whether they sit at its table.
 */
public class OrderManager {

    private final AppState appState;
    private Session session;
    private boolean seated;
    private int guests;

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
     * Orders now go to the session; seated says the customer is at its table, with that many
     * guests.
     */
    public void update(Session session, boolean seated, int guests) {
        this.session = session;
        this.seated = seated;
        this.guests = guests;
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
