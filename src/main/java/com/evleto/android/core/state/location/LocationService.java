package com.evleto.android.core.state.location;

import com.evleto.android.connectivity.ApiClient;
import com.evleto.android.core.model.UserLocation;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import bolts.Continuation;
import bolts.Task;

/**
 * Checks typed addresses against the service area of a location.
 */
public class LocationService {

    private final ApiClient client;

    public LocationService(ApiClient client) {
        this.client = client;
    }

    /**
     * Whether the address lies in the served area of the point; a valid address moves the location
     * to the address's point.
     */
    public Task<Boolean> validateAddress(String address, double latitude, double longitude, final UserLocation location) {
        Map<String, Object> body = new HashMap<>();
        body.put("address", address);
        body.put("latitude", latitude);
        body.put("longitude", longitude);
        return client.<JsonObject>post("areas/validate", body, JsonObject.class, null).onSuccess(new Continuation<JsonObject, Boolean>() {
            @Override
            public Boolean then(Task<JsonObject> task) {
                JsonObject answer = task.getResult();
                boolean valid = answer.get("valid").getAsBoolean();
                if (valid && answer.has("latitude")) {
                    location.setLatitude(answer.get("latitude").getAsDouble());
                    location.setLongitude(answer.get("longitude").getAsDouble());
                }
                return valid;
            }
        });
    }
}
