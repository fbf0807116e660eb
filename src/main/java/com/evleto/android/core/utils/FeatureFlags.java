/*
 * Combines remote config switches, app-level availability and per-shop capabilities into yes/no
 * answers for order tracking, meal sharing, branded onboarding and online ordering.
 */
package com.evleto.android.core.utils;

import com.evleto.android.core.App;
import com.evleto.android.core.model.Cart;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Shop;

public class FeatureFlags {
    /**
     * The shop is only read after both global checks pass, and only delivery orders qualify.
     */
    public static boolean isOrderTrackingEnabledFor(Shop shop, ExpeditionType expeditionType) {
        return App.getRemoteConfig().getBoolean("enable_order_tracking", false) && App.getInstance().isOrderTrackingAvailable() && shop.supportsOrderTracking() && expeditionType == ExpeditionType.DELIVERY;
    }

    public static boolean isOrderTrackingEnabled() {
        // Same global checks as isOrderTrackingEnabledFor, without the shop and delivery
        // conditions.
        return App.getRemoteConfig().getBoolean("enable_order_tracking", false) && App.getInstance().isOrderTrackingAvailable();
    }

    public static boolean canShareMeal(Shop shop, Cart cart) {
        // Branded apps never offer meal sharing. The shop and cart total are read only when this
        // global check passes, and a zero total disables it.
        boolean enabled = !App.getInstance().isBrandedApp() && App.getRemoteConfig().getBoolean("enable_share_the_meal", false);
        return enabled && shop.supportsShareTheMeal() && PriceCalculator.calculateTotal(cart.getItems(), cart) != 0.0d;
    }

    public static boolean isBrandedOnboardingEnabled() {
        // Unlike the other remote switches, this key is read with a default of true.
        return App.getRemoteConfig().getBoolean("enable_enable_branded_onboarding", true) && !App.getInstance().isBrandedApp();
    }

    public static boolean isOnlineOrderAllowed(Shop shop) {
        return !App.getInstance().isBrandedApp() && shop.isOnlineOrderEnabled();
    }
}
