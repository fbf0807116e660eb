/*
 * Wraps the Braze (Appboy) SDK as static calls that turn app activity (user identity, restaurant
 * and product views, cart contents and completed checkouts) into custom user attributes, custom
 * events and purchases. initialize must run first with the Application to configure the SDK and
 * register the Firebase push token. Most other public methods first check the enable_braze
 * preference and do nothing when it is off. State lives in the SDK's current user and in App
 * preferences, and most calls end by requesting an immediate flush of queued data.
 */
package com.evleto.android.core.utils.analytics.braze;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appboy.Appboy;
import com.appboy.AppboyFirebaseMessagingService;
import com.appboy.AppboyLifecycleCallbackListener;
import com.appboy.AppboyUser;
import com.appboy.configuration.AppboyConfig;
import com.appboy.models.outgoing.AppboyProperties;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.checkout.CheckoutTask;
import com.evleto.android.core.format.AddressFormatter;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.CartItem;
import com.evleto.android.core.model.Chain;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.OrderItem;
import com.evleto.android.core.model.Product;
import com.evleto.android.core.model.User;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class BrazeHelper {
    /**
     * Runs regardless of the enable_braze flag; the channel name and description set here become
     * the default push notification channel, and notification taps open
     * onNotificationActivityClass as the back stack.
     */
    public static void initialize(final Application app, Class onNotificationActivityClass) {
        app.registerActivityLifecycleCallbacks(new AppboyLifecycleCallbackListener(true, true));
        Appboy.configure(app, new AppboyConfig.Builder()
                .setDefaultNotificationChannelName("Tastebud communications")
                .setDefaultNotificationChannelDescription("Not order related.")
                .setPushDeepLinkBackStackActivityEnabled(true)
                .setPushDeepLinkBackStackActivityClass(onNotificationActivityClass)
                .setHandlePushDeepLinksAutomatically(true)
                .build());

        // The Firebase token arrives asynchronously, so registration happens in this continuation,
        // after the flushData call below has already run; a failed task or a null result leaves
        // push unregistered.
        FirebaseInstanceId.getInstance().getInstanceId().continueWith(new Continuation<InstanceIdResult, Object>() {
            @Override
            public Object then(Task<InstanceIdResult> task) {
                return registerWithToken(task);
            }

            public Void registerWithToken(Task<InstanceIdResult> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    Appboy.getInstance(app).registerAppboyPushMessages(task.getResult().getToken());
                }
                return null;
            }
        });
        flushData();
    }

    public static void registerPushToken(Context context, String token) {
        // The token is logged even when Braze is disabled; only registration and the flush depend
        // on the flag.
        Log.d("BRH", "push on new: " + token + " enabled: " + isBrazeEnabled());
        if (!isBrazeEnabled()) return;
        Appboy.getInstance(context).registerAppboyPushMessages(token);
        flushData();
    }

    public static void updateUser(Context context, User user, boolean forceChange) {
        Log.d("BRH", "forceChangeUser: " + forceChange + " id: " + user.getId() + " enabled: " + isBrazeEnabled());
        if (!isBrazeEnabled()) return;
        // Without forceChange the profile fields below are written to whichever user the SDK
        // currently holds.
        if (forceChange) {
            Appboy.getInstance(context).changeUser(user.getId());
        }
        // Email, phone and names are written only when an email is present, so a user without
        // email leaves these profile fields untouched.
        boolean hasEmail = !TextUtils.isEmpty(user.getEmail());
        if (hasEmail) {
            final AppboyUser appboyUser = Appboy.getInstance(context).getCurrentUser();
            appboyUser.setEmail(user.getEmail());
            appboyUser.setPhoneNumber(user.getPhoneNumber());
            appboyUser.setFirstName(user.getFirstName());
            appboyUser.setLastName(user.getLastName());
        }
        // The language is always set: "ro" when the localized misc_lang string is "ro", and "en"
        // for any other value, e.g. "de" becomes "en".
        setUserAttribute(UserAttribute.USER_LANGUAGE, "ro".equals(context.getString(R.string.misc_lang)) ? "ro" : "en");
        flushData();
    }

    public static void prepare() {
    }

    /**
     * Each attribute write flushes on its own, so callers that set several attributes trigger
     * several flushes.
     */
    public static void setUserAttribute(UserAttribute attr, String value) {
        if (!isBrazeEnabled()) return;
        Appboy.getInstance(App.getInstance().getContext()).getCurrentUser().setCustomUserAttribute(attr.getValue(), value);
        flushData();
    }

    /**
     * Array variant, used when the value is a list such as cuisines; stored as a Braze array
     * attribute.
     */
    public static void setUserAttribute(UserAttribute attr, String[] value) {
        if (!isBrazeEnabled()) return;
        Appboy.getInstance(App.getInstance().getContext()).getCurrentUser().setCustomAttributeArray(attr.getValue(), value);
        flushData();
    }

    /**
     * Stores the current time as the attribute value; onCheckout uses it for LAST_ORDER_DATE.
     */
    public static void setUserAttributeToNow(UserAttribute attr) {
        if (!isBrazeEnabled()) return;
        Appboy.getInstance(App.getInstance().getContext()).getCurrentUser().setCustomUserAttributeToNow(attr.getValue());
        flushData();
    }


    public static void logRestaurantViewed(Chain loadedChain, Shop shop) {
        // A null chain or shop skips all four attributes; the id is written as chain id and branch
        // id joined by "::".
        if (!isBrazeEnabled() || loadedChain == null || shop == null) return;
        setUserAttribute(UserAttribute.LAST_RESTAURANT_ID, restaurantKey(loadedChain));
        setUserAttribute(UserAttribute.LAST_RESTAURANT_NAME, restaurantName(loadedChain));
        setUserAttribute(UserAttribute.LAST_RESTAURANT_CUISINES, loadedChain.getCuisines());
        setUserAttribute(UserAttribute.LAST_RESTAURANT_CATEGORY, shop.getCategory());
        flushData();
    }

    public static void logMenuItemViewed(Product product) {
        if (!isBrazeEnabled() || product == null) return;
        setUserAttribute(UserAttribute.LAST_MENU_ITEM_ID, product.getId());
        setUserAttribute(UserAttribute.LAST_MENU_ITEM_NAME, product.getName());
        flushData();
    }

    public static void logAbandonedCart(List<CartItem> cartItems) {
        if (!isBrazeEnabled()) return;
        // A null list clears the abandoned-cart attributes with empty strings, which is how
        // onCheckout resets them.
        if (cartItems == null) {
            setUserAttribute(UserAttribute.ABANDONED_MENU_ITEM_ID, "");
            setUserAttribute(UserAttribute.ABANDONED_MENU_ITEM_NAME, "");
        } else {
            CartItem expensiveCartItem = null;
            for (CartItem item : cartItems) {
                // Keeps the line with the highest price times quantity; strict > means ties keep
                // the earlier item, e.g. 10 x 3 = 30 wins over a later 25 x 1 = 25 and over a
                // later 15 x 2 = 30.
                if (expensiveCartItem == null || item.getProduct().getPrice() * item.getQuantity() > expensiveCartItem.getProduct().getPrice() * expensiveCartItem.getQuantity()) {
                    expensiveCartItem = item;
                }
            }
            // An empty list leaves the abandoned-cart attributes unchanged and only flushes.
            if (expensiveCartItem != null) {
                setUserAttribute(UserAttribute.ABANDONED_MENU_ITEM_ID, expensiveCartItem.getProduct().getId());
                setUserAttribute(UserAttribute.ABANDONED_MENU_ITEM_NAME, expensiveCartItem.getProduct().getName());
            }
        }
        flushData();
    }

    public static void onCheckout(CheckoutTask checkoutTask, User user, String appBoyOrderId) {
        if (!isBrazeEnabled()) return;

        // A completed order is no longer abandoned, so the abandoned-cart attributes are cleared
        // first.
        logAbandonedCart(null);
        Address address;
        // A pickup order uses the pickup point's address and leaves LAST_ORDERED_DELIVERY_ADDRESS
        // as it was; only delivery orders overwrite it.
        if (checkoutTask.getPickupPoint() != null) {
            address = checkoutTask.getPickupPoint().getAddress();
        } else {
            address = checkoutTask.getDeliveryAddress();
            setUserAttribute(UserAttribute.LAST_ORDERED_DELIVERY_ADDRESS, AddressFormatter.format(address, AddressFormatter.DELIVERY_FORMAT, App.getInstance().getContext()));
        }

        // A null address is reported as an empty city rather than skipped.
        setUserAttribute(UserAttribute.LAST_ORDERED_CITY, address != null ? address.getCity() : "");
        setUserAttribute(UserAttribute.LAST_ORDERED_RESTAURANT, restaurantName(checkoutTask.getChain()));
        setUserAttribute(UserAttribute.LAST_ORDERED_RESTAURANT_ID, restaurantKey(checkoutTask.getChain()));
        setUserAttribute(UserAttribute.LAST_ORDERED_RESTAURANT_CUISINE, checkoutTask.getChain().getCuisines());
        setUserAttributeToNow(UserAttribute.LAST_ORDER_DATE);
        logEvent(BrazeEvent.ORDER);
        // Guests get GUEST_CHECKOUT in addition to, not instead of, the ORDER event.
        if (user.isGuest()) {
            logEvent(BrazeEvent.GUEST_CHECKOUT);
        }
        // Only the first voucher of each redeemed voucher item is reported, its value turned into
        // a string with %s.
        for (OrderItem orderItem : checkoutTask.getOrder().getItems()) {
            if (orderItem.isVoucher() && orderItem.isRedeemed()) {
                logVoucherRedeemed(String.format(Locale.ENGLISH, "%s", orderItem.getVouchers().get(0).getValue()), orderItem.getVouchers().get(0).getCode());
            }
        }
        // The appBoyOrderId is handed on as the purchase's product id.
        logPurchase(checkoutTask.getOrder().getItems(), address, user, checkoutTask, appBoyOrderId);
        flushData();
    }

    public static void onInit(boolean startedApp, User user) {
        if (!isBrazeEnabled()) return;

        // The BrazeInit preference makes this a one-time step. Because the disabled check comes
        // first, the flag stays unset while Braze is off, so the update still runs once after it
        // is enabled.
        if (App.getBoolean("BrazeInit", false)) {
            return;
        }

        // The user is switched only when the app was not just started and the user is logged in,
        // e.g. startedApp=false with a logged-in user forces changeUser, while startedApp=true
        // never does.
        boolean forceChangeUser = !startedApp && user.isLoggedIn();
        updateUser(App.getInstance().getContext(), user, forceChangeUser);

        App.putBoolean("BrazeInit", true);
    }

    /**
     * This public overload checks the flag; the private overload below does not.
     */
    public static void logEvent(BrazeEvent event) {
        if (!isBrazeEnabled()) return;

        logEvent(event, null);
    }

    public static void logSignupStarted() {
        logEvent(BrazeEvent.START_SIGNUP);
    }

    public static void logSignupFinished() {
        logEvent(BrazeEvent.FINISH_SIGNUP);
    }

    /**
     * Delegates to the SDK and returns its result; not gated by enable_braze.
     */
    public static boolean handleRemoteMessage(Context context, RemoteMessage remoteMessage) {
        return AppboyFirebaseMessagingService.handleBrazeRemoteMessage(context, remoteMessage);
    }

    /**
     * Sends the voucher's value and code as event properties under VOUCHER_REDEEMED.
     */
    private static void logVoucherRedeemed(String value, String voucherId) {
        AppboyProperties properties = new AppboyProperties();
        properties.addProperty("voucher_value", value);
        properties.addProperty("voucher_code", voucherId);
        logEvent(BrazeEvent.VOUCHER_REDEEMED, properties);
    }

    /**
     * Has no enable_braze check of its own, relying on callers such as the public logEvent and
     * onCheckout having made it.
     */
    private static void logEvent(BrazeEvent event, AppboyProperties appboyProperties) {
        Appboy.getInstance(App.getInstance().getContext()).logCustomEvent(event.getValue(), appboyProperties);
        flushData();
    }

    private static String restaurantKey(Chain chain) {
        // Example: chain id 12 and branch id 3 give "12::3".
        return chain.getId() + "::" + chain.getBranchId();
    }

    private static String restaurantName(Chain chain) {
        // The brand name takes precedence; the chain's own name is used only when there is no
        // brand.
        return chain.getBrand() != null ? chain.getBrand().getName() : chain.getName();
    }

    private static void logPurchase(List<OrderItem> items, Address address, User user, CheckoutTask checkoutTask, String productId) {
        AppboyProperties properties = new AppboyProperties();
        // The same total is sent both as the order_value property and as the purchase price, with
        // currency RON and quantity 1.
        double total = checkoutTask.getTotal(checkoutTask.getChain());
        properties.addProperty("first_user_name", user.getFirstName());
        properties.addProperty("last_user_name", user.getLastName());
        properties.addProperty("address", AddressFormatter.format(address, App.getInstance().getContext()));

        properties.addProperty("restaurant", restaurantName(checkoutTask.getChain()));
        properties.addProperty("city", address != null ? address.getCity() : "");

        properties.addProperty("order_value", total);
        // Any credit card on the task marks the purchase as CreditCard; no card means Cash.
        properties.addProperty("payment_method", checkoutTask.getCreditCard() == null ? "Cash" : "CreditCard");
        properties.addProperty("phone_number", user.getPhoneNumber());
        properties.addProperty("platform", "Android");
        Appboy.getInstance(App.getInstance().getContext()).logPurchase(productId, "RON", BigDecimal.valueOf(total), 1, properties);
        flushData();
    }

    private static boolean isBrazeEnabled() {
        // Defaults to false, so nothing gated by this check is tracked until the preference is set
        // to true.
        return App.getPreferences().getBoolean("enable_braze", false);
    }

    // Sends queued Braze data right away.
    private static void flushData() {
        Appboy.getInstance(App.getInstance().getContext()).requestImmediateDataFlush();
    }
}
