/*
 * Sends JSON requests to paths under one base URL and returns Bolts tasks. get and post build the
 * URL and body, request runs send on a shared background pool, and send does the HTTP exchange,
 * turning a status of 400 or more into an ApiError. The parsed result or failure is then posted to
 * the main looper, where the task completes, ending cancelled first if the token asks for it.
 */
package com.evleto.android.connectivity;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lormevo.android.widgets.util.Geocoder;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import bolts.CancellationToken;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Talks JSON over HTTP to one base URL. Requests run on a background thread and their tasks
 * complete on the main thread, so continuations may touch views. A request whose token is
 * cancelled before it completes ends cancelled.
 */
public class ApiClient {

    /**
     * Shared by every client; a cached pool makes a new thread when none is idle, so concurrent
     * requests do not queue behind each other.
     */
    private static final Executor BACKGROUND = Executors.newCachedThreadPool();
    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final String baseUrl;
    private final Gson gson = new Gson();

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * GET path with the query parameters given as name/value pairs.
     */
    public <T> Task<T> get(String path, Type type, CancellationToken token, Object... query) {
        Uri.Builder uri = Uri.parse(baseUrl + path).buildUpon();
        // Reads query as name, value pairs. A trailing name with no value is dropped and a pair
        // whose value is null is skipped, so ("page", 2, "q", null, "x") gives only ?page=2.
        for (int i = 0; i + 1 < query.length; i += 2) {
            if (query[i + 1] != null) {
                uri.appendQueryParameter(String.valueOf(query[i]), String.valueOf(query[i + 1]));
            }
        }
        return request("GET", uri.build().toString(), null, type, token);
    }

    /**
     * POST body, written as JSON, to path.
     */
    public <T> Task<T> post(String path, Object body, Type type, CancellationToken token) {
        return request("POST", baseUrl + path, gson.toJson(body), type, token);
    }

    private <T> Task<T> request(final String method, final String url, final String body, final Type type,
                                final CancellationToken token) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        // A token that is already cancelled ends the task at once, with no network call.
        if (token != null && token.isCancellationRequested()) {
            source.setCancelled();
            return source.getTask();
        }
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    // Any exception is caught here and becomes the task's error, whether it comes
                    // from the connection, an ApiError or Gson parsing.
                    result = gson.fromJson(send(method, url, body), type);
                } catch (Exception e) {
                    error = e;
                }
                final T answer = result;
                final Exception failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, so a cancellation that arrives during
                        // the request wins over both the result and the error.
                        if (token != null && token.isCancellationRequested()) {
                            source.setCancelled();
                        } else if (failure != null) {
                            source.setError(failure);
                        } else {
                            source.setResult(answer);
                        }
                    }
                });
            }
        });
        return source.getTask();
    }

    private String send(String method, String url, String body) throws IOException, ApiError {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Only post passes a body; get sends none and so never opens the output stream.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int status = connection.getResponseCode();
            // Statuses below 400 are read from the normal stream and all others from the error
            // stream.
            String text = Geocoder.read(status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream());
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                // A JSON error body gives its "error" field as the message, and any other body
                // gives its raw text. For example, a 404 with {"error":"gone"} throws NOT_FOUND
                // with the message "gone".
                JsonObject error = text.startsWith("{") ? gson.fromJson(text, JsonObject.class) : null;
                throw new ApiError(ApiError.ErrorType.fromCode(status),
                        error != null && error.has("error") ? error.get("error").getAsString() : text);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }
}
