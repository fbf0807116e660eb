/*
 * Carries the source label that the factory writes as the Source key of auth events.
 */
package com.evleto.android.core.utils.analytics;

public class AuthSource {

    private String source;

    public AuthSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
