package com.evleto.android.core.model;

/**
 * A note sent to the restaurant's chat of a table session; notify asks the staff to look at it.
 */
public class ChatMessageRequest {

    private final String sessionId;
    private final String language;
    private final String message;
    private final boolean notify;

    public ChatMessageRequest(String sessionId, String language, String message, boolean notify) {
        this.sessionId = sessionId;
        this.language = language;
        this.message = message;
        this.notify = notify;
    }
}
