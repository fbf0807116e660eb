/*
 * Tests AnalyticsTracker on Robolectric: sampling by tracking level, identity and super
 * properties, AnalyticsEventFactory's property sources, checkout timing and the install-referrer
 * path. Most assertions read what Mixpanel queued. queuedUntil polls the Mixpanel SQLite database
 * for up to ten seconds until the last app event is a chosen marker, so each test ends with a
 * marker it knows will pass. The tracker singleton is cleared by reflection before each test, and
 * its private Mixpanel handle is reached the same way. Tests that swap static settings restore
 * them in finally blocks.
 */
package com.evleto.android.core.utils.analytics;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Looper;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.data.MenuItem;
import com.evleto.android.core.model.Cart;
import com.evleto.android.core.model.CartItem;
import com.evleto.android.core.model.Category;
import com.evleto.android.core.model.Chain;
import com.evleto.android.core.model.DeliveryZone;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Menu;
import com.evleto.android.core.model.OpeningHours;
import com.evleto.android.core.model.Product;
import com.evleto.android.core.model.User;
import com.evleto.android.connectivity.utils.Settings;
import com.evleto.android.core.ui.home.DeepLinkHandler;
import com.evleto.android.core.ui.home.HomeActivity;
import com.evleto.android.core.ui.home.limited.LimitedPicker;
import com.evleto.android.core.ui.login.AuthAction;
import com.evleto.android.core.utils.AppSettings;
import com.google.ads.conversiontracking.InstallReceiver;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SdkShadows.ShadowFirebaseAnalytics.class}, instrumentedPackages = {"com.google.firebase.analytics"})
public class AnalyticsTrackerTest {

    private final Gson gson = new Gson();
    private AnalyticsTracker tracker;

    @Before
    public void freshTracker() throws Exception {
        // The tracker is a process singleton; each test starts one on its own application.
        Field instance = AnalyticsTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // getInstance below then builds a new tracker, so configure calls and identity set by an
        // earlier test do not carry over.
        instance.set(null, null);
        tracker = AnalyticsTracker.getInstance();
        // Clearing the Firebase list keeps lastFirebaseEvent from returning an event logged by an
        // earlier test.
        SdkShadows.FIREBASE_EVENTS.clear();
    }

    private Object mixpanel() throws Exception {
        // The private mixpanel field holds the tracker's MixpanelAPI, read so tests can check its
        // distinct id and super properties.
        Field field = AnalyticsTracker.class.getDeclaredField("mixpanel");
        field.setAccessible(true);
        return field.get(tracker);
    }

    private com.mixpanel.android.mpmetrics.MixpanelAPI mp() throws Exception {
        return (com.mixpanel.android.mpmetrics.MixpanelAPI) mixpanel();
    }

