package com.evleto.android.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evleto.android.core.data.ShopListItem;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.SearchLocation;

import java.util.Locale;

/**
 * Intents for screens that are not part of this app.
 */
public class IntentFactory {

    /**
     * Views the shop on the platform's site, for the order type, naming the screen it was opened
     * from and, when there is one, the location ordered from, e.g.
     * https://evleto.ro/shops/s1?type=delivery&source=home&lat=45.64&lon=25.58.
     */
    public static Intent createShopIntent(Context context, ShopListItem shop, SearchLocation currentLocation,
                                          ExpeditionType type, String source) {
        Uri.Builder uri = new Uri.Builder().scheme("https").authority("evleto.ro")
                .appendPath("shops").appendPath(shop.getId())
                .appendQueryParameter("type", type.name().toLowerCase(Locale.US))
                .appendQueryParameter("source", source);
        if (currentLocation != null) {
            uri.appendQueryParameter("lat", String.valueOf(currentLocation.getLatitude()))
                    .appendQueryParameter("lon", String.valueOf(currentLocation.getLongitude()));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        // Only an activity can start one in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
