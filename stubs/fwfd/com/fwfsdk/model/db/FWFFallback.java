// Stand-in for the FunWithFlags feature-flag SDK, which no registry serves: the value a feature
// takes when the client holds no variation for it.
package fwfd.com.fwfsdk.model.db;

public class FWFFallback {
    private final Object value;

    /** The type is not kept: FROM_VALUE is the only one. */
    public FWFFallback(Object value, FallbackTypes type) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public enum FallbackTypes {
        /** The fallback value is used as given. */
        FROM_VALUE
    }
}
