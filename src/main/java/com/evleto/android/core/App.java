package com.evleto.android.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.evleto.android.connectivity.utils.Settings;
import com.evleto.android.core.model.User;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.ui.home.HomeActivity;
import com.evleto.android.core.utils.AppConfig;
import com.evleto.android.core.utils.AppSettings;
import com.evleto.android.core.utils.analytics.AnalyticsTracker;
import com.evleto.android.core.utils.analytics.LevelSampler;
import com.evleto.android.core.utils.analytics.braze.BrazeHelper;
import com.evleto.android.core.utils.analytics.events.AdjustTracker;
import com.evleto.android.core.utils.analytics.featureflags.FeatureFlagManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.lormevo.android.widgets.util.Geocoder;
import com.squareup.picasso.Picasso;

/**
 * The application: it holds the app state and answers for the app's three stores: its
 * preferences, the settings it was built with (settings.properties) and the remote flags fetched
 * for it.
 */
public class App extends Application {

    private static final String PREFERENCES = "evleto";

    private static App instance;

    private AppState appState;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appState = new AppState(this);
        Geocoder.setServiceUrl(appState.getApiConfig().getMapsUrl());

        // The trackers are set going before anything can track. Firebase keeps its app for the
        // process, which may outlive an application object (as under test).
        Settings settings = AppSettings.getSettings();
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(settings.getString("app.firebase.appId"))
                    .setApiKey(settings.getString("app.firebase.apiKey"))
                    .setProjectId(settings.getString("app.firebase.projectId"))
                    .setGcmSenderId(settings.getString("app.firebase.senderId"))
                    .build());
        }
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // Kept from an earlier application object of this process.
        }
        AnalyticsTracker.getInstance().configure(AnalyticsTracker.TrackingLevel.LEVEL_2.getValue(),
                new LevelSampler(settings.getString("app.our.mp.levels"), appState.getUser()));
        AdjustTracker.getInstance().initialize(this);
        BrazeHelper.initialize(this, HomeActivity.class);
        FeatureFlagManager.configure(this);
        FeatureFlagManager.identifyUser(appState.getUser());
        FeatureFlagManager.fetchFeatures(null);
    }

    public Context getContext() {
        return this;
    }

    public AppState getAppState() {
        return appState;
    }

    public static SharedPreferences getPreferences() {
        return instance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getIntPreference(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    /**
     * The remote flags, as FeatureFlagManager stored them after its last fetch.
     */
    public static SharedPreferences getRemoteConfig() {
        return getPreferences();
    }

    public static boolean getFlag(String key, boolean defaultValue) {
        return getRemoteConfig().getBoolean(key, defaultValue);
    }

    public static boolean getBooleanSetting(String key, boolean defaultValue) {
        return AppSettings.getSettings().getBoolean(key, defaultValue);
    }

    private static AppConfig config() {
        return AppSettings.getAppConfig();
    }

    /**
     * A branded app is a chain's own app rather than the platform's.
     */
    public boolean isBrandedApp() {
        return config().isBrandedEnabled();
    }

    /**
     * A branded app keeps its customers' cards under its own app id.
     */
    public String getBrandedUserId() {
        return config().getAppId();
    }

    public boolean isGuest() {
        User user = appState.getUser();
        return user == null || user.isGuest();
    }

    /**
     * A branded app lists its places only when the chain has several.
     */
    public boolean isPlaceListEnabled() {
        return config().isMultiLocationRestaurant();
    }

    public boolean isOrderTrackingAvailable() {
        return config().isHasOrderTracking();
    }

    /**
     * The shops of a branded app all carry the chain's name, so they go by their alternate names.
     */
    public boolean useAlternateName() {
        return isBrandedApp();
    }

    /**
     * A branded app that needs no location picked has nothing to search.
     */
    public boolean skipsRestaurantSearch() {
        return isBrandedApp() && !config().isPickLocationRequired();
    }

    /**
     * Without distinct delivery areas there is no area to look an address up in.
     */
    public boolean skipsAddressLookup() {
        return !config().isHasDistinctDeliveryAreas();
    }
}
