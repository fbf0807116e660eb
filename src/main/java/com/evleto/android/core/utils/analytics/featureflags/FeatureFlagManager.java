/*
 * Connects the app to the shared FunWithFlags client and mirrors remote flag values into local
 * preferences. configure gives the client its context and environment token, identifyUser
 * describes the user and device and subscribes the four Feature keys, and fetchFeatures requests
 * variations, falls back to the last stored booleans, writes the results back under the same
 * preference keys and reports one as a people property.
 */
package com.evleto.android.core.utils.analytics.featureflags;

import android.content.Context;
import android.os.Build;

import com.evleto.android.core.App;
import com.evleto.android.core.model.User;
import com.evleto.android.core.utils.AppSettings;
import com.evleto.android.core.utils.Logger;
import com.evleto.android.core.utils.analytics.AnalyticsTracker;

import fwfd.com.fwfsdk.FunWithFlags;
import fwfd.com.fwfsdk.manager.callback.FWFFeaturesCallback;
import fwfd.com.fwfsdk.model.db.FWFFallback;
import fwfd.com.fwfsdk.model.db.FWFResult;
import fwfd.com.fwfsdk.model.db.FWFUser;

import java.util.HashMap;

public class FeatureFlagManager {

  public static void configure(Context context) {
    FunWithFlags fwfClient = FunWithFlags.getInstance();

    fwfClient.setContext(context);

    fwfClient.configureWith("eu", AppSettings.getSettings().getString("app.fwf.envToken"));
  }

  public static void identifyUser(User user) {
    FWFUser fwfUser = FunWithFlags.getInstance().getUser();
    // A logged-out user is sent with an empty id; the Google client id and the attributes below
    // are set either way.
    fwfUser.setUserId(user.isLoggedIn() ? user.getId() : "");
    fwfUser.setGoogleClientId(user.getGoogleClientId());
    fwfUser.setAttribute("appName", App.getInstance().getAppState().getAppName());
    fwfUser.setAttribute("appVersion", App.getInstance().getAppState().getAppVersion());
    fwfUser.setAttribute("device", "Android " + Build.MODEL);

    FunWithFlags.getInstance().subscribeFeatures(new String[]{Feature.ADYEN.toString(), Feature.BRAZE.toString(), Feature.ORDER_TRACKING.toString(), Feature.SHARETHEMEAL.toString()}, FunWithFlags.getInstance().getAccessToken());
  }

  public static void fetchFeatures(final Runnable onComplete) {
    FunWithFlags fwfClient = FunWithFlags.getInstance();

    // Each fallback reuses the boolean the callback below last stored under the matching key, or
    // false if none is stored; ADYEN gets no fallback and is not read back.
    HashMap<String, FWFFallback> fallbackList = new HashMap<>();
    fallbackList.put(Feature.BRAZE.toString(), new FWFFallback(App.getPreferences().getBoolean("enable_braze", false), FWFFallback.FallbackTypes.FROM_VALUE));
    fallbackList.put(Feature.ORDER_TRACKING.toString(), new FWFFallback(App.getPreferences().getBoolean("enable_order_tracking", false), FWFFallback.FallbackTypes.FROM_VALUE));
    fallbackList.put(Feature.SHARETHEMEAL.toString(), new FWFFallback(App.getPreferences().getBoolean("enable_share_the_meal", false), FWFFallback.FallbackTypes.FROM_VALUE));
    fwfClient.getVariations(fallbackList, true, new FWFFeaturesCallback() {
      @Override
      public void onFwfResponse(HashMap<String, FWFResult> featureMap) {

        try {
          // Each lookup needs its key present with a Boolean variation, or it throws into the
          // catch. SHARETHEMEAL is read first, so its failure stores nothing, while a failure on
          // ORDER_TRACKING leaves the new BRAZE value already saved.
          boolean isShareTheMealEnabled = (boolean) featureMap.get(Feature.SHARETHEMEAL.toString()).getVariation();
          App.putBoolean("enable_braze", (boolean) featureMap.get(Feature.BRAZE.toString()).getVariation());
          App.putBoolean("enable_order_tracking", (boolean) featureMap.get(Feature.ORDER_TRACKING.toString()).getVariation());
          App.putBoolean("enable_share_the_meal", isShareTheMealEnabled);

          AnalyticsTracker.getInstance().setPeopleProperty("Has ShareTheMeal", String.valueOf(isShareTheMealEnabled));
        } catch (Exception e) {
          Logger.logDebug("Warn", e.getMessage());
        }

        // Runs after both the success and the caught-failure paths, so a non-null callback runs
        // once per response.
        if (onComplete != null) {
          onComplete.run();
        }
      }
    });
  }
}
