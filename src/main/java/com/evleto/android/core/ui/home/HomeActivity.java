package com.evleto.android.core.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.View;

import com.evleto.android.connectivity.ApiError;
import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.data.JoinData;
import com.evleto.android.core.data.JoinInfo;
import com.evleto.android.core.data.OrderSelection;
import com.evleto.android.core.data.ShopListItem;
import com.evleto.android.core.listeners.JoinTableListener;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.AddressLookup;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.UserLocation;
import com.evleto.android.core.state.location.LocationPermission;
import com.evleto.android.core.state.service.OrderService;
import com.evleto.android.core.ui.widgets.address.AddressPicker;
import com.evleto.android.core.utils.IntentFactory;

import java.util.Collections;
import java.util.List;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

/**
 * The app's start: the home panel first, then the screens its order types open, one at a time in
 * the content area, and the places list over them. Back goes to the open screen first.
 */
public class HomeActivity extends FragmentActivity implements HomeHost, LocationHost, PlaceNavigationController,
        NewsView.Listener, JoinTableListener {

    /**
     * An OrderSelection to review on the home panel.
     */
    public static final String EXTRA_ORDER_SELECTION = "OrderSelection";

    private View placesScreen;
    private HeaderBarView headerBar;
    private PlacesView placesView;
    private ExpeditionType placesType;
    private Address placesAddress;
    private CancellationTokenSource placesSearch;
    /**
     * What the open join screen was handed; the customer fills it in there.
     */
    private JoinData joinData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        placesScreen = findViewById(R.id.home_places);
        headerBar = findViewById(R.id.home_header_bar);
        placesView = findViewById(R.id.home_places_list);
        placesView.setPlaceNavigationController(this);
        headerBar.setNearbyOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaces(placesType, placesAddress);
            }
        });
        headerBar.setFavoritesOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No favourites are kept yet, so the list is empty.
                placesView.setPlaces(Collections.<ShopListItem>emptyList(), placesAddress,
                        App.getInstance().getAppState().getLocationState().getRegion(), placesType, null, null);
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_content, ButtonOrderTypeFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Once the home panel exists, an order the activity was started with is shown for review.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        OrderSelection selection = (OrderSelection) getIntent().getSerializableExtra(EXTRA_ORDER_SELECTION);
        if (savedInstanceState == null && selection != null) {
            ((ButtonOrderTypeFragment) getSupportFragmentManager().findFragmentById(R.id.home_content))
                    .showReviews(selection);
        }
    }

    /**
     * A back link that the install referrer left is taken once, when the app comes to the front,
     * and opened when an app on the device opens it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String backLink = DeepLinkHandler.getPendingBackLink();
        if (backLink != null) {
            DeepLinkHandler.setPendingBackLink(null);
            Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(backLink));
            if (openLink.resolveActivity(getPackageManager()) != null) {
                startActivity(openLink);
            }
        }
    }

    /**
     * The address picker's request for the location permission: once granted, the open picker
     * finds the current location and picks it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AddressPicker.REQUEST_LOCATION_PERMISSION && LocationPermission.takeAnswer(grantResults)) {
            Fragment screen = getSupportFragmentManager().findFragmentById(R.id.home_content);
            if (screen instanceof ButtonOrderTypeFragment) {
                ((ButtonOrderTypeFragment) screen).updateAddressPicker(true);
            } else if (screen instanceof ChooseLocationFragment) {
                ((ChooseLocationFragment) screen).updateAddressPicker(true);
            }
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
        placesScreen.setVisibility(View.GONE);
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
        joinData = new JoinData();
        open(JoinTableFragment.newInstance(joinData));
    }

    @Override
    public void onReservationsSelected() {
        browse(ExpeditionType.RESERVATION);
    }

    /**
     * Browsing lists the shops one can go to around the current address.
     */
    @Override
    public void onExploreSelected() {
        browse(ExpeditionType.PICKUP);
    }

    /**
     * Lists the type's places around the current address, once there is one.
     */
    private void browse(ExpeditionType type) {
        Address address = App.getInstance().getAppState().getAddressStore().getCurrentAddress();
        if (address == null) {
            open(ChooseLocationFragment.newInstance(type));
        } else {
            showPlaces(type, address);
        }
    }

    /**
     * A location with limited service shows its limits first, one with news its news; any other
     * opens the order type.
     */
    @Override
    public void onLocationChosen(ExpeditionType type, SearchLocation location, AddressLookup lookup) {
        if (lookup != null && lookup.hasServiceArea()) {
            open(LocationLimitationsFragment.newInstance(type, location, lookup));
        } else if (lookup != null && lookup.getNews() != null) {
            open(NewsFragment.newInstance(type, location, lookup.getNews()));
        } else {
            openOrderType(type, location);
        }
    }

    @Override
    public void onNewsRead(ExpeditionType type, UserLocation location) {
        openOrderType(type, location);
    }

    /**
     * Opens the places of the order type around the location.
     */
    public void openOrderType(ExpeditionType type, UserLocation location) {
        Address address;
        if (location instanceof Address) {
            address = (Address) location;
        } else {
            address = new Address();
            address.setLatitude(location.getLatitude());
            address.setLongitude(location.getLongitude());
        }
        showPlaces(type, address);
    }

    /**
     * Shows the places list for the type at the address, loaded through the order service.
     */
    private void showPlaces(final ExpeditionType type, final Address address) {
        placesType = type;
        placesAddress = address;
        placesScreen.setVisibility(View.VISIBLE);
        headerBar.setCurrentState(PlacesState.NEARBY);
        final View.OnClickListener changeLocation = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeLocation();
            }
        };
        placesView.updateHeaders(true, changeLocation, address);
        placesView.showLoading();
        if (placesSearch != null) {
            placesSearch.cancel();
        }
        placesSearch = new CancellationTokenSource();
        getOrderService().searchShops(type, address, null, placesSearch.getToken())
                .continueWith(new Continuation<Pair<List<ShopListItem>, Integer>, Void>() {
                    @Override
                    public Void then(Task<Pair<List<ShopListItem>, Integer>> task) {
                        placesView.hideLoading(null);
                        if (task.isFaulted()) {
                            placesView.setNoConnection(task.getError() instanceof ApiError
                                    ? ConnectionError.SERVER_ERROR : ConnectionError.NO_NETWORK);
                        } else {
                            placesView.showPlaces(type, task.getResult().first, address,
                                    App.getInstance().getAppState().getLocationState().getRegion(), null,
                                    changeLocation, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(IntentFactory.createShopIntent(HomeActivity.this,
                                                    (ShopListItem) v.getTag(), address instanceof SearchLocation
                                                            ? (SearchLocation) address : null, type, "list"));
                                        }
                                    });
                        }
                        return null;
                    }
                }, placesSearch.getToken());
    }

    /**
     * Closes every open screen, back to the home panel; immediate pops before returning.
     */
    public void resetHome(boolean immediate) {
        placesScreen.setVisibility(View.GONE);
        if (immediate) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The join screen is done, whether back was pressed or not: it closes.
     */
    @Override
    public void finish(boolean backPressed) {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Nothing to do here: JoinTableFragment resets the home screen itself once it has told us.
     */
    @Override
    public void onAborted() {
    }

    @Override
    public void onClosed() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * The join as the platform takes it, built from the data the join screen filled in.
     */
    @Override
    public JoinInfo getJoinInfo() {
        JoinInfo info = new JoinInfo();
        info.locationRef = new JoinInfo.LocationRef(joinData.getTableId());
        info.partySize = joinData.getPartySize();
        info.addressLine1 = joinData.getGuestName();
        info.orderDetails = joinData.getDetails();
        info.source = "home";
        return info;
    }

    /**
     * Chooses the location of the listed order type anew.
     */
    @Override
    public void onChangeLocation() {
        open(ChooseLocationFragment.newInstance(placesType));
    }

    @Override
    public void onBackPressed() {
        if (placesScreen.getVisibility() == View.VISIBLE) {
            placesScreen.setVisibility(View.GONE);
            return;
        }
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.home_content);
        if (screen instanceof ButtonOrderTypeFragment && ((ButtonOrderTypeFragment) screen).handleBack()
                || screen instanceof ChooseLocationFragment && ((ChooseLocationFragment) screen).handleBackPressed()) {
            return;
        }
        if (screen instanceof JoinTableFragment) {
            ((JoinTableFragment) screen).onBackPressed();
            return;
        }
        super.onBackPressed();
    }
}