    /**
     * The app's events that Mixpanel queued, once the last of them is the marker.
     */
    private List<JSONObject> queuedUntil(String marker) throws Exception {
        // Queued events are read from the app database named mixpanel, so the checks see what was
        // stored rather than what was sent.
        File db = App.getInstance().getDatabasePath("mixpanel");
        List<JSONObject> events = new ArrayList<>();
        // Each pass starts from an empty list. The 50 ms sleep in the loop update also runs after
        // each continue, until ten seconds have passed.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            events.clear();
            if (!db.exists()) {
                continue;
            }
            SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor cursor = database.rawQuery("SELECT data FROM events ORDER BY _id", null)) {
                while (cursor.moveToNext()) {
                    JSONObject event = new JSONObject(cursor.getString(0));
                    // Only events whose name matches an EventType's name are kept, so anything
                    // else in the table is ignored.
                    for (EventType type : EventType.values()) {
                        if (type.getName().equals(event.getString("event"))) {
                            events.add(event);
                        }
                    }
                }
            } catch (SQLiteException notCreatedYet) {
                continue;
            } finally {
                database.close();
            }
            // Events tracked before the marker are expected ahead of it, so the whole list is
            // taken once the marker is last.
            if (!events.isEmpty() && events.get(events.size() - 1).getString("event").equals(marker)) {
                return events;
            }
        }
        // On timeout the error lists what the last pass found, showing which events were dropped
        // or late.
        throw new AssertionError("Mixpanel never queued " + marker + ", only " + events);
    }

    // Names keep the table's insertion order, which is what the list assertions compare.
    private List<String> namesUntil(String marker) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : queuedUntil(marker)) {
            names.add(event.getString("event"));
        }
        return names;
    }

    @Test
    public void eventsPassOrDropByTheirTrackingLevel() throws Exception {
        // The default sampler lets level 0 through only.
        tracker.trackEvent(EventType.CLOSE_APP);
        // CLOSE_APP is dropped, so Login is the only name queued.
        tracker.trackEvent(EventType.LOGIN);
        assertEquals(Collections.singletonList("Login"), namesUntil("Login"));

        // "ab" falls in bucket 95: in for level 0 (100%), out for level 1 (50%).
        User user = gson.fromJson("{\"id\":\"ab\"}", User.class);
        // configure gets 2 and a sampler over three levels at 100, 50 and 100 per cent for user
        // ab.
        tracker.configure(2, new LevelSampler("100,50,100", user));
        tracker.trackEvent(EventType.OPEN_APP);
        tracker.trackEvent(EventType.LOGOUT);
        // Two names, Login then Logout, show that Open App was sampled out at level 1 while Logout
        // passed.
        assertEquals(2, namesUntil("Logout").size());

        App.putBoolean("analytics_override", true);
        App.putBoolean("analytics_level_1", true);
        // With the override on, Open App passes on the level 1 switch but this Login is not
        // queued. That leaves three names: Login, Logout and Open App.
        tracker.trackEvent(EventType.OPEN_APP);
        tracker.trackEvent(EventType.LOGIN);
        assertEquals(3, namesUntil("Open App").size());
        App.putBoolean("analytics_override", false);

        // Production-only events stay out under "dev" settings once a chain is selected.
        tracker.trackEvent(EventType.CHECKOUT_CONFIRM_TIME);
        App.getInstance().getAppState().setSelectedChain(gson.fromJson("{\"id\":\"c1\",\"branch\":{\"name\":\"Centre\"}}", Chain.class));
        tracker.trackEvent(EventType.CHECKOUT_CONFIRM_TIME);
        tracker.trackEvent(EventType.LOGOUT);
        // Five names in all. Only one of the two confirm-time events is queued, and it sits just
        // ahead of the final Logout.
        List<String> names = namesUntil("Logout");
        assertEquals("Checkout Confirm Time", names.get(names.size() - 2));
        assertEquals(5, names.size());
    }

    /**
     * App.onCreate configures the tracker from the settings' level list: level 1 at 100 per cent
     * lets the limitations warning through, at 0 per cent not.
     */
    @Test
    public void theSettingsLevelListDecidesWhetherTheLimitationsWarningIsTracked() throws Exception {
        Properties levelOneOff = new Properties();
        levelOneOff.load(App.getInstance().getAssets().open("settings.properties"));
        // Only the level list changes. The copy keeps the rest of the project's settings, so
        // onCreate runs as usual.
        levelOneOff.setProperty("app.our.mp.levels", "100,0,100");
        Field settings = AppSettings.class.getDeclaredField("settings");
        settings.setAccessible(true);
        // The project's Settings object is kept for the finally, so later tests are not left with
        // level 1 at 0 per cent.
        Object projectSettings = settings.get(null);
        try {
            Object[] levels = {projectSettings, new Settings(levelOneOff)};
            EventType[] markers = {EventType.LOGIN, EventType.LOGOUT};
            for (int i = 0; i < 2; i++) {
                settings.set(null, levels[i]);
                // onCreate runs again under each Settings object, so the tracker is configured
                // from that level list before the limitations screen opens.
                App.getInstance().onCreate();
                new LimitedPicker(App.getInstance()).open(new LimitationsEvent(), null, null,
                        App.getInstance().getAppState().getDefaultSettings().getRegion());
                // A distinct marker after each pass orders the result. Limitations Shown ahead of
                // Login shows the first pass tracked it, and nothing between Login and Logout
                // shows the second did not.
                tracker.trackEvent(markers[i]);
            }
        } finally {
            settings.set(null, projectSettings);
        }
        assertEquals(java.util.Arrays.asList("Limitations Shown", "Login", "Logout"), namesUntil("Logout"));
    }

    @Test
    public void authSwitchesIdentityAndUserSuperProperties() throws Exception {
        // Before any auth the Mixpanel distinct id is the app user's id.
        String guest = App.getInstance().getAppState().getUser().getId();
        assertEquals(guest, mp().getDistinctId());
        assertEquals("en", mp().getSuperProperties().getString("Language"));

        // Login makes the given id the distinct id and adds it as the UID super property.
        tracker.handleAuth(new AuthSource("Menu"), "user-7", AuthAction.LOGIN, guest);
        assertEquals("user-7", mp().getDistinctId());
        assertEquals("user-7", mp().getSuperProperties().getString("UID"));

        // A signup queues Signup and then Login, and adds a $created super property.
        tracker.handleAuth(new AuthSource("Menu"), "user-8", AuthAction.SIGNUP, "user-7");
        assertNotNull(mp().getSuperProperties().optString("$created", null));

        // Logout returns to the id passed in and removes UID and $created. The queued names come
        // to Login, then Signup and Login from the signup, then Logout.
        tracker.handleAuth(new AuthSource("Menu"), null, AuthAction.LOGOUT, guest);
        assertEquals(guest, mp().getDistinctId());
        assertFalse(mp().getSuperProperties().has("UID"));
        assertFalse(mp().getSuperProperties().has("$created"));
        assertEquals(java.util.Arrays.asList("Login", "Signup", "Login", "Logout"), namesUntil("Logout"));
    }

    @Test
    public void openAppSendsFirstOpenOnceWithTheInstallTime() throws Exception {
        // Only the utm keys in the referrer become super properties, so other is left out; a
        // FirstOpenTime string is stored as well.
        tracker.onInstallReferrer("utm_source=news&utm_medium=mail&other=1");
        JSONObject superProperties = mp().getSuperProperties();
        assertEquals("news", superProperties.getString("utm_source"));
        assertEquals("mail", superProperties.getString("utm_medium"));
        assertFalse(superProperties.has("other"));
        assertNotNull(App.getString("FirstOpenTime"));

        // With FirstOpen set, the first Open App also queues First Open App ahead of it. The
        // second queues Open App alone, so the flag is used once.
        App.putBoolean("FirstOpen", true);
        tracker.trackAppEvent(EventType.OPEN_APP);
        tracker.trackAppEvent(EventType.OPEN_APP);
        tracker.trackEvent(EventType.LOGOUT);
        assertEquals(java.util.Arrays.asList("First Open App", "Open App", "Open App", "Logout"), namesUntil("Logout"));
    }

    @Test
    public void eachPropertySourcePutsItsProperties() throws Exception {
        // Menu Category Name takes the parent category's name, Pizza, not the item's own category,
        // Margherita.
        Product product = gson.fromJson("{\"name\":\"Pizza\",\"price\":30.5,\"category\":{\"name\":\"Margherita\",\"parent\":{\"name\":\"Pizza\"}}}", Product.class);
        JSONObject item = AnalyticsEventFactory.create(EventType.LOGIN, PropertySource.ITEM, product).getProperties();
        assertEquals("Pizza", item.getString("Menu Item Name"));
        assertEquals("Pizza", item.getString("Menu Category Name"));
        assertEquals(30.5, item.getDouble("Menu Item Price"), 0);

        Category category = gson.fromJson("{\"name\":\"Drinks\",\"items\":[{\"id\":\"1\"},{\"id\":\"2\"}]}", Category.class);
        assertEquals(2, AnalyticsEventFactory.create(EventType.LOGIN, PropertySource.ITEM_CATEGORY, category).getProperties().getInt("Menu Items Count"));
        // An empty Category gives an item count of 0.
        assertEquals("0", AnalyticsEventFactory.create(EventType.LOGIN, PropertySource.ITEM_CATEGORY, new Category()).getProperties().getString("Menu Items Count"));

        // The restaurant count comes from the menu in app state, three categories, not from the
        // empty Chain passed in.
        App.getInstance().getAppState().setMenu(gson.fromJson("{\"categories\":[{\"name\":\"a\"},{\"name\":\"b\"},{\"name\":\"c\"}]}", Menu.class));
        assertEquals(3, AnalyticsEventFactory.create(EventType.LOGIN, PropertySource.RESTAURANT, new Chain()).getProperties().getInt("Menu Categories Count"));

        // The order source takes Order Type from the app cart, so PICKUP below comes from this
        // state.
        App.getInstance().getAppState().setCart(gson.fromJson("{\"expeditionType\":\"PICKUP\"}", Cart.class));
        CartItem cartItem = gson.fromJson("{\"product\":{\"name\":\"Soup\"},\"quantity\":2,\"unitPrice\":7.5,\"specialInstructions\":\"hot\","
                + "\"options\":{\"size\":{\"name\":\"Size\",\"variant\":{\"name\":\"Large\"},\"price\":2}}}", CartItem.class);
        JSONObject order = AnalyticsEventFactory.create(EventType.LOGIN, PropertySource.ORDER, cartItem).getProperties();
        // Menu Item Price is the line total, 7.5 × 2 = 15. Each option reads as name, variant and
        // price with two decimals, so a price of 2 shows as +2.00.
        assertEquals(15.0, order.getDouble("Menu Item Price"), 0);
        assertEquals("PICKUP", order.getString("Order Type"));
        assertEquals("Size: Large (+2.00)", order.getJSONArray("Options").getString(0));

        assertEquals("DELIVERY", AnalyticsEventFactory.create(EventType.LOGIN, PropertySource.ORDER_TYPE, ExpeditionType.DELIVERY).getProperties().getString("Order Type"));
        assertEquals("Favourites", AnalyticsEventFactory.create(EventType.LOGIN, PropertySource.CALL, new CallEvent("Favourites", null)).getProperties().getString("View"));
        assertEquals("Menu", AnalyticsEventFactory.create(EventType.LOGIN, PropertySource.AUTH, new AuthSource("Menu")).getProperties().getString("Source"));
        assertEquals("PICKUP", AnalyticsEventFactory.create(EventType.LOGIN, PropertySource.OPEN_DIRECTORY, new OpenDirectoryEvent("PICKUP")).getProperties().getString("Order Type"));
        JSONObject limitations = AnalyticsEventFactory.create(EventType.LOGIN, PropertySource.LIMITATIONS,
                new LimitationsEvent().setSource(LimitationsEvent.Screen.ADDRESS_PICKER)).getProperties();
        assertEquals("Address Picker", limitations.getString("Source"));
        // With only a source given, no Restaurant key is written.
        assertFalse(limitations.has("Restaurant"));
        JSONObject custom = AnalyticsEventFactory.create(EventType.LOGIN, PropertySource.CUSTOM, new CustomProperties().add("$time", "now")).getProperties();
        assertEquals("now", custom.getString("$time"));
        // Custom properties keep their given names and values, and the factory adds Day of Week
        // alongside.
        assertTrue(custom.has("Day of Week"));
    }

    @Test
    public void checkoutConfirmTimeCountsMinutesToOpeningOrDelivery() throws Exception {
        // All three levels are at 100 per cent, so both confirm-time events pass sampling.
        tracker.configure(2, new LevelSampler("100,100,100", gson.fromJson("{\"id\":\"x\"}", User.class)));
        // Two hours is 7,200,000 ms. The extra 30,000 ms leaves room for time passing before the
        // minutes are taken, so they still come to 120.
        long inTwoHours = System.currentTimeMillis() + 2 * 3600 * 1000 + 30000;
        CheckoutTracker.trackCheckoutConfirmTime(gson.fromJson("{\"open\":false,\"openingTime\":" + inTwoHours + "}", OpeningHours.class), null);
        // When the shop is open, the minutes come from the delivery zone's 35-minute time instead
        // of an opening time.
        CheckoutTracker.trackCheckoutConfirmTime(gson.fromJson("{\"open\":true}", OpeningHours.class),
                gson.fromJson("{\"deliveryTime\":35}", DeliveryZone.class));
        tracker.trackEvent(EventType.LOGOUT);
        List<JSONObject> events = queuedUntil("Logout");
        assertEquals("120", events.get(0).getJSONObject("properties").getString("Minutes"));
        assertEquals("35", events.get(1).getJSONObject("properties").getString("Minutes"));
    }

    @Test
    public void installBroadcastRegistersUtmKeepsTheBackLinkAndPassesItOn() throws Exception {
        // The continue value is encoded twice. Parsing the referrer undoes one layer and the
        // back-link handling undoes the second, leaving a plain https link.
        String referrer = "utm_campaign=spring&continue=https%253A%252F%252Fevleto.ro%252Fshop%252F7";
        App.getInstance().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(App.getInstance().getPackageName()).putExtra("referrer", referrer));
        // The broadcast is handled on the main looper, which must be idled before the receivers'
        // effects can be checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("spring", mp().getSuperProperties().getString("utm_campaign"));
        assertEquals("https://evleto.ro/shop/7", DeepLinkHandler.getPendingBackLink());
        // The install receiver is handed the referrer exactly as broadcast.
        assertEquals(referrer, InstallReceiver.getLastReferrer());
        assertNotNull(SdkShadows.lastFirebaseEvent("install_app"));

        // The home screen opens the back link once, as a device does: only when an app opens it.
        shadowOf(App.getInstance()).checkActivities(true);
        // With activity checking on, starting an intent that no activity resolves fails. This
        // browser activity with a filter for https views is registered so the link can start.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        shadowOf(App.getInstance().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(App.getInstance().getPackageManager()).addIntentFilterForActivity(browser, https);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://evleto.ro/shop/7", view.getDataString());
        // A second home screen starts nothing, because the first one took the pending back link.
        assertNull(shadowOf(Robolectric.buildActivity(HomeActivity.class).setup().get()).getNextStartedActivity());

        // A back link that nothing opens is taken and dropped, and the home panel starts.
        App.getInstance().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(App.getInstance().getPackageName()).putExtra("referrer", "continue=evleto%3A%2F%2Forder%2Fo-77"));
        shadowOf(Looper.getMainLooper()).idle();
        // This custom-scheme link, decoded once, is pending, but no registered activity handles
        // it.
        assertEquals("evleto://order/o-77", DeepLinkHandler.getPendingBackLink());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());
        // The pending link is cleared even though no activity started, and the home view is built.
        assertNull(DeepLinkHandler.getPendingBackLink());
        assertNotNull(home.findViewById(R.id.st_branded_order_type));

        // A back link with a '%' left after the first decode is dropped, and the rest goes on.
        String percent = "continue=https%3A%2F%2Fevleto.ro%2F100%25";
        App.getInstance().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(App.getInstance().getPackageName()).putExtra("referrer", percent));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DeepLinkHandler.getPendingBackLink());
        // Dropping the link does not stop the referrer reaching the install receiver.
        assertEquals(percent, InstallReceiver.getLastReferrer());

        // After the first run neither the back link nor the install event is taken again.
        App.putBoolean("FirstRun", false);
        // FirstRun is now false. Clearing the Firebase list lets the checks below show that the
        // same referrer, which earlier stored a back link and logged install_app, now does
        // neither.
        SdkShadows.FIREBASE_EVENTS.clear();
        App.getInstance().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(App.getInstance().getPackageName()).putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DeepLinkHandler.getPendingBackLink());
        assertNull(SdkShadows.lastFirebaseEvent("install_app"));
    }
}
