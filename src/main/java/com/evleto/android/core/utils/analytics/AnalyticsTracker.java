/*
 * Sends analytics to Mixpanel through one lazily created shared instance. The constructor
 * identifies the current user and registers super properties that later events carry. Auth,
 * install referrer, profile and restaurant calls then update that identity and those properties.
 * Each tracking call first asks isTrackingEnabled, which combines the configured sampler, optional
 * preference overrides and a production-only check, then builds the properties directly or through
 * the event factory and hands them to Mixpanel.
 */
package com.evleto.android.core.utils.analytics;

import android.text.TextUtils;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.format.AddressFormatter;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.Chain;
import com.evleto.android.core.model.User;
import com.evleto.android.core.ui.login.AuthAction;
import com.evleto.android.core.utils.AppSettings;
import com.evleto.android.core.utils.Logger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {

    /**
     * Levels are matched by number, and fromValue maps any number without a level, such as 3, to
     * NA.
     */
    public static enum TrackingLevel {
        NA(-1),
        LEVEL_0(0),
        LEVEL_1(1),
        LEVEL_2(2);

          private int value;

          private TrackingLevel(int value) {
              this.value = value;
          }

          public int getValue() {
              return value;
          }

          public static TrackingLevel fromValue(int value) {
              for (TrackingLevel level : TrackingLevel.values()) {
                  if (level.getValue() == value) {
                      return level;
                  }
              }
              return NA;
          }
    }

    private static AnalyticsTracker instance;

    private MixpanelAPI mixpanel;
    private int level;
    /**
     * Decides per event level whether tracking is on. The default sampler has no thresholds, so
     * only LEVEL_0 events pass until configure supplies another.
     */
    private LevelSampler sampler;

    private AnalyticsTracker() {
        this.level = TrackingLevel.LEVEL_2.getValue();
        this.sampler = new LevelSampler();
        // Requires a current user in the app state, since its id becomes both the event identity
        // and the people identity.
        mixpanel = MixpanelAPI.getInstance(App.getInstance().getContext(), AppSettings.getSettings().getString("app.our.mp.tracker.id"));
        User user = App.getInstance().getAppState().getUser();
        mixpanel.identify(user.getId());
        mixpanel.getPeople().identify(user.getId());
        JSONObject properties = new JSONObject();
        try {
            properties.put("Branded App", App.getInstance().isBrandedApp());
            properties.put("User Interface", App.getInstance().isBrandedApp() ? "Branded App" : "Tastely App");
            properties.put("App Name", App.getInstance().getAppState().getAppName());
            properties.put("Language", App.getInstance().getContext().getResources().getString(R.string.misc_lang));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Restaurant properties are dropped at startup so that a restaurant chosen earlier is not
        // attached to new events until setRestaurant runs again.
        mixpanel.unregisterSuperProperty("Restaurant Branch Name");
        mixpanel.unregisterSuperProperty("Restaurant Name");
        mixpanel.registerSuperProperties(properties);
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Replaces the sampler used by every later tracking check; the level value is stored alongside
     * it.
     */
    public void configure(int level, LevelSampler sampler) {
        this.level = level;
        this.sampler = sampler;
    }

    /**
     * Order matters in each case. Login identifies before tracking so the event is tied to the new
     * id. Signup aliases the new id to the old one, then records both a signup and a login. Logout
     * tracks before clearing user properties so the logout event still carries them, then switches
     * identity back to oldUserId.
     */
    public void handleAuth(AuthSource source, String newUserId, AuthAction action, String oldUserId) {
        switch (action) {
            case LOGIN:
                mixpanel.identify(newUserId);
                mixpanel.getPeople().identify(newUserId);

                // Logged in action
                identifyUser(newUserId);
                getInstance().track(EventType.LOGIN, PropertySource.AUTH, source);
                break;
            case SIGNUP:
                mixpanel.alias(newUserId, oldUserId);
                // Registered new user
                registerNewUser();
                // Signup action
                getInstance().track(EventType.SIGNUP, PropertySource.AUTH, source);
                getInstance().track(EventType.LOGIN, PropertySource.AUTH, source);
                break;
            case LOGOUT:
                getInstance().track(EventType.LOGOUT, PropertySource.AUTH, source);
                clearUserProperties();
                mixpanel.identify(oldUserId);
                mixpanel.getPeople().identify(oldUserId);
        }
    }

    /**
     * Stores the current time as the first open time, which later becomes the timestamp of the
     * first-open event, then registers the campaign parameters.
     */
    public void onInstallReferrer(String referrer) {
        App.putString("FirstOpenTime", getTimestamp());
        registerUtmParams(referrer);
    }

    /**
     * Decodes the whole referrer once, then splits on both = and & and reads the tokens as key,
     * value pairs. For example, utm_source=a&utm_medium=b&ref=c registers utm_source and
     * utm_medium and drops ref. The prefix test ignores case, but the key is kept as written.
     * Empty tokens are skipped, so an empty value shifts the pairing, and a trailing key with no
     * value is dropped. Whatever was collected before an error is still registered.
     */
    public void registerUtmParams(String referrer) {
        if (!TextUtils.isEmpty(referrer)) {
            JSONObject params = new JSONObject();
            try {
                StringTokenizer referTokenizer = new StringTokenizer(URLDecoder.decode(referrer, "UTF-8"), "=&");
                while (referTokenizer.hasMoreTokens()) {
                    String key = referTokenizer.nextToken();
                    if (referTokenizer.hasMoreTokens()) {
                        String value = referTokenizer.nextToken();
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            if (key.toLowerCase().startsWith("utm_")) {
                                params.put(key, value);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mixpanel.registerSuperProperties(params);
        }
    }

    /**
     * Writes the user's names, contact details and formatted address to the people profile. With
     * no matching address, the address key is put with null, which an org.json object treats as
     * removal.
     */
    public void setUserProfile(User user) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("UID", mixpanel.getDistinctId());
            attributes.put("$first_name", user.getFirstName());
            attributes.put("$last_name", user.getLastName());
            attributes.put("$email", user.getEmail());
            attributes.put("$phone", user.getPhoneNumber());
            Address address = App.getInstance().getAppState().getAddressBook().findAddress(user.getAddressId());
            if (address != null) {
                attributes.put("Shipping Address", AddressFormatter.format(address, AddressFormatter.FORMAT_FULL, App.getInstance().getContext()));
            } else {
                attributes.put("Shipping Address", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.getPeople().set(attributes);
    }

    /**
     * A null chain removes both restaurant keys. A chain without a branch sets only the name and
     * leaves any earlier branch name registered.
     */
    public void setRestaurant(Chain chain) {
        if (chain != null) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("Restaurant Name", chain.getName());
                if (chain.getBranch() != null) {
                    properties.put("Restaurant Branch Name", chain.getBranch().getName());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mixpanel.registerSuperProperties(properties);
        } else {
            mixpanel.unregisterSuperProperty("Restaurant Branch Name");
            mixpanel.unregisterSuperProperty("Restaurant Name");
        }
    }

    public void track(EventType eventType, PropertySource param, Object source) {
        if (!isTrackingEnabled(eventType)) {
            return;
        }
        AnalyticsEvent event = AnalyticsEventFactory.create(eventType, param, source);
        mixpanel.track(event.getName(), event.getProperties());
    }

    public void track(EventType eventType, PropertySource param, Object source, int tabIndex) {
        if (!isTrackingEnabled(eventType)) {
            return;
        }
        AnalyticsEvent event = AnalyticsEventFactory.create(eventType, param, source, tabIndex);
        mixpanel.track(event.getName(), event.getProperties());
    }

    public void trackEvent(EventType eventType) {
        if (!isTrackingEnabled(eventType)) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put("Day of Week", Logger.getDayOfWeek());
            properties.put("Time of Day", Logger.getTimeOfDay());
            properties.put("$time", getTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.track(eventType.getName(), properties);
    }

    /**
     * FirstVisit is cleared before the tracking check, so it is cleared even when the close event
     * is filtered out. The flush pushes queued events out before the app closes.
     */
    public void trackAppClose() {
        App.putBoolean("FirstVisit", false);
        if (!isTrackingEnabled(EventType.CLOSE_APP)) {
            return;
        }
        trackAppEvent(EventType.CLOSE_APP);
        mixpanel.flush();
    }

    /**
     * Has no tracking check of its own, so the caller decides whether the event is allowed.
     */
    public void trackAppEvent(EventType event) {
        JSONObject properties = new JSONObject();
        if (event == EventType.OPEN_APP) {
            try {
                properties.put("Day of Week", Logger.getDayOfWeek());
                properties.put("Time of Day", Logger.getTimeOfDay());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The FirstOpen flag is reset before sending, so the first-open event goes out once
            // per setting of the flag. It uses the time stored on install referral, or the current
            // time if none was stored.
            if (App.getBoolean("FirstOpen", false)) {
                App.putBoolean("FirstOpen", false);
                String time = App.getString("FirstOpenTime");
                try {
                    properties.put("$time", TextUtils.isEmpty(time) ? getTimestamp() : time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mixpanel.track(EventType.FIRST_OPEN_APP.getName(), properties);
            }
        }
        // For a first open, the $time used above is replaced with the current time before the main
        // event goes out on the same object.
        try {
            properties.put("$time", getTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.track(event.getName(), properties);
    }

    /**
     * Builds a new formatter on each call because SimpleDateFormat is not safe to share between
     * threads. The result is UTC to the second with a literal Z suffix.
     */
    public static String getTimestamp() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(tz);
        return df.format(new Date());
    }

    public void setPeopleProperty(String property, String value) {
        mixpanel.getPeople().set(property, value);
    }

    // ----- Private utilities

    private void registerNewUser() {
        // Sets UID and creation time on the profile, and registers them as super properties only
        // where not already set, so an existing creation time is kept.
        JSONObject properties = new JSONObject();
        try {
            properties.put("UID", mixpanel.getDistinctId());
            properties.put("$created", getTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.getPeople().set(properties);
        mixpanel.registerSuperPropertiesOnce(properties);
    }

    private boolean isTrackingEnabled(EventType eventType) {
        // Starts from the sampler's answer. With the override preference on, each level's own
        // preference, off by default, replaces that answer, while an NA level keeps the sampler
        // result. Without the override, production-only events also need isProductionTracking.
        boolean isEnabled = sampler.isEnabled(eventType.getLevel());
        if (App.getPreferences().getBoolean("analytics_override", false)) {
            switch (eventType.getLevel()) {
                case LEVEL_0:
                    isEnabled = App.getPreferences().getBoolean("analytics_level_0", false);
                    break;
                case LEVEL_1:
                    isEnabled = App.getPreferences().getBoolean("analytics_level_1", false);
                    break;
                case LEVEL_2:
                    isEnabled = App.getPreferences().getBoolean("analytics_level_2", false);
                    break;
            }
        } else if (isEnabled && eventType.isProductionOnly()) {
            isEnabled = isProductionTracking();
        }
        return isEnabled;
    }

    private boolean isProductionTracking() {
        // With no selected chain the result is true regardless of environment. With a chain, a dev
        // environment or a test branch turns it off.
        Chain chain = App.getInstance().getAppState().getSelectedChain();
        boolean isProduction = true;
        if (chain != null) {
            if (chain.getBranch () != null) {
                isProduction = !chain.getBranch().isTest() && !AppSettings.getSettings().getEnvironment().equals("dev");
            } else {
                isProduction = !AppSettings.getSettings().getEnvironment().equals("dev");
            }
        }
        return isProduction;
    }

    private void clearUserProperties() {
        // Removes user-related super properties, including UID and $created from login and signup,
        // so events after logout do not carry them.
        mixpanel.unregisterSuperProperty("UID");
        mixpanel.unregisterSuperProperty("Shipping Address");
        mixpanel.unregisterSuperProperty("$first_name");
        mixpanel.unregisterSuperProperty("$last_name");
        mixpanel.unregisterSuperProperty("$email");
        mixpanel.unregisterSuperProperty("$phone");
        mixpanel.unregisterSuperProperty("$created");
    }

    private void identifyUser(String userId) {
        // The id is written to the people profile and as a super property, so later events carry
        // it.
        JSONObject properties = new JSONObject();
        try {
            properties.put("UID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.getPeople().set(properties);
        mixpanel.registerSuperProperties(properties);
    }
}
