/*
 * Fetches the shops for an order type around an address and filters them on the device. The GET
 * sends the type's enum name and the address coordinates; the success step copies the shops the
 * filter keeps into a new list and pairs it with the platform's total, so the count can exceed the
 * list's size once the filter drops shops.
 */
package com.evleto.android.core.state.service;

import android.util.Pair;

import com.evleto.android.connectivity.ApiClient;
import com.evleto.android.core.data.ShopListItem;
import com.evleto.android.core.filter.ObjectFilter;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Shop;

import java.util.ArrayList;
import java.util.List;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

/**
 * Searches the shops that take an order type at a location.
 */
public class OrderService {

    /**
     * The platform's answer: the shops found and how many there are.
     */
    private static class ShopList {
        List<ShopListItem> shops;
        /**
         * The platform's count of shops found, passed through untouched rather than recounted
         * after filtering.
         */
        int total;
    }

    private final ApiClient client;

    public OrderService(ApiClient client) {
        this.client = client;
    }

    /**
     * The shops the filter keeps (all without one), with the number the platform found.
     */
    public Task<Pair<List<ShopListItem>, Integer>> searchShops(ExpeditionType type, Address location,
                                                              final ObjectFilter<Shop> filter, CancellationToken token) {
        // The token goes both to the request and to onSuccess, so a cancel can stop the request or
        // skip the filtering step.
        return client.<ShopList>get("shops", ShopList.class, token, "type", type.name(),
                "lat", location.getLatitude(), "lon", location.getLongitude())
                .onSuccess(new Continuation<ShopList, Pair<List<ShopListItem>, Integer>>() {
                    @Override
                    public Pair<List<ShopListItem>, Integer> then(Task<ShopList> task) {
                        List<ShopListItem> shops = new ArrayList<>();
                        for (ShopListItem shop : task.getResult().shops) {
                            // A null filter keeps every shop.
                            if (filter == null || filter.matches(shop)) {
                                shops.add(shop);
                            }
                        }
                        // Example: the platform finds 20 and the filter keeps 12, giving the pair
                        // (12 shops, 20).
                        return new Pair<>(shops, task.getResult().total);
                    }
                }, token);
    }
}
