// Stand-in for the Braze (Appboy) marketing SDK, which no registry serves: recognises push
// messages meant for it by a marker key in their data.
package com.appboy;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class AppboyFirebaseMessagingService {
    /** Data key whose presence marks a push message as sent by this SDK. */
    public static final String MESSAGE_MARKER_KEY = "appboy";

    private AppboyFirebaseMessagingService() {
    }

    /**
     * Returns true when the message's data holds {@link #MESSAGE_MARKER_KEY}; such a message
     * counts as handled. Any other message, or a null one, is left to the caller.
     */
    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return false;
        }
        Map<String, String> data = remoteMessage.getData();
        return data != null && data.containsKey(MESSAGE_MARKER_KEY);
    }
}
