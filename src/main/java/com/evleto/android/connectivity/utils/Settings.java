package com.evleto.android.connectivity.utils;

import java.util.Properties;

/**
 * The app's build settings, read from assets/settings.properties.
 */
public class Settings {

    private static final String ENVIRONMENT = "app.environment";

    private final Properties properties;

    public Settings(Properties properties) {
        this.properties = properties;
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * The environment the settings were made for ("dev" or "prod"); "dev" when they name none.
     */
    public String getEnvironment() {
        return properties.getProperty(ENVIRONMENT, "dev");
    }
}
