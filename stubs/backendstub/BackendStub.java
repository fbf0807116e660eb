// Stand-in for the ordering platform's HTTP API and the maps geocoding API, which can't be had here:
// a small in-process HTTP server on 127.0.0.1 that answers /api/... and /maps/... requests from the
// data in backend.json (service areas, shops, chains, hotels, orders, tables, addresses) and from
// what the requests sent. It keeps what clients post (chat messages, card tokens, cards, recoveries,
// table joins) so tests can read it back through plain getters.
package backendstub;

import static backendstub.BackendData.deliversTo;
import static backendstub.BackendData.offers;
import static backendstub.BackendData.pointOf;
import static backendstub.BackendData.shopJson;
import static backendstub.BackendData.str;
import static backendstub.Http.error;
import static backendstub.Http.latLng;
import static backendstub.Http.obj;
import static backendstub.Http.point;
import static backendstub.Http.require;
import static backendstub.Http.requirePoint;

import backendstub.BackendData.Point;
import backendstub.Http.Failure;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendStub {

    /** The data file, relative to the working directory (the project root). */
    public static final Path DEFAULT_DATA_FILE = Path.of("stubs/backendstub/backend.json");

    private static final Set<String> SHOP_ORDER_TYPES = Set.of("DELIVERY", "PICKUP", "RESERVATION");

    /** A chat message as posted to /api/chat ("notify" is stored as notifyRequested). */
    public record ChatMessage(String sessionId, String language, String message, boolean notifyRequested) {
    }

    /** A token issued by /api/cards/token; used once a card was stored with it. */
    public record CardToken(String token, String userId, boolean used) {
    }

    /** A card stored through /api/cards, with the user its token belonged to. */
    public record StoredCard(String userId, String token, String brand, String last4, String provider) {
    }

    /** A recovery posted to /api/recovery and whether a matching order existed. */
    public record Recovery(String restaurantId, String sessionId, boolean recovered) {
    }

    /** A successful join posted to /api/tables/join, with the code of the voucher it got. */
    public record TableJoin(String locationId, String restaurantId, int partySize, String details,
            String addressLine1, String addressLine2, String source, String voucherCode) {
    }

    /** One endpoint: query parameters and (for POST) the JSON body in, JSON answer out. */
    private interface Endpoint {
        JsonElement answer(Map<String, String> query, JsonObject body);
    }

    private final BackendData data;
    private final Map<String, Endpoint> routes = new LinkedHashMap<>();
    private HttpServer server;

    private final List<ChatMessage> chatMessages = new ArrayList<>();
    private final Map<String, CardToken> cardTokens = new LinkedHashMap<>();
    private final List<StoredCard> cards = new ArrayList<>();
    private final List<Recovery> recoveries = new ArrayList<>();
    private final List<TableJoin> tableJoins = new ArrayList<>();
    private int voucherCounter = 1000;

    /** Loads {@link #DEFAULT_DATA_FILE}. */
    public BackendStub() {
        this(DEFAULT_DATA_FILE);
    }

    public BackendStub(Path dataFile) {
        data = new BackendData(dataFile);
        routes.put("GET /api/home", (q, b) -> home(q));
        routes.put("GET /api/areas/lookup", (q, b) -> areaLookup(q));
        routes.put("GET /api/areas/postcode", (q, b) -> postcodeCheck(q));
        routes.put("POST /api/areas/validate", (q, b) -> validateAddress(b));
        routes.put("GET /api/shops", (q, b) -> shops(q));
        routes.put("GET /api/hotels", (q, b) -> hotel(q));
        routes.put("GET /api/orders/lookup", (q, b) -> orderLookup(q));
        routes.put("POST /api/recovery", (q, b) -> recovery(b));
        routes.put("POST /api/tables/join", (q, b) -> joinTable(b));
        routes.put("POST /api/chat", (q, b) -> chat(b));
        routes.put("POST /api/cards/token", (q, b) -> issueToken(b));
        routes.put("POST /api/cards", (q, b) -> storeCard(b));
        routes.put("GET /api/regions", (q, b) -> region(q));
        routes.put("GET /api/chains", (q, b) -> chain(q));
        routes.put("GET /maps/geocode", (q, b) -> geocode(q));
    }

    /** Starts listening on 127.0.0.1; port 0 picks any free port (see {@link #getPort()}). */
    public BackendStub start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getMapsApiKey() {
        return data.text("mapsApiKey");
    }

    public synchronized List<ChatMessage> getChatMessages() {
        return List.copyOf(chatMessages);
    }

    /** Every token issued, in order, with its current used flag. */
    public synchronized List<CardToken> getCardTokens() {
        return List.copyOf(cardTokens.values());
    }

    public synchronized List<StoredCard> getStoredCards() {
        return List.copyOf(cards);
    }

    public synchronized List<Recovery> getRecoveries() {
        return List.copyOf(recoveries);
    }

    public synchronized List<TableJoin> getTableJoins() {
        return List.copyOf(tableJoins);
    }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Endpoint endpoint = routes.get(method + " " + path);
            if (endpoint == null) {
                boolean pathKnown = routes.keySet().stream().anyMatch(r -> r.endsWith(" " + path));
                throw pathKnown ? error(405, "method not allowed: " + method) : error(404, "not found: " + path);
            }
            Map<String, String> query = Http.query(ex.getRequestURI().getRawQuery());
            JsonObject body = method.equals("POST") ? Http.body(ex) : null;
            synchronized (this) {
                answer = endpoint.answer(query, body);
            }
        } catch (Failure f) {
            status = f.status;
            answer = f.body;
        } catch (RuntimeException e) {
            status = 500;
            answer = obj("error", String.valueOf(e));
        }
        Http.send(ex, status, answer);
    }

    // ---- platform endpoints --------------------------------------------------------------------

    private JsonElement home(Map<String, String> q) {
        Point p = point(q);
        JsonObject area = data.areaAt(p);
        JsonElement shop = JsonNull.INSTANCE;
        for (JsonObject s : data.list("shops")) {
            if (deliversTo(s, p)) {
                shop = shopJson(s);
                break;
            }
        }
        String header = area != null ? str(area, "orderTypes") : data.text("defaultOrderTypes");
        return obj("header", header, "orderTypes", shop);
    }

    private JsonElement areaLookup(Map<String, String> q) {
        JsonObject area = data.areaAt(requirePoint(q));
        if (area == null) {
            return obj("serviceArea", "NO_SERVICE");
        }
        // Area pictures are paths on this server, which has none to give (404).
        JsonObject answer = obj("areaId", str(area, "id"), "serviceArea", str(area, "serviceArea"),
                "imageUrl", getBaseUrl() + str(area, "imageUrl"));
        if (area.has("news")) {
            answer.add("news", area.get("news").deepCopy());
        }
        return answer;
    }

    private JsonElement postcodeCheck(Map<String, String> q) {
        String postcode = require(q.get("postcode"), "postcode").trim();
        JsonObject area = data.areaAt(requirePoint(q));
        boolean listed = false;
        if (area != null) {
            for (JsonElement e : area.getAsJsonArray("postcodes")) {
                listed |= e.getAsString().equals(postcode);
            }
        }
        return obj("valid", listed);
    }

    private JsonElement validateAddress(JsonObject body) {
        String text = require(str(body, "address"), "address");
        Point p;
        try {
            p = new Point(body.get("latitude").getAsDouble(), body.get("longitude").getAsDouble());
        } catch (RuntimeException e) {
            throw error(400, "latitude and longitude must be numbers");
        }
        JsonObject found = data.geocode(text);
        JsonObject area = data.areaAt(p);
        boolean valid = found != null && area != null && area == data.areaAt(pointOf(found))
                && !"NO_SERVICE".equals(str(area, "serviceArea"));
        JsonObject answer = obj("valid", valid);
        if (valid) {
            answer.add("latitude", found.get("latitude"));
            answer.add("longitude", found.get("longitude"));
        }
        return answer;
    }

    private JsonElement shops(Map<String, String> q) {
        String type = q.get("type");
        if (type == null || !SHOP_ORDER_TYPES.contains(type)) {
            throw error(400, "type must be one of DELIVERY, PICKUP, RESERVATION");
        }
        Point p = point(q);
        JsonObject area = data.areaAt(p);
        JsonArray found = new JsonArray();
        for (JsonObject shop : data.list("shops")) {
            boolean fits = type.equals("DELIVERY")
                    ? deliversTo(shop, p)
                    : area == null || area == data.areaAt(pointOf(shop.getAsJsonObject("address")));
            if (offers(shop, type) && fits) {
                found.add(shopJson(shop));
            }
        }
        return obj("shops", found, "total", found.size());
    }

    private JsonElement hotel(Map<String, String> q) {
        String addressId = q.get("addressId");
        String code = q.get("code");
        if (addressId == null && code == null) {
            throw error(400, "addressId or code is required");
        }
        for (JsonObject h : data.list("hotels")) {
            if ((addressId == null || addressId.equals(str(h, "addressId")))
                    && (code == null || code.equals(str(h, "code")))) {
                JsonObject address = data.find("addresses", "id", str(h, "addressId"));
                return obj("code", str(h, "code"), "addressId", str(h, "addressId"),
                        "address", address == null ? JsonNull.INSTANCE : address.deepCopy(),
                        "serviceFee", h.get("serviceFee"));
            }
        }
        throw error(404, "no such hotel");
    }

    private JsonElement orderLookup(Map<String, String> q) {
        String sessionId = require(q.get("sessionId"), "sessionId");
        String chainId = q.get("chainId");
        for (JsonObject order : data.list("orders")) {
            JsonElement chain = data.chainRefOfShop(str(order, "restaurantId"));
            boolean chainFits = chainId == null
                    || (chain.isJsonObject() && chainId.equals(str(chain.getAsJsonObject(), "id")));
            if (sessionId.equals(str(order, "sessionId")) && chainFits) {
                JsonObject out = order.deepCopy();
                out.add("chain", chain);
                return out;
            }
        }
        throw error(404, "no order for that session");
    }

    private JsonElement recovery(JsonObject body) {
        String restaurantId = require(str(body, "restaurantId"), "restaurantId");
        String sessionId = require(str(body, "sessionId"), "sessionId");
        boolean recovered = false;
        for (JsonObject order : data.list("orders")) {
            recovered |= sessionId.equals(str(order, "sessionId")) && restaurantId.equals(str(order, "restaurantId"));
        }
        recoveries.add(new Recovery(restaurantId, sessionId, recovered));
        return obj("recovered", recovered);
    }

    private JsonElement joinTable(JsonObject body) {
        String locationId = require(str(body, "locationId"), "locationId");
        JsonObject table = data.find("tables", "locationId", locationId);
        if (table == null) {
            throw error(404, "no such table");
        }
        int partySize;
        try {
            partySize = body.get("partySize").getAsInt();
        } catch (RuntimeException e) {
            throw error(400, "partySize must be a number");
        }
        if (partySize < 1) {
            throw error(400, "partySize must be at least 1");
        }
        if (partySize > table.get("capacity").getAsInt()) {
            throw error(409, "party too large");
        }
        int n = ++voucherCounter;
        String code = "TBL-" + n;
        tableJoins.add(new TableJoin(locationId, str(table, "restaurantId"), partySize, str(body, "details"),
                str(body, "addressLine1"), str(body, "addressLine2"), str(body, "source"), code));
        return obj("id", "voucher-" + n, "code", code, "value", table.get("voucherValue"));
    }

    private JsonElement chat(JsonObject body) {
        String sessionId = require(str(body, "sessionId"), "sessionId");
        String message = require(str(body, "message"), "message");
        JsonElement notify = body.get("notify");
        boolean notifyRequested = notify != null && !notify.isJsonNull() && notify.getAsBoolean();
        chatMessages.add(new ChatMessage(sessionId, str(body, "language"), message, notifyRequested));
        return obj("stored", chatMessages.size());
    }

    private JsonElement issueToken(JsonObject body) {
        String userId = require(str(body, "userId"), "userId");
        String token = UUID.randomUUID().toString();
        cardTokens.put(token, new CardToken(token, userId, false));
        return obj("token", token);
    }

    private JsonElement storeCard(JsonObject body) {
        CardToken token = cardTokens.get(String.valueOf(str(body, "token")));
        if (token == null || token.used()) {
            throw error(403, "unknown or used token");
        }
        JsonObject card = body.get("card") instanceof JsonObject c ? c : null;
        StoredCard stored = new StoredCard(token.userId(), token.token(),
                require(str(card, "brand"), "card.brand"), require(str(card, "last4"), "card.last4"),
                require(str(card, "provider"), "card.provider"));
        cardTokens.put(token.token(), new CardToken(token.token(), token.userId(), true));
        cards.add(stored);
        return obj("brand", stored.brand(), "last4", stored.last4(), "provider", stored.provider());
    }

    private JsonElement region(Map<String, String> q) {
        JsonObject region = data.find("regions", "code", str(data.areaAt(point(q)), "region"));
        return region != null ? region : data.get("defaultRegion");
    }

    private JsonElement chain(Map<String, String> q) {
        String id = require(q.get("id"), "id");
        JsonObject chain = data.find("chains", "id", id);
        if (chain == null) {
            throw error(404, "no such chain");
        }
        JsonArray shops = new JsonArray();
        for (JsonObject shop : data.list("shops")) {
            if (id.equals(str(shop, "chainId"))) {
                shops.add(shopJson(shop));
            }
        }
        JsonObject out = chain.deepCopy();
        out.add("shops", shops);
        return out;
    }

    // ---- maps geocoding ------------------------------------------------------------------------

    /** Forward (address=) or reverse (latlng=lat,lon) geocoding; forward wins when both are sent. */
    private JsonElement geocode(Map<String, String> q) {
        if (!getMapsApiKey().equals(q.get("key"))) {
            throw new Failure(403, obj("status", "REQUEST_DENIED"));
        }
        JsonObject found;
        String source;
        if (q.get("address") != null) {
            found = data.geocode(q.get("address"));
            source = "USER_ADDRESS";
        } else if (q.get("latlng") != null) {
            found = data.reverseGeocode(latLng(q.get("latlng")));
            source = "NEAR_ME";
        } else {
            throw new Failure(400, obj("status", "INVALID_REQUEST"));
        }
        JsonArray results = new JsonArray();
        if (found != null) {
            JsonObject address = found.deepCopy();
            address.addProperty("source", source);
            results.add(obj("latitude", found.get("latitude"), "longitude", found.get("longitude"),
                    "address", address));
        }
        return obj("status", found == null ? "ZERO_RESULTS" : "OK", "results", results);
    }
}
