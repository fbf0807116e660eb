package com.evleto.android.core.format;

import java.util.Currency;
import java.util.Locale;

/**
 * Currency codes for prices.
 */
public class Currencies {

    private static final String PLATFORM_CURRENCY = "RON";

    /**
     * The currency of the device's country, or the platform's own when the locale names no
     * country.
     */
    public static String getDefault() {
        try {
            return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return PLATFORM_CURRENCY;
        }
    }
}
