package com.evleto.android.core.ui.home;

import com.evleto.android.core.model.Shop;

/**
 * Hears which order type the customer chose on the home panel.
 */
public interface OrderTypeListener {
    void onDeliverySelected(Shop shop);

    void onPickupSelected();

    void onOrderToTableSelected();

    void onReservationsSelected();

    void onExploreSelected();
}
