package com.evleto.android.core.utils;

import com.evleto.android.core.App;
import com.evleto.android.core.model.Cart;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Order2;

public class FeatureFlags {
    /**
     * The order is only read after both global checks pass, and only delivery orders qualify.
     */
    public static boolean isOrderTrackingEnabledFor(Order2 order2, ExpeditionType expeditionType) {
        return App.getRemoteConfig().getBoolean("enable_order_tracking", false) && App.getInstance().isOrderTrackingAvailable() && order2.supportsOrderTracking() && expeditionType == ExpeditionType.DELIVERY;
    }

    public static boolean isOrderTrackingEnabled() {
        return App.getRemoteConfig().getBoolean("enable_order_tracking", false) && App.getInstance().isOrderTrackingAvailable();
    }

    /**
     * Never in branded apps. A cart whose total is exactly 0.0 is excluded.
     */
    public static boolean canShareMeal(Order2 order2, Cart cart) {
        boolean enabled = !App.getInstance().isBrandedApp() && App.getRemoteConfig().getBoolean("enable_share_the_meal", false);
        return enabled && order2.supportsShareTheMeal() && PriceCalculator.calculateTotal(cart.getItems(), cart) != 0.0d;
    }

    public static boolean isBrandedOnboardingEnabled() {
        // Unlike the other flags this defaults to true, but branded apps always get false.
        return App.getRemoteConfig().getBoolean("enable_enable_branded_onboarding", true) && !App.getInstance().isBrandedApp();
    }

    public static boolean isOnlineOrderAllowed(Order2 order2) {
        return !App.getInstance().isBrandedApp() && order2.isOnlineOrderEnabled();
    }
}
