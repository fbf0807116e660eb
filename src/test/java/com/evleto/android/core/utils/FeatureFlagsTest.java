/*
 * Checks the static gates in FeatureFlags. Each gate combines a remote boolean stored through
 * App.putBoolean, a switch on the shared app config, and where given a shop's own capability, the
 * cart or the expedition type. Each test first shows a gate false or true, then changes one input
 * at a time and checks the result.
 */
package com.evleto.android.core.utils;

import com.evleto.android.core.App;
import com.evleto.android.core.model.Cart;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Shop;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsTest {

    private final Gson gson = new Gson();
    /**
     * Only the three capability fields are set, so this shop passes each shop check the tests
     * make, while plainShop is the failing case for all three.
     */
    private final Shop capableShop = gson.fromJson("{\"orderTracking\":true,\"shareTheMeal\":true,\"onlineOrder\":true}", Shop.class);
    private final Shop plainShop = new Shop();
    /**
     * One line of 2 × 12.5 gives a cart worth 25, enough for the share-the-meal check; an empty
     * Cart is the zero case.
     */
    private final Cart cart = gson.fromJson("{\"items\":[{\"unitPrice\":12.5,\"quantity\":2}]}", Cart.class);

    /**
     * Tests turn branding on in the shared app config, so it is switched off after each one to
     * keep that state out of the next test.
     */
    @After
    public void unbrand() {
        AppSettings.getAppConfig().setBrandedEnabled(false);
    }

    @Test
    public void orderTrackingNeedsTheRemoteFlagTheSettingTheShopAndDelivery() {
        assertFalse(FeatureFlags.isOrderTrackingEnabled());
        App.putBoolean("enable_order_tracking", true);
        assertTrue(FeatureFlags.isOrderTrackingEnabled());
        assertTrue(FeatureFlags.isOrderTrackingEnabledFor(capableShop, ExpeditionType.DELIVERY));
        assertFalse(FeatureFlags.isOrderTrackingEnabledFor(capableShop, ExpeditionType.PICKUP));
        assertFalse(FeatureFlags.isOrderTrackingEnabledFor(plainShop, ExpeditionType.DELIVERY));
        // With the remote flag still on, turning the config switch off makes the gate false. The
        // finally puts it back so a failing assertion cannot leave it off.
        AppSettings.getAppConfig().setHasOrderTracking(false);
        try {
            assertFalse(FeatureFlags.isOrderTrackingEnabled());
        } finally {
            AppSettings.getAppConfig().setHasOrderTracking(true);
        }
    }

    @Test
    public void shareTheMealNeedsTheFlagAShopThatTakesPartAndACartWorthSomething() {
        assertFalse(FeatureFlags.canShareMeal(capableShop, cart));
        App.putBoolean("enable_share_the_meal", true);
        assertTrue(FeatureFlags.canShareMeal(capableShop, cart));
        assertFalse(FeatureFlags.canShareMeal(plainShop, cart));
        assertFalse(FeatureFlags.canShareMeal(capableShop, new Cart()));
        // Branding alone turns sharing off, even with the flag on, a taking-part shop and a cart
        // worth 25.
        AppSettings.getAppConfig().setBrandedEnabled(true);
        assertFalse(FeatureFlags.canShareMeal(capableShop, cart));
    }

    @Test
    public void brandedAppsGetNoOnboardingAndNoOnlineOrders() {
        assertTrue(FeatureFlags.isBrandedOnboardingEnabled());
        assertTrue(FeatureFlags.isOnlineOrderAllowed(capableShop));
        assertFalse(FeatureFlags.isOnlineOrderAllowed(plainShop));
        // Before any put for this key the gate reads true; storing false turns it off.
        App.putBoolean("enable_enable_branded_onboarding", false);
        assertFalse(FeatureFlags.isBrandedOnboardingEnabled());
        App.putBoolean("enable_enable_branded_onboarding", true);
        // The flag is set back to true first, so the falses that follow come from branding alone.
        AppSettings.getAppConfig().setBrandedEnabled(true);
        assertFalse(FeatureFlags.isBrandedOnboardingEnabled());
        assertFalse(FeatureFlags.isOnlineOrderAllowed(capableShop));
    }
}
