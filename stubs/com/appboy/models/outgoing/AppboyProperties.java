// Stand-in for the Braze (Appboy) marketing SDK, which no registry serves: named values attached
// to an event or purchase.
package com.appboy.models.outgoing;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Values are kept as given (String or Double); adding a key again replaces its value. */
public class AppboyProperties {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public AppboyProperties addProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public AppboyProperties addProperty(String key, double value) {
        properties.put(key, value);
        return this;
    }

    /** Read-only view of the properties in the order they were first added. */
    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(properties);
    }
}
