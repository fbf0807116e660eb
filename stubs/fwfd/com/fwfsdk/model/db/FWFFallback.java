// Stand-in for the FunWithFlags feature-flag SDK, which no registry serves: the value a feature
// takes when the client holds no variation for it.
package fwfd.com.fwfsdk.model.db;

public class FWFFallback {
    private final Object value;
    private final FallbackTypes type;

    public FWFFallback(Object value, FallbackTypes type) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public FallbackTypes getType() {
        return type;
    }

    public enum FallbackTypes {
        /** The fallback value is used as given. */
        FROM_VALUE
    }
}
