/*
 * Loads settings.properties from the app's assets into a Settings object on the first request and
 * builds an AppConfig from it on the first getAppConfig call. Both are kept in static fields
 * behind a plain null check and reused afterwards. An AppConfig that has already been built does
 * not pick up later changes to Settings.
 */
package com.evleto.android.core.utils;

import android.content.res.AssetManager;

import com.evleto.android.connectivity.utils.Settings;
import com.evleto.android.core.App;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppSettings {
    private static AppConfig appConfig = null;
    /**
     * Class.toString yields "class " followed by the fully qualified name, which serves as the
     * debug log tag.
     */
    private static final String logTag = AppSettings.class.toString();
    private static Settings settings;

    private AppSettings() {
    }

    /**
     * Built on the first call; later calls return the same instance.
     */
    public static Settings getSettings() {
        if (settings == null) {
            settings = new Settings(loadSettingsProperties());
        }
        return settings;
    }

    /**
     * A missing or unreadable asset is only logged at debug level. Whatever was loaded before the
     * failure, possibly nothing, is still returned, so getSettings builds a Settings from it
     * anyway.
     */
    private static Properties loadSettingsProperties() {
        AssetManager assets = App.getInstance().getContext().getAssets();
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            // The inner try handles open and load failures; the outer finally closes the stream
            // after the return value is computed, and a failed close is also only logged.
            try {
                inputStream = assets.open("settings.properties");
                properties.load(inputStream);
            } catch (IOException e) {
                Logger.logDebug(logTag, "Cannot read settings from specified resource [settings.properties] :" + e.getMessage());
            }
            return properties;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.logDebug(logTag, "Cannot close stream opened for loading settings! " + e.getMessage());
                }
            }
        }
    }

    public static AppConfig getAppConfig() {
        // Settings is fetched on every call, before the cache check, so the first getAppConfig
        // also triggers the asset load.
        Settings loadedSettings = getSettings();
        if (appConfig == null) {
            appConfig = new AppConfig();
            appConfig.setAppCode(loadedSettings.getString("app.code"));
            appConfig.setAppId(loadedSettings.getString("app.appId"));
            // Boolean keys fall back to false when absent; string keys are passed through as
            // Settings returns them.
            appConfig.setBrandedEnabled(loadedSettings.getBoolean("app.branded_enabled", false));
            appConfig.setVirtualFacebookAppId(loadedSettings.getString("app.virtual_facebook_app_id"));
            appConfig.setHasMerchantLogin(loadedSettings.getBoolean("app.has_merchant_login", false));
            appConfig.setHasLormeVoLogin(loadedSettings.getBoolean("app.has_lormeVo_login", false));
            appConfig.setHasPayments(loadedSettings.getBoolean("app.has_payments", false));
            appConfig.setMultiLocationRestaurant(loadedSettings.getBoolean("app.multi_location_restaurant", false));
            appConfig.setPickLocationRequired(loadedSettings.getBoolean("app.pick_location_required", false));
            appConfig.setHasDistinctDeliveryAreas(loadedSettings.getBoolean("app.has_distinct_delivery_areas", false));
            appConfig.setHasLoyaltyPoints(loadedSettings.getBoolean("app.has_loyalty_points", false));
            appConfig.setHasOrderTracking(loadedSettings.getBoolean("app.has_order_tracking", false));
            appConfig.setHasReviews(loadedSettings.getBoolean("app.has_reviews", false));
            appConfig.setLandingPageActionKeys(loadedSettings.getString("app.landing_page_action_keys"));
            appConfig.setDeliveryTitle(loadedSettings.getString("app.delivery.title"));
            appConfig.setExternalPageUrl(loadedSettings.getString("app.externalPage.url"));
            appConfig.setVirtualAppName(loadedSettings.getString("app.virtual_appName"));
        }
        return appConfig;
    }
}
