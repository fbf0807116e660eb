package com.evleto.android.core.state;

import com.evleto.android.core.model.Region;

/**
 * What the app falls back on before the user chose otherwise: the region it serves.
 */
public class DefaultSettings {

    private final Region region;

    public DefaultSettings(Region region) {
        this.region = region;
    }

    public Region getRegion() {
        return region;
    }
}
