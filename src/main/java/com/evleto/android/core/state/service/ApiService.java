package com.evleto.android.core.state.service;

import android.text.TextUtils;

import com.evleto.android.connectivity.ApiClient;
import com.evleto.android.core.data.HomeContent;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.AddressLookup;
import com.evleto.android.core.utils.AppSettings;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bolts.Continuation;
import bolts.Task;

/**
 * The platform's answers about places: what the home screen offers at an address and the service
 * area a point lies in.
 */
public class ApiService {

    private final ApiClient client;

    public ApiService(ApiClient client) {
        this.client = client;
    }

    /**
     * The order types and the delivering shop at the address; the platform's defaults without one.
     * The order types are kept to the app's landing-page keys when its settings give them.
     */
    public Task<HomeContent> loadHomeContent(Address address) {
        return client.<HomeContent>get("home", HomeContent.class, null,
                "lat", address != null ? address.getLatitude() : null,
                "lon", address != null ? address.getLongitude() : null)
                .onSuccess(new Continuation<HomeContent, HomeContent>() {
                    @Override
                    public HomeContent then(Task<HomeContent> task) {
                        HomeContent content = task.getResult();
                        String keys = AppSettings.getAppConfig().getLandingPageActionKeys();
                        if (!TextUtils.isEmpty(keys) && content.header != null) {
                            List<String> kept = new ArrayList<>(Arrays.asList(content.header.split(",")));
                            kept.retainAll(Arrays.asList(keys.split(",")));
                            content.header = TextUtils.join(",", kept);
                        }
                        return content;
                    }
                });
    }

    public Task<AddressLookup> lookupServiceArea(double latitude, double longitude) {
        return client.get("areas/lookup", AddressLookup.class, null, "lat", latitude, "lon", longitude);
    }

    /**
     * Whether the postcode belongs to the area of the point; a valid one is set on the address.
     */
    public Task<Boolean> verifyPostcode(final String postcode, double latitude, double longitude, final Address address) {
        return client.<JsonObject>get("areas/postcode", JsonObject.class, null,
                "postcode", postcode, "lat", latitude, "lon", longitude)
                .onSuccess(new Continuation<JsonObject, Boolean>() {
                    @Override
                    public Boolean then(Task<JsonObject> task) {
                        boolean valid = task.getResult().get("valid").getAsBoolean();
                        if (valid) {
                            address.setPostcode(postcode.trim());
                        }
                        return valid;
                    }
                });
    }
}
