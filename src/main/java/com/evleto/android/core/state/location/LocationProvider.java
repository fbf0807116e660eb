package com.evleto.android.core.state.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.evleto.android.connectivity.ApiClient;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.state.service.ApiConfig;

import java.util.List;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

/**
 * The device's position, from its GPS and network providers, and the address at a point, from the
 * maps API.
 */
public class LocationProvider {

    /**
     * The maps API's answer: the places found, nearest first.
     */
    private static class GeocodeResult {
        List<Place> results;
    }

    private static class Place {
        Address address;
    }

    private final LocationManager locationManager;
    private final ApiClient mapsClient;
    private final String apiKey;
    private LocationListener listener;

    public LocationProvider(Context context, ApiConfig config) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mapsClient = new ApiClient(config.getMapsUrl());
        apiKey = config.getMapsApiKey();
    }

    /**
     * Sends fixes from every enabled provider to the listener until stopLocationUpdates; with no
     * provider enabled the listener hears that GPS is disabled.
     */
    public void requestLocation(LocationListener listener) {
        stopLocationUpdates();
        this.listener = listener;
        boolean requested = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                requested = true;
            }
        }
        if (!requested) {
            listener.onProviderDisabled(LocationManager.GPS_PROVIDER);
        }
    }

    public void stopLocationUpdates() {
        if (listener != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
    }

    /**
     * The address nearest to the point, or null when the maps API knows none there.
     */
    public Task<Address> reverseGeocode(double latitude, double longitude, CancellationToken token) {
        return mapsClient.<GeocodeResult>get("geocode", GeocodeResult.class, token,
                "latlng", latitude + "," + longitude, "key", apiKey)
                .onSuccess(new Continuation<GeocodeResult, Address>() {
                    @Override
                    public Address then(Task<GeocodeResult> task) {
                        List<Place> results = task.getResult().results;
                        return results == null || results.isEmpty() ? null : results.get(0).address;
                    }
                }, token);
    }
}
