package com.evleto.android.core.state.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one screen to the next within the running app.
 */
public class ObjectStore {

    private final Map<String, Object> objects = new HashMap<>();

    public void put(String key, Object object) {
        objects.put(key, object);
    }

    public Object get(String key) {
        return objects.get(key);
    }
}
