/*
 * Builds the body for seating a party and posts it to the platform's table-join endpoint,
 * returning the Voucher the answer is parsed into. The shop's details and both address lines are
 * read when called, so the shop and address must not be null; the token lets the caller cancel the
 * post.
 */
package com.evleto.android.core.state.service;

import com.evleto.android.connectivity.ApiClient;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.Voucher;

import java.util.HashMap;
import java.util.Map;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Seats a party at a restaurant's table; the platform answers with the voucher of the visit.
 */
public class TableService {

    private final ApiClient client;

    public TableService(ApiClient client) {
        this.client = client;
    }

    public Task<Voucher> joinTable(String locationId, int partySize, Shop orderRequest, Address address,
                                   CancellationToken token, String source) {
        Map<String, Object> body = new HashMap<>();
        body.put("locationId", locationId);
        body.put("partySize", partySize);
        body.put("details", orderRequest.getDetails());
        // Both address lines are sent as they stand, so a missing second line goes into the body
        // as null.
        body.put("addressLine1", address.getLine1());
        body.put("addressLine2", address.getLine2());
        body.put("source", source);
        return client.post("tables/join", body, Voucher.class, token);
    }
}
