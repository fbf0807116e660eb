/*
 * Handles the install referral broadcast. It records the first-open time and campaign parameters
 * with the tracker and stores any back link found in the referrer. It then forwards the broadcast
 * to Google Ads conversion tracking and, on first run, sends an install event to the GTM tracker.
 * Nothing here clears the FirstRun flag.
 */
package com.evleto.android.core.utils.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evleto.android.core.App;
import com.evleto.android.core.ui.home.DeepLinkHandler;
import com.evleto.android.core.utils.analytics.gtm.GtmTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

public class InstallBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
       Bundle data = intent.getExtras();
       if (data != null) {
           String referrer = data.getString("referrer");
           // Tracker failures are caught so that the back link and conversion forwarding still
           // run.
           try {
               AnalyticsTracker.getInstance().onInstallReferrer(referrer);
           } catch (Exception e) {
               e.printStackTrace();
           }
           handleBackLink(referrer);
       }

       // Pass the install broadcast on to conversion tracking
       new com.google.ads.conversiontracking.InstallReceiver().onReceive(context, intent);
       // The install event depends only on FirstRun, so it fires even when the broadcast has no
       // extras.
       if (App.getBoolean("FirstRun", true)) {
           GtmTracker.getInstance().trackEvent(GtmTracker.GtmEvent.INSTALL, new Bundle());
       }
    }

    private void handleBackLink(String referrer) {
        if (App.getBoolean("FirstRun", true)) {
            String backLink = null;
            if (!TextUtils.isEmpty(referrer)) {
                try {
                    StringTokenizer referTokenizer = new StringTokenizer(URLDecoder.decode(referrer, "UTF-8"), "=&");
                    while (referTokenizer.hasMoreTokens()) {
                        String key = referTokenizer.nextToken();
                        if (referTokenizer.hasMoreTokens()) {
                            String value = referTokenizer.nextToken();
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                if (key.toLowerCase().equals("continue")) {
                                    backLink = value;
                                }
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            Log.e(TAG, "back link: " + backLink);
            if (!TextUtils.isEmpty(backLink)) {
                // The link is URL-decoded a second time, on top of the decode of the whole
                // referrer. A link that does not decode again is dropped.
                try {
                    DeepLinkHandler.setPendingBackLink(URLDecoder.decode(backLink));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
