// Stand-in for the Braze (Appboy) marketing SDK, which no registry serves: it sends nothing and
// keeps in memory what the app hands it, so tests can read the effect.
package com.appboy;

import android.content.Context;

import com.appboy.configuration.AppboyConfig;
import com.appboy.models.outgoing.AppboyProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per process, created lazily by {@link #getInstance(Context)} whether or not
 * {@link #configure(Context, AppboyConfig)} ran. Users are kept by id; before any
 * {@link #changeUser(String)} the current user is an anonymous one with a null id.
 */
public class Appboy {
    private static Appboy sInstance;

    private final Map<String, AppboyUser> users = new HashMap<>();
    private final List<LoggedEvent> loggedEvents = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private String currentUserId;

    private Appboy() {
    }

    /** Nothing is sent from here, so the config changes nothing. */
    public static synchronized void configure(Context context, AppboyConfig config) {
    }

    /** Returns the process-wide instance, creating it on first use. The context is not used. */
    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy();
        }
        return sInstance;
    }

    /** Drops the instance, so the next getInstance starts with empty state. */
    public static synchronized void reset() {
        sInstance = null;
    }

    /**
     * Makes the given id the current user; a user seen before gets back its attributes. A null
     * or empty id is ignored and the current user stays.
     */
    public synchronized void changeUser(String userId) {
        if (userId == null || userId.isEmpty()) {
            return;
        }
        currentUserId = userId;
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /** Returns the current user's record, creating it on first use. */
    public synchronized AppboyUser getCurrentUser() {
        AppboyUser user = users.get(currentUserId);
        if (user == null) {
            user = new AppboyUser();
            users.put(currentUserId, user);
        }
        return user;
    }

    /** Records the event with a snapshot of its properties; null properties are kept as empty. */
    public synchronized void logCustomEvent(String eventName, AppboyProperties properties) {
        loggedEvents.add(new LoggedEvent(eventName, snapshot(properties)));
    }

    /** Records the purchase with a snapshot of its properties. */
    public synchronized void logPurchase(String productId, String currency, BigDecimal price,
                                         int quantity, AppboyProperties properties) {
        purchases.add(new Purchase(productId, price, snapshot(properties)));
    }

    /** No push is sent from here. */
    public synchronized void registerAppboyPushMessages(String token) {
    }

    /** Nothing is queued, so there is nothing to flush. */
    public synchronized void requestImmediateDataFlush() {
    }

    public synchronized List<LoggedEvent> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }

    public synchronized List<Purchase> getPurchases() {
        return Collections.unmodifiableList(new ArrayList<>(purchases));
    }

    private static Map<String, Object> snapshot(AppboyProperties properties) {
        if (properties == null) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(new LinkedHashMap<>(properties.getProperties()));
    }

    /** A custom event as it was logged. */
    public static final class LoggedEvent {
        private final String name;
        private final Map<String, Object> properties;

        LoggedEvent(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }

        public String getName() {
            return name;
        }

        public Map<String, Object> getProperties() {
            return properties;
        }
    }

    /** A purchase as it was logged. */
    public static final class Purchase {
        private final String productId;
        private final BigDecimal price;
        private final Map<String, Object> properties;

        Purchase(String productId, BigDecimal price, Map<String, Object> properties) {
            this.productId = productId;
            this.price = price;
            this.properties = properties;
        }

        public String getProductId() {
            return productId;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public Map<String, Object> getProperties() {
            return properties;
        }
    }
}
