package com.evleto.android.core.state.location;

import com.evleto.android.connectivity.ApiClient;
import com.evleto.android.core.model.Region;
import com.evleto.android.core.model.UserLocation;
import com.evleto.android.core.state.DefaultSettings;

import bolts.Continuation;
import bolts.Task;

/**
 * The region of the place the app orders to: the default one until the platform names the region
 * of a chosen address.
 */
public class LocationState {

    private final ApiClient client;
    private Region region;

    public LocationState(ApiClient client, DefaultSettings defaults) {
        this.client = client;
        this.region = defaults.getRegion();
    }

    public Region getRegion() {
        return region;
    }

    public Task<Region> refresh(UserLocation location) {
        return client.<Region>get("regions", Region.class, null, "lat", location.getLatitude(), "lon", location.getLongitude())
                .onSuccess(new Continuation<Region, Region>() {
                    @Override
                    public Region then(Task<Region> task) {
                        region = task.getResult();
                        return region;
                    }
                });
    }
}
