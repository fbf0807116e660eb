/*
 * Keeps up to five searched locations, newest at index 0, as a Gson JSON list under one stored
 * key, and loads them back when constructed. Each save moves a location to the front, drops older
 * entries with its address line, trims the tail, writes the whole list back and reports it to the
 * GTM tracker.
 */
package com.evleto.android.core.state.location;

import com.evleto.android.core.App;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.utils.analytics.gtm.GtmTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The locations restaurants were last searched around, newest first, kept across starts.
 */
public class LocationHistory {

    private static final String KEY = "LocationHistory";
    private static final int SIZE = 5;

    private final Gson gson = new Gson();
    private final List<SearchLocation> locations;

    public LocationHistory() {
        String saved = App.getString(KEY);
        List<SearchLocation> loaded = saved == null ? null
                : gson.<List<SearchLocation>>fromJson(saved, new TypeToken<List<SearchLocation>>() {}.getType());
        // A missing key or stored JSON null both leave an empty list that saves can grow.
        locations = loaded != null ? loaded : new ArrayList<SearchLocation>();
    }

    public SearchLocation getLastLocation() {
        return locations.isEmpty() ? null : locations.get(0);
    }

    public List<SearchLocation> getRecentLocations() {
        return locations;
    }

    /**
     * Puts the location first, dropping an earlier entry with the same address line, and reports
     * where it was chosen.
     */
    public void saveLocation(SearchLocation location, String source) {
        for (Iterator<SearchLocation> it = locations.iterator(); it.hasNext(); ) {
            // Matching is by address line alone, and every matching entry is removed, not only the
            // first.
            if (it.next().getAddressLine().equals(location.getAddressLine())) {
                it.remove();
            }
        }
        locations.add(0, location);
        // Example: with five saved and a new line added, the list holds six for a moment and index
        // 5, the oldest, is removed.
        while (locations.size() > SIZE) {
            locations.remove(SIZE);
        }
        // The whole list is rewritten on every save, so the stored copy always matches memory
        // after this call.
        App.putString(KEY, gson.toJson(locations));
        GtmTracker.getInstance().trackAddressSubmitted(location, source);
    }
}
