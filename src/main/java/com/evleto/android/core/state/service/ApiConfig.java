package com.evleto.android.core.state.service;

import com.evleto.android.core.utils.AppSettings;

/**
 * Where the platform's API and the maps API are, as the app's settings say.
 */
public class ApiConfig {

    public String getBaseUrl() {
        return AppSettings.getSettings().getString("app.api.url");
    }

    public String getMapsUrl() {
        return AppSettings.getSettings().getString("app.maps.url");
    }

    public String getMapsApiKey() {
        return AppSettings.getSettings().getString("app.maps.api.key");
    }
}
