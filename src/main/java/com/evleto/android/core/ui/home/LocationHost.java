package com.evleto.android.core.ui.home;

import com.evleto.android.core.model.AddressLookup;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.SearchLocation;

/**
 * Hears the location chosen for an order type, with what the platform knows of it (null when the
 * lookup was skipped).
 */
public interface LocationHost extends HostActivity {
    void onLocationChosen(ExpeditionType type, SearchLocation location, AddressLookup lookup);
}
