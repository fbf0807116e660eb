package com.evleto.android.core.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.model.AddressLookup;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.state.service.OrderService;

/**
 * The app's start: the home panel first, then the screens its order types open, one at a time in
 * the content area. Back goes to the open screen first.
 */
public class HomeActivity extends FragmentActivity implements HomeHost, LocationHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_content, ButtonOrderTypeFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public OrderService getOrderService() {
        return App.getInstance().getAppState().getOrderService();
    }

    @Override
    public void hideNavigation() {
        getActionBar().hide();
    }

    @Override
    public void showNavigation() {
        getActionBar().show();
    }

    /**
     * Opens a screen over the home panel; back closes it again.
     */
    private void open(Fragment screen) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_content, screen)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDeliverySelected(Shop shop) {
        open(ChooseLocationFragment.newInstance(ExpeditionType.DELIVERY));
    }

    @Override
    public void onPickupSelected() {
        open(ChooseLocationFragment.newInstance(ExpeditionType.PICKUP));
    }

    @Override
    public void onOrderToTableSelected() {
    }

    @Override
    public void onReservationsSelected() {
    }

    @Override
    public void onExploreSelected() {
    }

    @Override
    public void onLocationChosen(ExpeditionType type, SearchLocation location, AddressLookup lookup) {
    }

    @Override
    public void onBackPressed() {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.home_content);
        if (screen instanceof ButtonOrderTypeFragment && ((ButtonOrderTypeFragment) screen).handleBack()
                || screen instanceof ChooseLocationFragment && ((ChooseLocationFragment) screen).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
