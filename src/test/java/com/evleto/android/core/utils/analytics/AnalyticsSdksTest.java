/*
 * Exercises the app's analytics wrappers for Adjust, the GTM tracker, Braze and the FunWithFlags
 * feature-flag client, then reads back what each SDK was handed. GTM calls are read as Firebase
 * events, which land in SdkShadows.FIREBASE_EVENTS through the shadow named in the Config
 * annotation. Adjust packages are collected after SdkShadows.captureAdjust, and Braze calls are
 * read from the Appboy instance. The before-hook empties the Firebase list and resets Appboy so
 * each test starts with nothing logged. JUnit builds a fresh instance per test, so adding the shop
 * to the chain fixture in two tests does not pile up.
 */
package com.evleto.android.core.utils.analytics;

import android.os.Bundle;

import com.adjust.sdk.ActivityPackage;
import com.appboy.Appboy;
import com.evleto.android.connectivity.ApiError;
import com.evleto.android.core.App;
import com.evleto.android.core.checkout.CheckoutTask;
import com.evleto.android.core.data.ShopListItem;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.Cart;
import com.evleto.android.core.model.CartItem;
import com.evleto.android.core.model.Chain;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Filters;
import com.evleto.android.core.model.Order;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.User;
import com.evleto.android.core.model.Voucher;
import com.evleto.android.core.ui.home.PlacesState;
import com.evleto.android.core.utils.analytics.braze.BrazeHelper;
import com.evleto.android.core.utils.analytics.braze.UserAttribute;
import com.evleto.android.core.utils.analytics.events.AdjustTracker;
import com.evleto.android.core.utils.analytics.events.OrderDetails;
import com.evleto.android.core.utils.analytics.featureflags.FeatureFlagManager;
import com.evleto.android.core.utils.analytics.gtm.GtmTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import fwfd.com.fwfsdk.FunWithFlags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SdkShadows.ShadowFirebaseAnalytics.class}, instrumentedPackages = {"com.google.firebase.analytics"})
public class AnalyticsSdksTest {

    private final Gson gson = new Gson();
    // The single zone's square area spans latitudes 45.6 to 45.7 and longitudes 25.5 to 25.7. The
    // saved address at 45.65, 25.6 therefore lies inside it and one at 46.5 lies outside. Its 40
    // minimum, 30-minute time and 9.5 fee are what the detail and purchase assertions read back.
    private final Shop shop = gson.fromJson("{\"id\":\"s1\",\"name\":\"Pizza Sole\",\"chainId\":\"c1\",\"rating\":4.5,\"ratingCount\":12,"
            + "\"deliveryZones\":[{\"area\":[[45.6,25.5],[45.7,25.5],[45.7,25.7],[45.6,25.7]],\"deliveryTime\":30,\"minimumOrderValue\":40,"
            + "\"fee\":9.5,\"freeFrom\":100,\"freeLabel\":\"Free\"}]}", Shop.class);
    private final Chain chain = gson.fromJson("{\"id\":\"c1\",\"name\":\"Sole\",\"branchId\":\"b2\",\"cuisines\":[\"Pizza\",\"Pasta\"]}", Chain.class);
    private final Address address = gson.fromJson("{\"street\":\"Strada Lunga 3\",\"city\":\"Brasov\",\"latitude\":45.65,\"longitude\":25.6}", Address.class);

    @Before
    public void clear() {
        SdkShadows.FIREBASE_EVENTS.clear();
        Appboy.reset();
    }

    // Each parameter kind is read as one string and parsed as a JSON object, so single fields can
    // be asserted.
    private static org.json.JSONObject params(ActivityPackage event, String kind) throws Exception {
        return new org.json.JSONObject(event.getParameters().get(kind));
    }

    @Test
    public void adjustEventsCarryTheirCallbackAndPartnerParameters() throws Exception {
        // INTERNET is granted on install; Robolectric grants it on request.
        org.robolectric.Shadows.shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.INTERNET);
        // Capture starts before any tracking call so all four events below are collected.
        // adjustEvents(4) asks for the four packages, which are then read by position in call
        // order.
        SdkShadows.captureAdjust();
        OrderDetails details = new OrderDetails(shop, Arrays.asList("Pizza", "Pasta"), "u1",
                gson.fromJson("{\"id\":\"v1\",\"value\":12.5}", Voucher.class), ExpeditionType.PICKUP, true, 80.25, true);
        details.setOrder(gson.fromJson("{\"id\":\"o9\"}", Order.class));
        AdjustTracker.getInstance().trackOrder(details);
        // The two rejections differ only in error type. Stale data is reported as the word
        // outdated under callback parameters, while not found is reported as the code 404 under
        // partner parameters.
        AdjustTracker.getInstance().trackVoucherRejected("v1", new ApiError(ApiError.ErrorType.STALE_DATA, "old"));
        AdjustTracker.getInstance().trackVoucherRejected("v1", new ApiError(ApiError.ErrorType.NOT_FOUND, "gone"));

