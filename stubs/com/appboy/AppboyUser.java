// Stand-in for the Braze (Appboy) marketing SDK, which no registry serves: one user's
// attributes, kept in memory.
package com.appboy;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Attributes of one user. Custom attribute values are a String, an unmodifiable List of String
 * (from an array) or a Date (from "to now"); a null value is stored as null. Setters with a null
 * or empty key do nothing.
 */
public class AppboyUser {
    private final Map<String, Object> customAttributes = new LinkedHashMap<>();
    private String email;

    public synchronized void setEmail(String email) {
        this.email = email;
    }

    public synchronized String getEmail() {
        return email;
    }

    /** Phone and names are not kept: nothing reads them back from this stand-in. */
    public void setPhoneNumber(String phoneNumber) {
    }

    public void setFirstName(String firstName) {
    }

    public void setLastName(String lastName) {
    }


    public synchronized void setCustomUserAttribute(String key, String value) {
        if (isBlank(key)) {
            return;
        }
        customAttributes.put(key, value);
    }

    /** Stores a copy of the array as an unmodifiable List. */
    public synchronized void setCustomAttributeArray(String key, String[] values) {
        if (isBlank(key)) {
            return;
        }
        customAttributes.put(key, values == null
                ? null : Collections.unmodifiableList(Arrays.asList(values.clone())));
    }

    /** Stores the current time as a Date. */
    public synchronized void setCustomUserAttributeToNow(String key) {
        if (isBlank(key)) {
            return;
        }
        customAttributes.put(key, new Date());
    }

    /** Returns a snapshot of the custom attributes in the order they were first set. */
    public synchronized Map<String, Object> getCustomAttributes() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(customAttributes));
    }

    private static boolean isBlank(String key) {
        return key == null || key.isEmpty();
    }
}
