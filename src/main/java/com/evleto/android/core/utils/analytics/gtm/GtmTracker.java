/*
 * Builds Firebase Analytics events for screen, shop-list, shop-details, cart and checkout
 * activity, filling each Bundle from the method arguments and the shared AppState (selected chain,
 * current address, carts, user). Public track methods assemble a Bundle through the private
 * add...Params helpers and hand it to sendEvent, or to trackEvent, which first appends restaurant
 * and user keys. All calls go through one instance created when the class loads, holding a
 * FirebaseAnalytics client obtained once from the App context.
 */
package com.evleto.android.core.utils.analytics.gtm;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evleto.android.core.App;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.Product;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Chain;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.Category;
import com.evleto.android.core.model.CartItem;
import com.evleto.android.core.model.Cart;
import com.evleto.android.core.model.CategoryFilter;
import com.evleto.android.core.model.Filters;
import com.evleto.android.core.model.User;
import com.evleto.android.core.model.DeliveryZone;
import com.evleto.android.core.model.Pricing;
import com.evleto.android.core.model.OrderItem;
import com.evleto.android.core.data.ShopListItem;
import com.evleto.android.core.helpers.OrderCompletion;
import com.evleto.android.core.format.AddressFormatter;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.ui.home.PlacesState;
import com.evleto.android.core.utils.PriceCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GtmTracker {
    /**
     * Every public method routes through this one instance, created during class initialization.
     */
    public static GtmTracker getInstance() {
        return INSTANCE;
    }

    private static final GtmTracker INSTANCE = new GtmTracker();

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Runs when the class is first used, so App.getInstance() and its context must already be
     * available then.
     */
    private GtmTracker() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(App.getInstance().getContext());
    }

    /**
     * Goes through trackEvent, so restaurant and user keys are added; a product without a category
     * sends empty category strings rather than omitting the keys.
     */
    public void trackItemEvent(GtmEvent event, Product product) {
        Category category = product.getCategory(false);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.getId());
        bundle.putString("category_external_key", (category != null) ? category.getExternalKey() : "");
        bundle.putString("category_name", (category != null) ? category.getName() : "");
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, product.getPrice());

        trackEvent(event, bundle);
    }

    /**
     * Unlike sendEvent, this adds restaurant and user keys into the caller's own Bundle before
     * logging, and writes nothing to Logcat.
     */
    public void trackEvent(GtmEvent event, Bundle bundle) {
        if (this.firebaseAnalytics == null) {
            return;
        }
        addUserParams(bundle);
        this.firebaseAnalytics.logEvent(event.toString(), bundle);
    }

    /**
     * Screen views get session and group-order keys but no location keys, so locationCountry here
     * is the fixed "RO" from addUserSessionParams.
     */
    public void trackScreenView(String screenType, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screenType", screenType);
        bundle.putString("screenName", screenName);

        addUserSessionParams(bundle);
        addGroupOrderParams(bundle);

        getInstance().sendEvent(GtmEvent.DHH_SCREEN_OPENED, bundle);
    }

    public void trackAddressSubmitted(Address address, String locationMethod) {
        getInstance().trackEventWithAddress(
                GtmEvent.DHH_ADDRESS_SUBMITTED, address,
                new Pair<>("locationMethod", locationMethod)
        );
    }

    /**
     * A null address makes addLocationParams fall back to the stored current address, so the error
     * event still carries location keys when one exists.
     */
    public void trackAddressError(String errorMessage) {
        getInstance().trackEventWithAddress(
                GtmEvent.DHH_ADDRESS_ERROR_SHOWN,
                null,
                new Pair<>("errorMessage", errorMessage)
        );
    }

    public void trackShopListLoaded(List<ShopListItem> shops, Filters filters, PlacesState placesState,
            ExpeditionType expeditionType) {
        Bundle bundle = new Bundle();
        // Both shown and total counts come from the same list size here, and with no product
        // category the category keys read "all".
        addShopListParams(bundle, shops, shops.size(), filters, placesState, null);
        addLocationParams(bundle, null);
        addExpeditionParams(bundle, expeditionType);

        getInstance().sendEvent(GtmEvent.DHH_SHOP_LIST_LOADED, bundle);
    }

    public void trackShopListUpdated(List<ShopListItem> shops, int shopsTotal, Filters filters,
            PlacesState placesState, String productCategory, String shopCategory,
            ExpeditionType expeditionType, String trigger) {
        Bundle bundle = new Bundle();
        bundle.putString("shopListTrigger", trigger);
        // searchTerm holds the shop category only when no product category is chosen, e.g.
        // productCategory "pizza" gives an empty searchTerm.
        bundle.putString("searchTerm", (productCategory == null)?shopCategory:"");
        addShopListParams(bundle, shops, shopsTotal, filters, placesState, productCategory);
        addLocationParams(bundle, null);
        addExpeditionParams(bundle, expeditionType);

        getInstance().sendEvent(GtmEvent.DHH_SHOP_LIST_UPDATED, bundle);
    }

    public void trackShopDetailsLoaded(Chain chain, Shop shop, String shopClickOrigin, boolean isShopOpen,
            ExpeditionType expeditionType) {
        Bundle bundle = new Bundle();
        // These defaults are sent unchanged for pickup, for shops without delivery, and when no
        // zone matches.
        double minimumOrderValue = 0.0;
        int deliveryTime = 0;
        String deliveryFee = "";
        if (expeditionType == ExpeditionType.DELIVERY && shop.hasDelivery()) {
            Address address = getAppState().getAddressStore().getCurrentAddress();
            DeliveryZone zone = null;

            if (address != null) {
                zone = DeliveryZone.findForLocation(shop.getDeliveryZones(), address.getLatitude(), address.getLongitude());
            }

            // When no zone matched the address, the first zone is used only if its area is null;
            // otherwise the defaults stay.
            if (zone == null && shop.getDeliveryZones() != null && !shop.getDeliveryZones().isEmpty()
                    && shop.getDeliveryZones().get(0).getArea() == null) {
                zone = shop.getDeliveryZones().get(0);
            }

            if (zone != null) {
                minimumOrderValue = shop.getMinimumOrderValue(zone);
                deliveryTime = zone.getDeliveryTime();

                Cart cart = getAppState().getCart();
                Pricing.PriceQuote deliveryFeePrice;

                // The fee is looked up for the current cart's total, or for 0.0 when there is no
                // cart.
                if (cart != null) {
                    deliveryFeePrice =
                            zone.getDeliveryFee(PriceCalculator.calculateTotal(
                                    cart, null,true
                            ));
                } else {
                    deliveryFeePrice = zone.getDeliveryFee(0.0);
                }

                if (deliveryFeePrice != null) {
                    // A non-empty label wins; otherwise the amount is formatted with two decimals
                    // in US locale so the separator is a dot, e.g. 4.5 becomes "4.50".
                    deliveryFee = !TextUtils.isEmpty(deliveryFeePrice.getLabel()) ? deliveryFeePrice.getLabel() :
                            String.format(Locale.US, "%.2f", deliveryFeePrice.getAmount());
                }
            }
        }

        addLocationParams(bundle, null);
        addExpeditionParams(bundle, expeditionType);
        // shop must be non-null, since its id and name are read for the shop keys.
        addChainAndShopParams(bundle, chain, shop);

        bundle.putString("shopClickOrigin", shopClickOrigin);
        bundle.putBoolean("shopOpen", isShopOpen);
        // The Bundle stores the minimum order as a float, so the double is narrowed.
        bundle.putFloat("shopMinimumOrderValue", (float) minimumOrderValue);
        bundle.putInt("shopDeliveryTime", deliveryTime);
        bundle.putString("shopDeliveryFee", deliveryFee);

        getInstance().sendEvent(GtmEvent.DHH_SHOP_DETAILS_LOADED, bundle);
    }

    public void trackAddToCart(CartItem cartItem) {
        Bundle bundle = new Bundle();

        Chain chain = getAppState().getSelectedChain();
        // Without a selected chain no event is sent.
        if (chain == null) {
            return;
        }
        Shop shop = chain.getMainShop();

        addLocationParams(bundle, null);
        addDefaultExpeditionParams(bundle);
        addChainAndShopParams(bundle, chain, shop);

        bundle.putBoolean(
                "productDetails",
                cartItem.hasDetails()
        );
        // The SKU is empty unless the item has both an option and a variant.
        bundle.putString(
                "productSku",
                (cartItem.getOption() != null && cartItem.getOption().getVariant() != null) ? cartItem.getOption().getVariant().getSku() : ""
        );
        bundle.putInt("productQuantity", cartItem.getQuantity());
        bundle.putString("productName", (cartItem.getProduct() != null) ? cartItem.getProduct().getName() : "");
        bundle.putDouble("productUnitPrice", cartItem.getUnitPrice());
        // The sale price comes from the product, not the cart item, and is 0.0 when the item has
        // no product.
        bundle.putDouble("productUnitSalePrice", (cartItem.getProduct() != null) ? cartItem.getProduct().getSalePrice() : 0.0);

        getInstance().sendEvent(GtmEvent.DHH_ADD_CART_CLICKED, bundle);
    }

    public void trackCheckoutLoaded() {
        Bundle bundle = new Bundle();

        Chain chain = getAppState().getSelectedChain();
        if (chain == null) {
            return;
        }
        Shop shop = chain.getMainShop();

        int deliveryTime = 0;
        double cartValue = 0.0;

        // Same zone lookup as trackShopDetailsLoaded, but chosen only by whether the shop
        // delivers, not by an expedition type; only the delivery time is kept.
        if (shop.hasDelivery()) {
            Address address = getAppState().getAddressStore().getCurrentAddress();
            DeliveryZone zone = null;

            if (address != null) {
                zone = DeliveryZone.findForLocation(shop.getDeliveryZones(), address.getLatitude(), address.getLongitude());
            }

            if (zone == null && shop.getDeliveryZones() != null && !shop.getDeliveryZones().isEmpty()
                    && shop.getDeliveryZones().get(0).getArea() == null) {
                zone = shop.getDeliveryZones().get(0);
            }

            if (zone != null) {
                deliveryTime = zone.getDeliveryTime();
            }
        }

        // Cart value uses the checkout cart, not the cart read by addGroupOrderParams and
        // addExpeditionParams, and stays 0.0 when there is no checkout cart.
        Cart cart = getAppState().getCheckoutCart();
        if (cart != null) {
            cartValue = PriceCalculator.calculateTotal(cart, null,
                    false);
        }

        addLocationParams(bundle, null);
        addDefaultExpeditionParams(bundle);
        addGroupOrderParams(bundle);
        addChainAndShopParams(bundle, chain, shop);

        bundle.putInt("shopDeliveryTime", deliveryTime);
        bundle.putDouble("cartValue", cartValue);

        getInstance().sendEvent(GtmEvent.DHH_CHECKOUT_LOADED, bundle);
    }

    @SuppressWarnings("unchecked")
    public void trackEventWithAddress(GtmEvent event, Address address, Pair<String, String>... params) {
        Bundle bundle = new Bundle();

        for (Pair<String, String> param: params) {
            bundle.putString(param.first, param.second);
        }

        addLocationParams(bundle, address);
        getInstance().sendEvent(event, bundle);
    }

    /**
     * Logs the event name and Bundle to Logcat under tag GTM, then sends the Bundle without adding
     * user keys.
     */
    public void sendEvent(GtmEvent event, Bundle bundle) {
        if (this.firebaseAnalytics == null) {
            return;
        }
        android.util.Log.d("GTM", event.toString() + ": " + bundle);
        this.firebaseAnalytics.logEvent(event.toString(), bundle);
    }

    private void addUserParams(Bundle bundle) {
        // Restaurant keys are empty when no chain is selected; a null user counts as logged out
        // with flags 0.
        Chain chain = App.getInstance().getAppState().getSelectedChain();
        User user = App.getInstance().getAppState().getUser();

        bundle.putString("restaurant_id", chain != null ? chain.getId() : "");
        bundle.putString("restaurant_name", chain != null ? chain.getName() : "");
        bundle.putBoolean("user_is_logged_in", user != null && user.isLoggedIn());
        bundle.putInt("user_flags", user != null ? user.getFlags() : 0);
    }

    private void addChainAndShopParams(Bundle bundle, Chain chain, Shop shop) {
        bundle.putString("chainName", chain.getName());
        bundle.putString("chainId", chain.getId());
        // A chain without multiple shops reports 1 whatever its shop list holds; otherwise the
        // list size is sent.
        bundle.putInt("chainShops", chain.hasMultipleShops() ? chain.getShops().size() : 1);
        bundle.putString("shopId", shop.getId());
        bundle.putString("shopName", shop.getName());
        bundle.putString("currencyCode", "RON");
    }

    private void addUserSessionParams(Bundle bundle) {
        User user = App.getInstance().getAppState().getUser();

        bundle.putString("locationCountry", "RO");
        if (user != null) {
            bundle.putBoolean("userLoggedIn", user.isLoggedIn());
        } else {
            bundle.putBoolean("userLoggedIn", false);
        }
        // Unlike identifyUser in FeatureFlagManager, a logged-out user's id is still sent when a
        // User object exists.
        bundle.putString("userId", user != null ? user.getId() : "");
        // Both values use the device's default time zone; dayHour is the two-digit 24-hour hour,
        // e.g. "09" at 9:41.
        bundle.putString("createdAt", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        bundle.putString("dayHour", new SimpleDateFormat("HH").format(new Date()));
        bundle.putBoolean("firstVisit", App.getBoolean("FirstVisit", false));
    }

    private void addGroupOrderParams(Bundle bundle) {
        Cart cart = App.getInstance().getAppState().getCart();

        // With no cart none of the three group-order keys is added.
        if (cart != null) {
            bundle.putBoolean("groupOrder", cart.isGroupOrder());
            bundle.putString("groupOrderStatus", getGroupOrderStatus(cart));
            bundle.putString("groupOrderId", cart.getGroupOrderId());
        }
    }

    private void addExpeditionParams(Bundle bundle, ExpeditionType expeditionType) {
        String expeditionTypeString = null;

        // A null type falls back to the cart's type; if that is also missing the expeditionType
        // key is left out.
        if (expeditionType == null) {
            Cart cart = App.getInstance().getAppState().getCart();
            if (cart != null) {
                expeditionType = cart.getExpeditionType();
            }
        }

        if (expeditionType != null) {
            // Any type other than DELIVERY or PICKUP is reported as "other".
            expeditionTypeString =
                    (expeditionType == ExpeditionType.DELIVERY) ? "delivery" :
                    (expeditionType == ExpeditionType.PICKUP) ? "pick up" : "other";
            bundle.putString("expeditionType", expeditionTypeString);
        }
    }

    private void addDefaultExpeditionParams(Bundle bundle) {
        addExpeditionParams(bundle, null);
    }

    private void addLocationParams(Bundle bundle, Address address) {
        // A null address means the store's current address; if that is also null no location keys
        // are added.
        if (address == null) {
            address = App.getInstance().getAppState().getAddressStore().getCurrentAddress();
        }

        if (address != null) {
            bundle.putString("locationAddress",
                    AddressFormatter.format(address, AddressFormatter.DEFAULT_FORMAT, App.getInstance().getContext())
            );
            bundle.putString("locationCity", address.getCity());
            bundle.putString("locationLat", String.valueOf(address.getLatitude()));
            bundle.putString("locationLon", String.valueOf(address.getLongitude()));
            // A null or empty country code falls back to "RO".
            bundle.putString(
                    "locationCountry",
                    !TextUtils.isEmpty(address.getCountryCode()) ? address.getCountryCode() : "RO"
            );
        }
    }

    private void addShopListParams(Bundle bundle, List<ShopListItem> shops, int shopsTotal,
            Filters filters, PlacesState placesState, String productCategory) {
        List<String> chainIds = new ArrayList<>();
        List<String> shopIds = new ArrayList<>();
        Map<String, Integer> productCategoryCounts = new HashMap<>();
        List<String> appliedFilters = new ArrayList<>();

        // Only the first ten chain ids and shop ids are kept, in list order; chain ids are not
        // de-duplicated, so two shops of one chain add the same id twice.
        for (ShopListItem merchant: shops) {
            if (chainIds.size() < 10) {
                chainIds.add(merchant.getChainId());
            }

            if (shopIds.size() < 10) {
                shopIds.add(merchant.getId());
            }

            if (merchant.getCategories() == null) {
                continue;
            }

            // Counts every occurrence of each category id across the listed shops; shops with no
            // categories add nothing.
            for (CategoryFilter categoryFilter: merchant.getCategories()) {
                if (productCategoryCounts.containsKey(categoryFilter.getId())) {
                    int count = productCategoryCounts.get(categoryFilter.getId());
                    productCategoryCounts.put(categoryFilter.getId(), count + 1);
                } else {
                    productCategoryCounts.put(categoryFilter.getId(), 1);
                }
            }
        }

        // Each filter category becomes "name:count" from those counts, e.g. Pizza on 3 listed
        // shops gives "Pizza:3" and on none gives "Pizza:0"; filters.getCategories() must be
        // non-null.
        if (filters != null) {
            for (CategoryFilter filter : filters.getCategories()) {
                if (productCategoryCounts.containsKey(filter.getId())) {
                    appliedFilters.add(
                            String.format("%s:%s", filter.getName(), productCategoryCounts.get(filter.getId()))
                    );
                } else {
                    appliedFilters.add(String.format("%s:0", filter.getName()));
                }
            }
        }

        // Without a product category every category key reads "all"; otherwise the category fills
        // both selection and channel with a quantity of "1".
        if (productCategory == null) {
            bundle.putString("shopCategorySelectedQuantity", "all");
            bundle.putString("shopCategorySelected", "all");
            bundle.putString("channel", "all");
        } else {
            bundle.putString("shopCategorySelectedQuantity", "1");
            bundle.putString("shopCategorySelected", productCategory);
            bundle.putString("channel", productCategory);
        }

        // Filtering and sorting keys are fixed strings, not derived from the filters.
        bundle.putString("shopFilteringSelected", "all");
        bundle.putString("channelIndex", TextUtils.join(",", appliedFilters));
        bundle.putString("shopIds", TextUtils.join(",", shopIds));
        bundle.putString("chainIds", TextUtils.join(",", chainIds));
        bundle.putString("shopSortingSelected", "distance");
        // Shown is the size of the list passed in, total is the caller's figure, e.g. 20 shown of
        // 57.
        bundle.putInt("shopQuantityShown", shops.size());
        bundle.putInt("shopQuantityTotal", shopsTotal);
        // Any state other than NEARBY is reported as "favourites"; a null state leaves the key
        // out.
        if (placesState != null) {
            bundle.putString(
                    "shopListType",
                    (placesState == PlacesState.NEARBY) ? "nearby" : "favourites"
            );
        }
    }

    /**
     * Returns "" for a missing or non-group cart. started stays true only when there are no
     * participants besides the owner, and completed stays true only when every other participant
     * has paid.
     */
    private String getGroupOrderStatus(Cart cart) {
        boolean started = true;
        boolean completed = true;

        if ((cart == null) || !cart.isGroupOrder()) {
            return "";
        }

        // Only the other participants of the group order decide its status
        for (OrderItem participant : cart.getParticipants()) {
            if (participant.getId().equals(cart.getOwnerId())) {
                continue;
            }

            if (!participant.isPaid()) {
                started = false;
                completed = false;
            } else {
                started = false;
            }
        }

        // OrderCompletion takes priority; otherwise, e.g. owner plus two paid guests gives
        // "payed", any unpaid guest gives "pending", and the owner alone gives "started".
        if (OrderCompletion.isCompleted(cart)) {
            return "completed";
        } else if (started) {
            return "started";
        } else if (completed) {
            return "payed";
        }

        return "pending";
    }

    private AppState getAppState() {
        return App.getInstance().getAppState();
    }

    // Enumeration

    public enum GtmEvent {
        /**
         * toString of each constant is the event name passed to logEvent.
         */
        VIEW_ITEM("view_item"),
        ADD_TO_ORDER("add_to_cart"),
        SEND_ORDER("ecommerce_purchase"),
        INSTALL("install_app"),
        VIEW_RESTAURANT("view_restaurant"),
        VIEW_CART("view_cart"),

        DHH_SCREEN_OPENED("screen_opened"),
        DHH_ADDRESS_SUBMITTED("address_submitted"),
        DHH_ADDRESS_ERROR_SHOWN("address_error_shown"),
        DHH_SHOP_LIST_LOADED("shop_list_loaded"),
        DHH_SHOP_LIST_UPDATED("shop_list_updated"),
        DHH_SHOP_DETAILS_LOADED("shop_details_loaded"),
        DHH_ADD_CART_CLICKED("add_cart_clicked"),
        DHH_CHECKOUT_LOADED("checkout_loaded"),
        /**
         * Shares "ecommerce_purchase" with SEND_ORDER, so the two are logged under the same event
         * name.
         */
        DHH_TRANSACTION("ecommerce_purchase"),
        DHH_TRANSACTION_FAILED("transaction_failed");

        String eventName;

        GtmEvent(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public String toString() {
            return eventName;
        }
    }
}
