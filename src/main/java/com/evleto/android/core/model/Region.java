/*
 * Holds the code, name and currency given to the constructor. There are no setters.
 */
package com.evleto.android.core.model;

import java.io.Serializable;

/**
 * A country or region the platform serves, with its currency.
 */
public class Region implements Serializable {

    private String code;
    private String name;
    /**
     * Stored as passed. AppState fills it from the app.region.currency setting.
     */
    private String currency;

    public Region(String code, String name, String currency) {
        this.code = code;
        this.name = name;
        this.currency = currency;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }
}
