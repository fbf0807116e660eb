// Stand-in for the FunWithFlags feature-flag SDK, which no registry serves: receives the
// answer of a variations request.
package fwfd.com.fwfsdk.manager.callback;

import fwfd.com.fwfsdk.model.db.FWFResult;

import java.util.HashMap;

public interface FWFFeaturesCallback {
    /** Called once per request with the answered features by name. */
    void onFwfResponse(HashMap<String, FWFResult> featureMap);
}
