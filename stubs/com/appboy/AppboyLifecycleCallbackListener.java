// Stand-in for the Braze (Appboy) marketing SDK, which no registry serves: follows activity
// lifecycles to count sessions and remember the resumed activity.
package com.appboy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * A session opens when the first activity starts and closes when the last one stops. With
 * session tracking off nothing is counted; with activity tracking off the resumed activity is
 * not remembered.
 */
public class AppboyLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {
    private final boolean trackSessions;
    private final boolean trackActivities;
    private int startedActivities;
    private int sessionCount;
    private String resumedActivityName;

    public AppboyLifecycleCallbackListener(boolean trackSessions, boolean trackActivities) {
        this.trackSessions = trackSessions;
        this.trackActivities = trackActivities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        if (!trackSessions) {
            return;
        }
        if (startedActivities == 0) {
            sessionCount++;
        }
        startedActivities++;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        if (trackActivities) {
            resumedActivityName = activity.getClass().getName();
        }
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        if (trackActivities && activity.getClass().getName().equals(resumedActivityName)) {
            resumedActivityName = null;
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (trackSessions && startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /** Number of sessions opened so far. */
    public synchronized int getSessionCount() {
        return sessionCount;
    }

    /** Class name of the activity resumed and not yet paused, or null. */
    public synchronized String getResumedActivityName() {
        return resumedActivityName;
    }
}
