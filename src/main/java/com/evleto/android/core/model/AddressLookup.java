package com.evleto.android.core.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * What the platform knows of a point: the service area it lies in, and the picture and news of
 * that area. A lookup without an area id found no area at all; a fully served area names no
 * service area.
 */
public class AddressLookup implements Serializable {

    private String areaId;
    private String serviceArea;
    private String imageUrl;
    private NewsInfo news;

    public boolean isValid() {
        return !TextUtils.isEmpty(areaId);
    }

    public boolean hasServiceArea() {
        return !TextUtils.isEmpty(serviceArea);
    }

    public String getServiceArea() {
        return serviceArea;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The area's news, or null when it has none.
     */
    public NewsInfo getNews() {
        return news;
    }
}
