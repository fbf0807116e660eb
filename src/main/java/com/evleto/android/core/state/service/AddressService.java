/*
 * Looks up the order of an ordering session with a GET on the platform's orders lookup, sending
 * the session and chain ids as key-value parameters.
 */
package com.evleto.android.core.state.service;

import com.evleto.android.connectivity.ApiClient;
import com.evleto.android.core.model.Order;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Finds the order placed in an ordering session.
 */
public class AddressService {

    private final ApiClient client;

    public AddressService(ApiClient client) {
        this.client = client;
    }

    /**
     * The token lets the caller cancel the pending request.
     */
    public Task<Order> lookupAddress(String sessionId, String chainId, CancellationToken token) {
        return client.get("orders/lookup", Order.class, token, "sessionId", sessionId, "chainId", chainId);
    }
}
