package com.evleto.android.core.state.location;

import com.evleto.android.connectivity.ApiClient;
import com.evleto.android.core.model.Hotel;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

/**
 * The hotel the user orders to, when the chosen address is one.
 */
public class HotelStore {

    private final ApiClient client;
    private Hotel currentHotel;

    public HotelStore(ApiClient client) {
        this.client = client;
    }

    public Hotel getCurrentHotel() {
        return currentHotel;
    }

    /**
     * The hotel at the saved address, which becomes the current hotel.
     */
    public Task<Hotel> loadHotel(String addressId, CancellationToken token) {
        return client.<Hotel>get("hotels", Hotel.class, token, "addressId", addressId)
                .onSuccess(new Continuation<Hotel, Hotel>() {
                    @Override
                    public Hotel then(Task<Hotel> task) {
                        currentHotel = task.getResult();
                        return currentHotel;
                    }
                }, token);
    }

    /**
     * The hotel a scanned code names.
     */
    public Task<Hotel> findHotel(String code) {
        return client.get("hotels", Hotel.class, null, "code", code);
    }
}
