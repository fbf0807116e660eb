// Stand-in for the FunWithFlags feature-flag SDK, which no registry serves: an offline client
// that answers from variations set in memory instead of a server.
package fwfd.com.fwfsdk;

import android.content.Context;

import fwfd.com.fwfsdk.manager.callback.FWFFeaturesCallback;
import fwfd.com.fwfsdk.model.db.FWFFallback;
import fwfd.com.fwfsdk.model.db.FWFResult;
import fwfd.com.fwfsdk.model.db.FWFUser;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One client per process. Variations are held per environment token and per user id, where a
 * null user id means every user. The access token is the configured environment token (null
 * before {@link #configureWith(String, String)}).
 */
public class FunWithFlags {
    private static FunWithFlags sInstance;

    /** envToken -> userId (null for every user) -> feature -> variation. */
    private final Map<String, Map<String, Map<String, Object>>> variations = new HashMap<>();
    private final Set<String> subscribedFeatures = new LinkedHashSet<>();
    private final FWFUser user = new FWFUser();
    private String envToken;

    private FunWithFlags() {
    }

    public static synchronized FunWithFlags getInstance() {
        if (sInstance == null) {
            sInstance = new FunWithFlags();
        }
        return sInstance;
    }

    /** Drops the client with its variations, subscriptions and user. */
    public static synchronized void reset() {
        sInstance = null;
    }

    /** Working offline, the client needs no context. */
    public synchronized void setContext(Context context) {
    }

    /** The region names a server, which an offline client has none of. */
    public synchronized void configureWith(String region, String envToken) {
        this.envToken = envToken;
    }

    public synchronized String getAccessToken() {
        return envToken;
    }

    public FWFUser getUser() {
        return user;
    }

    /**
     * Adds the features to the subscriptions. The call is ignored when the access token is not
     * the current one (null matches null).
     */
    public synchronized void subscribeFeatures(String[] features, String accessToken) {
        if (features == null || !equal(accessToken, envToken)) {
            return;
        }
        for (String feature : features) {
            if (feature != null) {
                subscribedFeatures.add(feature);
            }
        }
    }

    /**
     * Holds a variation for the environment and user; a null userId means every user and a null
     * value removes the variation.
     */
    public synchronized void setVariation(String envToken, String userId, String feature,
                                          Object value) {
        Map<String, Map<String, Object>> byUser = variations.get(envToken);
        if (byUser == null) {
            byUser = new HashMap<>();
            variations.put(envToken, byUser);
        }
        Map<String, Object> byFeature = byUser.get(userId);
        if (byFeature == null) {
            byFeature = new HashMap<>();
            byUser.put(userId, byFeature);
        }
        if (value == null) {
            byFeature.remove(feature);
        } else {
            byFeature.put(feature, value);
        }
    }

    /**
     * Answers on the calling thread, before returning. Each feature of the fallbacks (and, when
     * includeSubscribed is true, each subscribed feature) maps to the variation held for the
     * configured environment and the current user id, else the one held for every user, else
     * the fallback's value. Features with none of these are left out.
     */
    public void getVariations(HashMap<String, FWFFallback> fallbacks, boolean includeSubscribed,
                              FWFFeaturesCallback callback) {
        HashMap<String, FWFResult> results = new HashMap<>();
        synchronized (this) {
            Set<String> features = new LinkedHashSet<>();
            if (includeSubscribed) {
                features.addAll(subscribedFeatures);
            }
            if (fallbacks != null) {
                features.addAll(fallbacks.keySet());
            }
            String userId = user.getUserId();
            for (String feature : features) {
                Object value = heldVariation(userId, feature);
                if (value == null && fallbacks != null && fallbacks.get(feature) != null) {
                    value = fallbacks.get(feature).getValue();
                }
                if (value != null) {
                    results.put(feature, new FWFResult(value));
                }
            }
        }
        if (callback != null) {
            callback.onFwfResponse(results);
        }
    }

    private Object heldVariation(String userId, String feature) {
        Map<String, Map<String, Object>> byUser = variations.get(envToken);
        if (byUser == null) {
            return null;
        }
        if (userId != null) {
            Map<String, Object> forUser = byUser.get(userId);
            if (forUser != null && forUser.containsKey(feature)) {
                return forUser.get(feature);
            }
        }
        Map<String, Object> forEveryone = byUser.get(null);
        return forEveryone != null ? forEveryone.get(feature) : null;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
