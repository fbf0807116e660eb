// Stand-in for the FunWithFlags feature-flag SDK, which no registry serves: the user whose id
// selects user-specific variations.
package fwfd.com.fwfsdk.model.db;

public class FWFUser {
    private String userId;

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized String getUserId() {
        return userId;
    }

    /** Not kept: variations here are selected by the user id alone. */
    public void setGoogleClientId(String googleClientId) {
    }

    /** Not kept: variations here are selected by the user id alone. */
    public void setAttribute(String key, String value) {
    }
}
