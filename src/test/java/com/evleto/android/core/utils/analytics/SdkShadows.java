/*
 * Records what the app hands to the Adjust and Firebase Analytics SDKs, in two static lists that
 * tests can read. captureAdjust swaps a recording package handler into Adjust and restarts it, so
 * packages are added to ADJUST_PACKAGES and nothing is sent. adjustEvents then polls that list
 * until enough event packages show up. The nested Robolectric shadow appends each logEvent call to
 * FIREBASE_EVENTS, and lastFirebaseEvent reads that list. Both lists are static, so their contents
 * outlive a single test unless a test clears them.
 */
package com.evleto.android.core.utils.analytics;

import android.os.Bundle;
import android.util.Pair;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.SessionParameters;
import com.adjust.sdk.network.IActivityPackageSender;
import com.evleto.android.core.App;
import com.evleto.android.core.utils.analytics.events.AdjustTracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test hooks that record what reaches the Adjust and Firebase Analytics SDKs.
 */
public class SdkShadows {

    /**
     * Synchronized because the handler's addPackage may run off the test thread, which is why
     * adjustEvents polls instead of reading once. Iterating the list still needs the list's own
     * lock.
     */
    public static final List<ActivityPackage> ADJUST_PACKAGES = Collections.synchronizedList(new ArrayList<ActivityPackage>());
    /**
     * Pairs of event name and params bundle, in call order. They are written by the shadow's
     * logEvent and read newest-first by lastFirebaseEvent.
     */
    public static final List<Pair<String, Bundle>> FIREBASE_EVENTS = new ArrayList<>();

    /**
     * Starts Adjust again through AdjustTracker with the SDK's package-handler hook, so the
     * packages it builds are kept instead of sent, and opens its first session.
     */
    public static void captureAdjust() throws Exception {
        ADJUST_PACKAGES.clear();
        // Clearing the default instance's handler makes the initialize call below build a new one.
        // That new handler takes the package handler set through AdjustFactory, whereas an
        // existing handler would keep its old one.
        Field handler = AdjustInstance.class.getDeclaredField("activityHandler");
        handler.setAccessible(true);
        handler.set(Adjust.getDefaultInstance(), null);
        // Only addPackage does anything. The other methods are empty, so packages are kept and
        // never sent.
        AdjustFactory.setPackageHandler(new IPackageHandler() {
            public void init(IActivityHandler activityHandler, android.content.Context context, boolean startsSending, IActivityPackageSender sender) { }
            public void addPackage(ActivityPackage activityPackage) {
                ADJUST_PACKAGES.add(activityPackage);
            }
            public void sendFirstPackage() { }
            public void pauseSending() { }
            public void resumeSending() { }
            public void updatePackages(SessionParameters sessionParameters) { }
            public void flush() { }
            public void teardown() { }
        });
        // Must come after setPackageHandler. onResume then opens the first session, whose package
        // also lands in ADJUST_PACKAGES.
        AdjustTracker.getInstance().initialize(App.getInstance());
        Adjust.onResume();
    }

    /**
     * The event packages Adjust built, once there are count of them.
     */
    public static List<ActivityPackage> adjustEvents(int count) throws InterruptedException {
        List<ActivityPackage> events = new ArrayList<>();
        // Scans every 20 ms for up to 10 s, rebuilding the list each pass so nothing is counted
        // twice. Session packages are skipped, so with one session and two events, adjustEvents(2)
        // returns the two events. A count of 0 returns an empty list at once.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            events.clear();
            synchronized (ADJUST_PACKAGES) {
                for (ActivityPackage activityPackage : ADJUST_PACKAGES) {
                    if (activityPackage.getActivityKind() == ActivityKind.EVENT) {
                        events.add(activityPackage);
                    }
                }
            }
            if (events.size() >= count) {
                return events;
            }
        }
        // Reports how many events the last scan found.
        throw new AssertionError("Adjust built " + events.size() + " of " + count + " events");
    }

    /**
     * Replaces only logEvent, and only when a test registers this shadow. The stored Bundle is the
     * caller's own object.
     */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        @Implementation
        public void logEvent(String name, Bundle params) {
            FIREBASE_EVENTS.add(new Pair<>(name, params));
        }
    }

    /**
     * Searches from the end, so the latest event with that name wins. Returns null when there is
     * none.
     */
    public static Bundle lastFirebaseEvent(String name) {
        for (int i = FIREBASE_EVENTS.size() - 1; i >= 0; i--) {
            if (FIREBASE_EVENTS.get(i).first.equals(name)) {
                return FIREBASE_EVENTS.get(i).second;
            }
        }
        return null;
    }
}
