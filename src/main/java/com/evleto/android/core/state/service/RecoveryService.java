/*
 * Sends a restaurant id and a session id to the platform's recovery endpoint and reports the
 * outcome only through the RecoveryProxy, returning nothing to the caller. continueWith runs the
 * callback whether the post succeeded, faulted or was cancelled, so failures reach the proxy as
 * well as successes.
 */
package com.evleto.android.core.state.service;

import com.evleto.android.connectivity.ApiClient;
import com.evleto.android.core.state.service.recovery.RecoveryProxy;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import bolts.Continuation;
import bolts.Task;

/**
 * Asks the platform to recover a restaurant's ordering session and tells the proxy how it went.
 */
public class RecoveryService {

    private final ApiClient client;

    public RecoveryService(ApiClient client) {
        this.client = client;
    }

    public void registerRecovery(String restaurantId, String sessionId, final RecoveryProxy proxy) {
        Map<String, String> body = new HashMap<>();
        body.put("restaurantId", restaurantId);
        body.put("sessionId", sessionId);
        client.<JsonObject>post("recovery", body, JsonObject.class, null).continueWith(new Continuation<JsonObject, Void>() {
            @Override
            public Void then(Task<JsonObject> task) {
                // Success needs a completed post and a true "recovered" flag; a fault, a
                // cancellation or false goes to onRecoveredError. Checking fault and cancellation
                // first keeps getResult from being read on a failed task.
                if (!task.isFaulted() && !task.isCancelled() && task.getResult().get("recovered").getAsBoolean()) {
                    proxy.onRecoveredSuccess();
                } else {
                    proxy.onRecoveredError();
                }
                return null;
            }
        });
    }
}
