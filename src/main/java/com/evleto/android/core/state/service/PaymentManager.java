package com.evleto.android.core.state.service;

import com.evleto.android.connectivity.ApiClient;
import com.evleto.android.core.state.AppState;
import com.google.gson.JsonObject;

import java.util.Collections;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

/**
 * Gets the one-time tokens under which the platform keeps a new card for the current user, and
 * stores the card with one.
 */
public class PaymentManager {

    private final ApiClient client;
    private final AppState appState;

    public PaymentManager(ApiClient client, AppState appState) {
        this.client = client;
        this.appState = appState;
    }

    public Task<String> fetchCardToken(CancellationToken token) {
        return fetchCardToken(appState.getUser().getId(), token);
    }

    /**
     * A one-time token for storing a card under the user id.
     */
    public Task<String> fetchCardToken(String userId, CancellationToken token) {
        return client.<JsonObject>post("cards/token", Collections.singletonMap("userId", userId),
                JsonObject.class, token).onSuccess(new Continuation<JsonObject, String>() {
            @Override
            public String then(Task<JsonObject> task) {
                return task.getResult().get("token").getAsString();
            }
        });
    }

    /**
     * Stores the provider's card details under the platform token, which is then used up.
     */
    public Task<JsonObject> storeCard(String platformToken, JsonObject card, CancellationToken token) {
        JsonObject body = new JsonObject();
        body.addProperty("token", platformToken);
        body.add("card", card);
        return client.post("cards", body, JsonObject.class, token);
    }
}
