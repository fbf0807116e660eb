// Stand-in for the FunWithFlags feature-flag SDK, which no registry serves: the user whose id
// selects user-specific variations.
package fwfd.com.fwfsdk.model.db;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FWFUser {
    private final Map<String, String> attributes = new HashMap<>();
    private String userId;
    private String googleClientId;

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }

    public synchronized String getGoogleClientId() {
        return googleClientId;
    }

    /** Sets one attribute; setting a key again replaces its value. */
    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(new HashMap<>(attributes));
    }
}
