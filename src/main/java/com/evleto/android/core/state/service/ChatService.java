/*
 * Posts a chat message request to the platform and turns the answer into a Task<Void> that only
 * tells whether the post succeeded.
 */
package com.evleto.android.core.state.service;

import com.evleto.android.connectivity.ApiClient;
import com.evleto.android.core.model.ChatMessageRequest;
import com.google.gson.JsonObject;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

/**
 * Posts notes to the chat of a table session.
 */
public class ChatService {

    private final ApiClient client;

    public ChatService(ApiClient client) {
        this.client = client;
    }

    public Task<Void> sendMessage(ChatMessageRequest request, CancellationToken token) {
        // onSuccess runs only after a successful post; a faulted or cancelled post passes on as
        // the returned task's fault or cancellation.
        return client.<JsonObject>post("chat", request, JsonObject.class, token).onSuccess(new Continuation<JsonObject, Void>() {
            @Override
            public Void then(Task<JsonObject> task) {
                // The JSON answer is dropped, so callers learn nothing from its contents.
                return null;
            }
        });
    }
}