        List<ShopListItem> shops = gson.fromJson("[{\"id\":\"s1\",\"name\":\"A\",\"chainId\":\"c1\"},{\"id\":\"s2\",\"name\":\"B\",\"chainId\":\"c2\"}]",
                new TypeToken<List<ShopListItem>>() {}.getType());
        // The second argument becomes the category and the third the search query. The shop ids go
        // out as one JSON array string.
        AdjustTracker.getInstance().trackSearch(shops, "Pizza", "sole");

        List<ActivityPackage> events = SdkShadows.adjustEvents(4);
        ActivityPackage order = events.get(0);
        assertEquals("logdz3", order.getParameters().get("event_token"));
        assertEquals("o9", params(order, "callback_params").getString("transaction_id"));
        assertEquals("pickup", params(order, "partner_params").getString("expedition_type"));
        // The voucher value of 12.5 is sent with two decimals as 12.50, while the total of 80.25
        // already has two.
        assertEquals("12.50", params(order, "callback_params").getString("voucher_value"));
        assertEquals("80.25", params(order, "partner_params").getString("total_transaction"));
        assertEquals("card", params(order, "callback_params").getString("payment_method"));
        assertEquals("4.5", params(order, "callback_params").getString("rating_score"));
        assertEquals("s1", params(order, "partner_params").getString("fb_content_id"));
        assertEquals("RON", params(order, "partner_params").getString("fb_currency"));
        assertEquals("outdated", params(events.get(1), "callback_params").getString("voucher_rejection_reason"));
        assertEquals("404", params(events.get(2), "partner_params").getString("voucher_rejection_reason"));
        ActivityPackage search = events.get(3);
        assertEquals("[\"s1\",\"s2\"]", params(search, "partner_params").getString("vendor_ids"));
        assertEquals("sole", params(search, "callback_params").getString("search_query"));
        assertEquals("Pizza", params(search, "callback_params").getString("category"));
    }

    @Test
    public void gtmEventsCarryTheirBundleKeys() {
        // The saved address and a delivery cart are app state, not call arguments. The list
        // event's city, latitude and expedition type must come from them.
        App.getInstance().getAppState().getAddressStore().saveAddress(address);
        App.getInstance().getAppState().setCart(gson.fromJson("{\"expeditionType\":\"DELIVERY\",\"items\":[{\"unitPrice\":20,\"quantity\":2}]}", Cart.class));
        GtmTracker gtm = GtmTracker.getInstance();

        List<ShopListItem> shops = gson.fromJson("[{\"id\":\"s1\",\"chainId\":\"c1\",\"categories\":[{\"id\":\"p\",\"name\":\"Pizza\"}]},"
                + "{\"id\":\"s2\",\"chainId\":\"c2\",\"categories\":[{\"id\":\"p\",\"name\":\"Pizza\"}]}]", new TypeToken<List<ShopListItem>>() {}.getType());
        Filters filters = gson.fromJson("{\"categories\":[{\"id\":\"p\",\"name\":\"Pizza\"},{\"id\":\"s\",\"name\":\"Sushi\"}]}", Filters.class);
        // For each filter category in order, channelIndex counts how many listed shops carry it.
        // Both shops have Pizza and neither has Sushi, giving Pizza:2,Sushi:0.
        gtm.trackShopListLoaded(shops, filters, PlacesState.NEARBY, null);
        Bundle list = SdkShadows.lastFirebaseEvent("shop_list_loaded");
        assertEquals("s1,s2", list.getString("shopIds"));
        assertEquals("Pizza:2,Sushi:0", list.getString("channelIndex"));
        assertEquals("nearby", list.getString("shopListType"));
        assertEquals("delivery", list.getString("expeditionType"));
        assertEquals("Brasov", list.getString("locationCity"));
        assertEquals("45.65", list.getString("locationLat"));

        // Minimum order 40, delivery time 30 and fee 9.5 match the shop's one delivery zone, the
        // fee formatted as 9.50. Pickup below is spelled pick up, with a space.
        gtm.trackShopDetailsLoaded(chain, shop, "list", true, ExpeditionType.DELIVERY);
        Bundle details = SdkShadows.lastFirebaseEvent("shop_details_loaded");
        assertEquals(40f, details.getFloat("shopMinimumOrderValue"), 0);
        assertEquals(30, details.getInt("shopDeliveryTime"));
        assertEquals("9.50", details.getString("shopDeliveryFee"));
        assertEquals("Sole", details.getString("chainName"));
        assertEquals("delivery", details.getString("expeditionType"));
        gtm.trackShopDetailsLoaded(chain, shop, "list", true, ExpeditionType.PICKUP);
        assertEquals("pick up", SdkShadows.lastFirebaseEvent("shop_details_loaded").getString("expeditionType"));

        // The shop is put into the chain and the chain selected, so the add-to-cart event finds a
        // selected chain holding this shop in app state.
        chain.getShops().add(shop);
        App.getInstance().getAppState().setSelectedChain(chain);
        // The expected unit sale price is the product's price of 8, not the item's unitPrice of
        // 8.5. The SKU comes from the chosen option's variant.
        gtm.trackAddToCart(gson.fromJson("{\"product\":{\"name\":\"Soup\",\"price\":8},\"quantity\":3,\"unitPrice\":8.5,"
                + "\"option\":{\"variant\":{\"sku\":\"SOUP-L\"}}}", CartItem.class));
        Bundle cart = SdkShadows.lastFirebaseEvent("add_cart_clicked");
        assertEquals("SOUP-L", cart.getString("productSku"));
        assertEquals(3, cart.getInt("productQuantity"));
        assertEquals(8.0, cart.getDouble("productUnitSalePrice"), 0);

        // cartValue reads the checkout cart, 2 × 60 = 120, not the app cart set earlier at 2 × 20
        // = 40.
        App.getInstance().getAppState().setCheckoutCart(gson.fromJson("{\"items\":[{\"unitPrice\":60,\"quantity\":2}]}", Cart.class));
        gtm.trackCheckoutLoaded();
        assertEquals(120.0, SdkShadows.lastFirebaseEvent("checkout_loaded").getDouble("cartValue"), 0);

        // With a null address the event uses the saved one, joining its street and city with a
        // comma.
        gtm.trackAddressSubmitted(null, "gps");
        assertEquals("gps", SdkShadows.lastFirebaseEvent("address_submitted").getString("locationMethod"));
        assertEquals("Strada Lunga 3, Brasov", SdkShadows.lastFirebaseEvent("address_submitted").getString("locationAddress"));

        // Outside every delivery zone the checkout still carries the cart's value.
        App.getInstance().getAppState().getAddressStore().saveAddress(gson.fromJson("{\"latitude\":46.5,\"longitude\":25.6}", Address.class));
        gtm.trackCheckoutLoaded();
        // The delivery time drops to 0 because latitude 46.5 is above the zone's 45.7 edge, yet
        // the cart value stays 120.
        assertEquals(0, SdkShadows.lastFirebaseEvent("checkout_loaded").getInt("shopDeliveryTime"));
        assertEquals(120.0, SdkShadows.lastFirebaseEvent("checkout_loaded").getDouble("cartValue"), 0);

        gtm.trackScreenView("home", "Home");
        Bundle screen = SdkShadows.lastFirebaseEvent("screen_opened");
        assertEquals("Home", screen.getString("screenName"));
        assertEquals(App.getInstance().getAppState().getUser().getId(), screen.getString("userId"));
        assertFalse(screen.getBoolean("groupOrder"));
    }

    @Test
    public void brazeHearsNothingUntilEnabledThenTheUserCartAndPurchase() {
        User user = gson.fromJson("{\"id\":\"u5\",\"email\":\"ana@evleto.ro\",\"phoneNumber\":\"0700\",\"firstName\":\"Ana\"}", User.class);
        // Both calls made before the flag is stored must leave Appboy untouched: no current user
        // id and no logged events.
        BrazeHelper.updateUser(App.getInstance(), user, true);
        BrazeHelper.logSignupStarted();
        assertNull(Appboy.getInstance(App.getInstance()).getCurrentUserId());
        assertTrue(Appboy.getInstance(App.getInstance()).getLoggedEvents().isEmpty());

        // Once the flag is stored, the same update call identifies the user and sets the email and
        // a language attribute.
        App.putBoolean("enable_braze", true);
        BrazeHelper.updateUser(App.getInstance(), user, true);
        Appboy appboy = Appboy.getInstance(App.getInstance());
        assertEquals("u5", appboy.getCurrentUserId());
        assertEquals("ana@evleto.ro", appboy.getCurrentUser().getEmail());
        assertEquals("en", appboy.getCurrentUser().getCustomAttributes().get(UserAttribute.USER_LANGUAGE.getValue()));

        // The last restaurant id joins the chain id c1 and its branch id b2 with two colons. The
        // cuisines list is passed on in the chain's order.
        BrazeHelper.logRestaurantViewed(chain, shop);
        assertEquals("c1::b2", appboy.getCurrentUser().getCustomAttributes().get(UserAttribute.LAST_RESTAURANT_ID.getValue()));
        assertEquals(Arrays.asList("Pizza", "Pasta"), appboy.getCurrentUser().getCustomAttributes().get(UserAttribute.LAST_RESTAURANT_CUISINES.getValue()));

        List<CartItem> items = gson.fromJson("[{\"product\":{\"id\":\"p1\",\"name\":\"Salad\",\"price\":20},\"quantity\":1},"
                + "{\"product\":{\"id\":\"p2\",\"name\":\"Cola\",\"price\":8},\"quantity\":3}]", new TypeToken<List<CartItem>>() {}.getType());
        // Cola is expected over Salad; the fixture gives it both the larger quantity, 3 to 1, and
        // the larger line total, 24 to 20.
        BrazeHelper.logAbandonedCart(items);
        assertEquals("Cola", appboy.getCurrentUser().getCustomAttributes().get(UserAttribute.ABANDONED_MENU_ITEM_NAME.getValue()));

        // The order's one redeemed voucher item carries the code that the second Braze event
        // reports as voucher_code.
        Order order = gson.fromJson("{\"id\":\"o1\",\"items\":[{\"voucher\":true,\"redeemed\":true,\"vouchers\":[{\"code\":\"SPRING\",\"value\":10}]}]}", Order.class);
        Cart cart = gson.fromJson("{\"items\":[{\"unitPrice\":45,\"quantity\":2}]}", Cart.class);
        chain.getShops().add(shop);
        // Checkout clears the abandoned item to an empty string and records the city of the
        // address handed to the task.
        BrazeHelper.onCheckout(new CheckoutTask(chain, cart, order, address, null, null), user, "order-1");
        assertEquals("", appboy.getCurrentUser().getCustomAttributes().get(UserAttribute.ABANDONED_MENU_ITEM_NAME.getValue()));
        assertEquals("Brasov", appboy.getCurrentUser().getCustomAttributes().get(UserAttribute.LAST_ORDERED_CITY.getValue()));
        List<Appboy.LoggedEvent> events = appboy.getLoggedEvents();
        assertEquals("app_order", events.get(0).getName());
        assertEquals("SPRING", events.get(1).getProperties().get("voucher_code"));
        Appboy.Purchase purchase = appboy.getPurchases().get(0);
        assertEquals("order-1", purchase.getProductId());
        // The price 99.5 equals the cart's 2 × 45 = 90 plus the zone fee of 9.5; the order's
        // voucher of 10 is not taken off.
        assertEquals(new BigDecimal("99.5"), purchase.getPrice());
        assertEquals("Cash", purchase.getProperties().get("payment_method"));
    }

    @Test
    public void featureFlagsAreStoredAndCompletionRunsEvenWithAVariationMissing() {
        // FunWithFlags is reset and configured again, so variations and identity from earlier
        // tests do not carry in.
        FunWithFlags.reset();
        FeatureFlagManager.configure(App.getInstance());
        FeatureFlagManager.identifyUser(App.getInstance().getAppState().getUser());
        FunWithFlags flags = FunWithFlags.getInstance();
        // Each flag name maps to an App boolean: braze to enable_braze, android-order-tracking to
        // enable_order_tracking, android-sharethemeal to enable_share_the_meal.
        flags.setVariation("local-flags-env", null, "braze", true);
        flags.setVariation("local-flags-env", null, "android-order-tracking", true);
        flags.setVariation("local-flags-env", null, "android-sharethemeal", true);
        AtomicInteger completions = new AtomicInteger();
        // The completion callback runs once per fetch, so the counter reads 1 here and 2 after the
        // second fetch.
        FeatureFlagManager.fetchFeatures(completions::incrementAndGet);
        assertTrue(App.getBoolean("enable_braze", false));
        assertTrue(App.getBoolean("enable_order_tracking", false));
        assertTrue(App.getBoolean("enable_share_the_meal", false));
        assertEquals(1, completions.get());

        // Without the server's variations the stored values come back as fallbacks.
        FunWithFlags.reset();
        FeatureFlagManager.configure(App.getInstance());
        // Only braze gets a variation this time, and it overwrites the stored true. Share-the-meal
        // has none, so it keeps its stored true even though the default asked for is false.
        FunWithFlags.getInstance().setVariation("local-flags-env", null, "braze", false);
        FeatureFlagManager.fetchFeatures(completions::incrementAndGet);
        assertFalse(App.getBoolean("enable_braze", true));
        assertTrue(App.getBoolean("enable_share_the_meal", false));
        assertEquals(2, completions.get());
    }
}
