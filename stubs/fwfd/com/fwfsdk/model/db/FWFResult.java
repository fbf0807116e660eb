// Stand-in for the FunWithFlags feature-flag SDK, which no registry serves: one feature's
// answered variation.
package fwfd.com.fwfsdk.model.db;

public class FWFResult {
    private final Object variation;

    public FWFResult(Object variation) {
        this.variation = variation;
    }

    public Object getVariation() {
        return variation;
    }
}
