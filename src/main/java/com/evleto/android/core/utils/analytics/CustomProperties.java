/*
 * Collects string key-value pairs through chained add calls and copies them into a JSON object. A
 * repeated key keeps the last value, and copying overwrites keys already in the target.
 */
package com.evleto.android.core.utils.analytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomProperties {

    private Map<String, String> properties;
    
    public CustomProperties() {
        properties = new HashMap<String, String>();
    }

    public CustomProperties add(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public void applyTo(JSONObject object) {
        for (String key : properties.keySet()) {
            try {
                object.put(key, properties.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
