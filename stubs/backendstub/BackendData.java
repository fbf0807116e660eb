// Stand-in for the ordering platform's HTTP API and the maps geocoding API, which can't be had here:
// the data file behind BackendStub and the look-ups it answers from (areas, shops, chains, geocoding),
// with the geometry they need: ray-casting point in polygon and haversine distance on [lat, lon].
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Read-only view of backend.json. */
final class BackendData {

    private static final double REVERSE_RADIUS_M = 500.0;
    private static final double EARTH_RADIUS_M = 6_371_000.0;

    /** A point given as latitude and longitude in degrees. */
    record Point(double lat, double lon) {
    }

    private final JsonObject root;

    BackendData(Path file) {
        try {
            root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + file, e);
        }
    }

    /** A member as a string, null when the object or the member is absent or JSON null. */
    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    String text(String name) {
        return str(root, name);
    }

    JsonElement get(String name) {
        return root.get(name);
    }

    /** The objects of a top-level list. */
    List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The first object of a top-level list whose field equals the value, or null. */
    JsonObject find(String listName, String field, String value) {
        for (JsonObject o : list(listName)) {
            if (value != null && value.equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    /** The first service area whose polygon contains the point, or null (also for a null point). */
    JsonObject areaAt(Point p) {
        if (p == null) {
            return null;
        }
        for (JsonObject area : list("serviceAreas")) {
            if (contains(area.getAsJsonArray("polygon"), p)) {
                return area;
            }
        }
        return null;
    }

    static Point pointOf(JsonObject address) {
        return new Point(address.get("latitude").getAsDouble(), address.get("longitude").getAsDouble());
    }

    static boolean offers(JsonObject shop, String type) {
        for (JsonElement t : shop.getAsJsonArray("orderTypes")) {
            if (t.getAsString().equals(type)) {
                return true;
            }
        }
        return false;
    }

    static boolean deliversTo(JsonObject shop, Point p) {
        JsonArray zones = shop.getAsJsonArray("deliveryZones");
        if (p == null || zones == null) {
            return false;
        }
        for (JsonElement zone : zones) {
            if (contains(zone.getAsJsonObject().getAsJsonArray("area"), p)) {
                return true;
            }
        }
        return false;
    }

    /** A shop as clients see it: a copy without the server-only "orderTypes". */
    static JsonObject shopJson(JsonObject shop) {
        JsonObject copy = shop.deepCopy();
        copy.remove("orderTypes");
        return copy;
    }

    /** {"id","name"} of the chain the shop belongs to, or JSON null. */
    JsonElement chainRefOfShop(String shopId) {
        JsonObject chain = find("chains", "id", str(find("shops", "id", shopId), "chainId"));
        if (chain == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject ref = new JsonObject();
        ref.addProperty("id", str(chain, "id"));
        ref.addProperty("name", str(chain, "name"));
        return ref;
    }

    /**
     * Forward geocoding: the first address whose street the text contains (ignoring case); when the
     * text names any of the known cities, the address must lie in one of those.
     */
    JsonObject geocode(String text) {
        String query = text.toLowerCase(Locale.ROOT);
        Set<String> namedCities = new HashSet<>();
        for (JsonObject a : list("addresses")) {
            String city = lower(str(a, "city"));
            if (city != null && query.contains(city)) {
                namedCities.add(city);
            }
        }
        for (JsonObject a : list("addresses")) {
            String street = lower(str(a, "street"));
            if (street != null && query.contains(street)
                    && (namedCities.isEmpty() || namedCities.contains(lower(str(a, "city"))))) {
                return a;
            }
        }
        return null;
    }

    /** Reverse geocoding: the address nearest to the point within 500 m, or null. */
    JsonObject reverseGeocode(Point p) {
        JsonObject nearest = null;
        double best = REVERSE_RADIUS_M;
        for (JsonObject a : list("addresses")) {
            double d = distanceMeters(p, pointOf(a));
            if (d <= best) {
                best = d;
                nearest = a;
            }
        }
        return nearest;
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    // ---- geometry ------------------------------------------------------------------------------

    /**
     * Ray casting: counts how many polygon edges a ray from the point towards growing longitude
     * crosses; an odd count means the point is inside. The polygon is a JSON array of [lat, lon].
     */
    static boolean contains(JsonArray polygon, Point p) {
        if (polygon == null || polygon.size() < 3) {
            return false;
        }
        int n = polygon.size();
        boolean inside = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double latI = coord(polygon.get(i), 0);
            double lonI = coord(polygon.get(i), 1);
            double latJ = coord(polygon.get(j), 0);
            double lonJ = coord(polygon.get(j), 1);
            if ((latI > p.lat()) != (latJ > p.lat())) {
                double crossLon = (lonJ - lonI) * (p.lat() - latI) / (latJ - latI) + lonI;
                if (p.lon() < crossLon) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /** Great-circle distance in metres. */
    static double distanceMeters(Point a, Point b) {
        double dLat = Math.toRadians(b.lat() - a.lat());
        double dLon = Math.toRadians(b.lon() - a.lon());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.lat())) * Math.cos(Math.toRadians(b.lat()))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private static double coord(JsonElement vertex, int index) {
        return vertex.getAsJsonArray().get(index).getAsDouble();
    }
}
