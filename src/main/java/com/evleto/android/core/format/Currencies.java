package com.evleto.android.core.format;

import com.evleto.android.core.utils.AppSettings;

/**
 * Currency codes for prices.
 */
public class Currencies {

    /**
     * The currency of the app's region, as its settings give it.
     */
    public static String getDefault() {
        return AppSettings.getSettings().getString("app.region.currency");
    }
}
