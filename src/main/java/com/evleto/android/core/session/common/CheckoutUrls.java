package com.evleto.android.core.session.common;

import android.net.Uri;

/**
 * Addresses of the platform's checkout pages.
 */
public class CheckoutUrls {

    /**
     * The add-card page for the user and the platform's one-time card token; baseUrl ends with "/".
     */
    public static String buildAddCardUrl(String userId, String baseUrl, String token) {
        return baseUrl + "cards/add?userId=" + Uri.encode(userId) + "&token=" + Uri.encode(token);
    }
}
