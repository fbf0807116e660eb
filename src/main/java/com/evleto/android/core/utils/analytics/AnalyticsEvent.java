/*
 * Holds one analytics event as a name plus a JSON object of properties, which the factory fills in
 * and the tracker sends.
 */
package com.evleto.android.core.utils.analytics;

import org.json.JSONObject;

public class AnalyticsEvent {

    private String name;
    private JSONObject properties;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public void setProperties(JSONObject properties) {
        this.properties = properties;
    }
}
