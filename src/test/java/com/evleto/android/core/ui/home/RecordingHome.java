/*
 * Records every home-screen callback a test cares about and then passes the call on to
 * HomeActivity, so the real screen flow still runs. The overridden methods cover order-type
 * choices, location choices, opening an order type and finishing. Each one appends to a
 * package-visible list that the home tests read. Each entry is recorded before the superclass
 * call, so it is present even if that call throws.
 */
package com.evleto.android.core.ui.home;

import com.evleto.android.core.model.AddressLookup;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.UserLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen, recording the order types and locations it is handed before it acts on them.
 */
public class RecordingHome extends HomeActivity {

    /**
     * Order-type choices in call order, as "delivery:<shop id>", "pickup", "table", "reservations"
     * or "explore".
     */
    final List<String> chosen = new ArrayList<>();
    /**
     * One array per location choice, as type, location, lookup; the lookup may be null.
     */
    final List<Object[]> located = new ArrayList<>();
    /**
     * One array per opened order type, as type then location; tests read index 0 for the type and
     * index 1 for the location.
     */
    final List<Object[]> opened = new ArrayList<>();
    /**
     * The backPressed flag of each finish call, in call order.
     */
    final List<Boolean> finished = new ArrayList<>();

    @Override
    public void onDeliverySelected(Shop shop) {
        // String concatenation turns a null id into the text "null", so a null shop is recorded as
        // "delivery:null".
        chosen.add("delivery:" + (shop != null ? shop.getId() : null));
        super.onDeliverySelected(shop);
    }

    @Override
    public void onPickupSelected() {
        chosen.add("pickup");
        super.onPickupSelected();
    }

    @Override
    public void onOrderToTableSelected() {
        chosen.add("table");
        super.onOrderToTableSelected();
    }

    @Override
    public void onReservationsSelected() {
        chosen.add("reservations");
        super.onReservationsSelected();
    }

    @Override
    public void onExploreSelected() {
        chosen.add("explore");
        super.onExploreSelected();
    }

    @Override
    public void onLocationChosen(ExpeditionType type, SearchLocation location, AddressLookup lookup) {
        located.add(new Object[]{type, location, lookup});
        super.onLocationChosen(type, location, lookup);
    }

    @Override
    public void openOrderType(ExpeditionType type, UserLocation location) {
        opened.add(new Object[]{type, location});
        super.openOrderType(type, location);
    }

    @Override
    public void finish(boolean backPressed) {
        finished.add(backPressed);
        super.finish(backPressed);
    }
}
