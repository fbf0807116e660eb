package com.evleto.android.core.utils;

import android.content.res.AssetManager;

import com.evleto.android.connectivity.utils.Settings;
import com.evleto.android.core.App;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppSettings {
    private static AppConfig appConfig = null;
    private static final String logTag = AppSettings.class.toString();
    private static Settings settings;

    private AppSettings() {
    }

    /**
     * Loaded once and cached. A missing settings.properties yields empty Properties, logged only
     * at debug level.
     */
    public static Settings getSettings() {
        if (settings == null) {
            settings = new Settings(loadSettingsProperties());
        }
        return settings;
    }

    private static Properties loadSettingsProperties() {
        AssetManager assets = App.getInstance().getContext().getAssets();
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            try {
                inputStream = assets.open("settings.properties");
                properties = new Properties();
                properties.load(inputStream);
            } catch (IOException e) {
                Logger.logDebug(logTag, "Cannot read settings from specified resource [settings.properties] :" + e.getMessage());
            }
            // The finally block closes the stream after this return value is computed.
            return properties;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    Logger.logDebug(logTag, "Cannot close stream opened for loading settings! " + e2.getMessage());
                }
            }
        }
    }

    /**
     * Built once from the cached settings; later calls return the same object.
     */
    public static AppConfig getAppConfig() {
        Settings settings2 = getSettings();
        if (appConfig == null) {
            appConfig = new AppConfig();
            appConfig.setAppCode(settings2.getString("app.code"));
            appConfig.setAppId(settings2.getString("app.appId"));
            appConfig.setBrandedEnabled(settings2.getBoolean("app.branded_enabled", false));
            appConfig.setVirtualFacebookAppId(settings2.getString("app.virtual_facebook_app_id"));
            appConfig.setHasMerchantLogin(settings2.getBoolean("app.has_merchant_login", false));
            appConfig.setHasLormeVoLogin(settings2.getBoolean("app.has_lormeVo_login", false));
            appConfig.setHasPayments(settings2.getBoolean("app.has_payments", false));
            appConfig.setMultiLocationRestaurant(settings2.getBoolean("app.multi_location_restaurant", false));
            appConfig.setPickLocationRequired(settings2.getBoolean("app.pick_location_required", false));
            appConfig.setHasDistinctDeliveryAreas(settings2.getBoolean("app.has_distinct_delivery_areas", false));
            appConfig.setHasLoyaltyPoints(settings2.getBoolean("app.has_loyalty_points", false));
            appConfig.setHasOrderTracking(settings2.getBoolean("app.has_order_tracking", false));
            appConfig.setHasReviews(settings2.getBoolean("app.has_reviews", false));
            appConfig.setLandingPageActionKeys(settings2.getString("app.landing_page_action_keys"));
            appConfig.setDeliveryTitle(settings2.getString("app.delivery.title"));
            appConfig.setExternalPageUrl(settings2.getString("app.externalPage.url"));
            appConfig.setVirtualAppName(settings2.getString("app.virtual_appName"));
        }
        return appConfig;
    }
}
