// Stand-in for the ordering platform's HTTP API and the maps geocoding API, which can't be had here:
// the request/answer helpers BackendStub uses (query and body parsing, JSON building, early answers).
package backendstub;

import backendstub.BackendData.Point;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Http {

    /** Writes JSON nulls too, so an absent shop shows as "orderTypes": null. */
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private Http() {
    }

    /** An answer that ends a request early (bad input, missing things): status and JSON body. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final transient JsonObject body;

        Failure(int status, JsonObject body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** {"error": message} with the given status. */
    static Failure error(int status, String message) {
        return new Failure(status, obj("error", message));
    }

    /** A JSON object from name/value pairs; values that are not JSON already go through Gson. */
    static JsonObject obj(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            o.add((String) namesAndValues[i], value instanceof JsonElement e ? e : GSON.toJsonTree(value));
        }
        return o;
    }

    static void send(HttpExchange ex, int status, JsonElement answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** The request body as a JSON object; anything else is a 400. */
    static JsonObject body(HttpExchange ex) {
        try {
            JsonElement parsed = JsonParser.parseString(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        } catch (IOException | JsonParseException e) {
            // answered below
        }
        throw error(400, "body must be a JSON object");
    }

    /** The lat/lon parameters as a point, null when both are absent; one or a bad number is a 400. */
    static Point point(Map<String, String> q) {
        if (q.get("lat") == null && q.get("lon") == null) {
            return null;
        }
        try {
            return new Point(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
        } catch (NullPointerException | NumberFormatException e) {
            throw error(400, "lat and lon must both be numbers");
        }
    }

    static Point requirePoint(Map<String, String> q) {
        Point p = point(q);
        if (p == null) {
            throw error(400, "lat and lon are required");
        }
        return p;
    }

    /** The value, or a 400 when it is absent or blank. */
    static String require(String value, String name) {
        if (value == null || value.isBlank()) {
            throw error(400, name + " is required");
        }
        return value;
    }

    /** "lat,lon" as a point; anything else is a 400 {"status":"INVALID_REQUEST"} (maps style). */
    static Point latLng(String text) {
        String[] parts = text.split(",");
        try {
            if (parts.length != 2) {
                throw new NumberFormatException(text);
            }
            return new Point(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            throw new Failure(400, obj("status", "INVALID_REQUEST"));
        }
    }
}
