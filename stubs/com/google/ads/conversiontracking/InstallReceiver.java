// Stand-in for the com.google.ads.conversiontracking SDK, which no registry serves: it only
// keeps the referrer of the last install broadcast it received.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
    private static volatile String lastReferrer;

    public InstallReceiver() {
    }

    /** Keeps the "referrer" extra of this intent, or null when it has none. */
    @Override
    public void onReceive(Context context, Intent intent) {
        lastReferrer = intent != null ? intent.getStringExtra("referrer") : null;
    }

    /** The referrer of the last intent received, or null. */
    public static String getLastReferrer() {
        return lastReferrer;
    }
}
