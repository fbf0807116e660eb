/*
 * Lets the user choose where an order should go: the device's current position, an address picked
 * or typed in a chooser, a scanned hotel code, or the last saved location. Coordinates are
 * obtained first, by forward geocoding when missing. Restaurants are then searched around them
 * unless the app skips that step, and proceedWithAddress runs a service-area lookup and hands the
 * result to the host's onLocationChosen. ChooseLocationStateView draws the loading, confirmation
 * and message screens. Async steps are Bolts tasks whose cancellation sources are fields, so a
 * newer request cancels its predecessor and onPause cancels them all. The awaitingLocation flag
 * marks this screen's own location request, so onResume can restart it and cancelPendingRequests
 * knows whether to stop updates.
 */
package com.evleto.android.core.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.filter.DeliveryCheck;
import com.evleto.android.core.format.AddressFormatter;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.AddressLookup;
import com.evleto.android.core.model.DeliveryZone;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Hotel;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.qrcode.QrCodeScanner;
import com.evleto.android.core.scan.ScanType;
import com.evleto.android.core.data.ShopListItem;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.state.location.LocationPermission;
import com.evleto.android.core.ui.widgets.address.AddressPicker;
import com.evleto.android.core.ui.widgets.dialog.LocationDialog;
import com.evleto.android.core.ui.widgets.dialog.LocationDialogListener;
import com.evleto.android.core.utils.AppSettings;
import com.lormevo.android.widgets.popup.PopupDialog;
import com.lormevo.android.widgets.util.GeocodeCallback;
import com.lormevo.android.widgets.util.Geocoder;
import com.lormevo.android.widgets.fonts.OnSingleClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * The host activity is expected to implement LocationHost. searchRestaurants also casts it to
 * HostActivity, and proceedWithAddress casts it to LocationHost without a check.
 */
public class ChooseLocationFragment extends Fragment {

    private static final String TAG = "ChooseLocationFragment";
    private static final String BUNDLE_KEY_ORDER_TYPE = "order_type";
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult reacts only to
     * this value.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1026;
    /**
     * Milliseconds before a loading screen started through showState gives way to the retry
     * message; 10000 ms is ten seconds.
     */
    private static final int TIMEOUT_DURATION = 10000;
    private ChooseLocationStateView stateView;
    private FrameLayout contentLayout;
    /**
     * Cancels the shop search in flight and is replaced each time searchRestaurants starts a new
     * one.
     */
    private CancellationTokenSource searchCancellation;
    /**
     * Non-null only while the new-style picker is open, because its close listener clears it.
     * handleBackPressed and updateAddressPicker branch on it.
     */
    private AddressPicker addressPicker;
    /**
     * True while this screen's own current-location request should be running. It is set by
     * requestCurrentLocation, a permission grant and the settings button, and cleared by
     * onCreateView, removeLocationListener and openAddressChooser.
     */
    private boolean awaitingLocation = false;
    /**
     * Cancels the hotel load started in onCreateView. It is created there, so
     * cancelPendingRequests relies on the view having been created.
     */
    private CancellationTokenSource loadCancellation;
    /**
     * Last position reported to the location listener, later filled with its reverse-geocoded
     * address. When it is set, onResume searches with it instead of asking for a new fix.
     */
    private SearchLocation nearMeAddress;
    /**
     * Shared by the reverse geocode of a near-me fix and by resolveAddress, so starting either one
     * cancels the other's pending lookup.
     */
    private CancellationTokenSource geocodeCancellation;
    /**
     * Current forward geocoder; geocodeAddress cancels the previous one before starting another.
     */
    private Geocoder geocodeTask;
    /**
     * Holds only the runnable posted by the latest scheduleTimeout call, which is the one that
     * removeCallbacks can clear.
     */
    private Runnable timeoutTask;
    /**
     * Created with the fragment, so timeout runnables run on the looper of the thread that
     * constructed it.
     */
    private Handler handler = new Handler();
    /**
     * Address typed into the legacy dialog, kept as the location handed to resolveAddress.
     */
    private SearchLocation manualAddress;

    /**
     * The order type is stored as its int value in the arguments bundle, and getOrderType reads it
     * back.
     */
    public static ChooseLocationFragment newInstance(ExpeditionType orderType) {
        ChooseLocationFragment fragment = new ChooseLocationFragment();

        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_ORDER_TYPE, orderType.getValue());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.choose_location_type, container, false);

        stateView = (ChooseLocationStateView) view.findViewById(R.id.clt_state_view);
        contentLayout = (FrameLayout) view.findViewById(R.id.clt_content);

        // A fresh source is made for each view because onPause cancels the old one. A hotel load
        // cancelled by a pause is not started again on resume.
        loadCancellation = new CancellationTokenSource();

        // The last location in history decides the first screen: the chooser for none or near-me,
        // the fee screen for a saved address, or a plain confirmation otherwise.
        final SearchLocation savedLocation = appState().getLocationHistory().getLastLocation();

        // Nothing is pending yet, so the resume that follows creation does not start a location
        // request.
        awaitingLocation = false;

        if (savedLocation == null || savedLocation.getSource() == SearchLocation.Source.NEAR_ME) {
            // No saved address or a near-me location: show the location chooser
            stateView.showLocationChooser(
                    getString(getOrderType() == ExpeditionType.DELIVERY ? R.string.home_find_restaurants_delivery_title : R.string.home_find_restaurants_other_title),
                    new OnSingleClickListener() {
                        @Override
                        protected void doOnClick(View v) {
                            openAddressChooser(1);
                        }
                    },
                    new OnSingleClickListener() {
                        @Override
                        protected void doOnClick(View v) {
                            requestCurrentLocation();
                        }
                    }
            );
        } else {
            // Only a location with a saved address reaches the hotel fee screen; any other is
            // shown as a plain address confirmation.
            if (savedLocation.hasSavedAddress()) {
                Hotel savedHotel = appState().getHotelStore().getCurrentHotel();
                // A current hotel tied to the saved address shows its fee without any loading.
                // Otherwise the default fee is shown at once, and the hotel for the saved address
                // is loaded to redraw the confirmation.
                if (savedHotel != null && savedHotel.getAddressId().equals(savedLocation.getAddressId())) {
                    showDeliveryConfirmation(savedLocation, savedHotel, false);
                } else {
                    showDeliveryConfirmation(savedLocation, null, true);

                    // Loading is shown directly rather than through showState, so this hotel load
                    // has no timeout.
                    stateView.showLoading(0);

                    // Both the load and its continuation take loadCancellation's token, so once
                    // onPause cancels it the confirmation is not redrawn.
                    appState().getHotelStore().loadHotel(savedLocation.getAddressId(), loadCancellation.getToken()).continueWith(new Continuation<Hotel, Object>() {
                        @Override
                        public Object then(Task<Hotel> task) {
                            stateView.hideLoading();

                            // isCompleted is also true for a faulted task, whose result is null,
                            // so a failed load redraws the confirmation with the default fee.
                            if (!task.isCancelled() && task.isCompleted()) {
                                showDeliveryConfirmation(savedLocation, task.getResult(), false);
                            }

                            return null;
                        }
                    }, loadCancellation.getToken());
                }
            } else {
                // Passing true makes a later change of address open chooser option 0 and passes
                // false as the screen's last argument.
                showAddressConfirmation(savedLocation, true);
            }
        }

        // The scan button is wired on every path, whichever screen was chosen above.
        stateView.setScanClickListener(new OnSingleClickListener() {
            @Override
            protected void doOnClick(View v) {
                scanQrCode();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1025 carries a hotel in the "Hotel" extra. Its handling matches a
        // successful scan in scanQrCode.
        if (requestCode == 1025 && resultCode == Activity.RESULT_OK) {
            Hotel hotel = (Hotel) data.getSerializableExtra("Hotel");
            final Address address = hotel.getAddress();
            // The hotel's address becomes a user address with its id and details, so it has an
            // address line to geocode.
            final SearchLocation location = new SearchLocation(address.getStreet(), address.getCity(), address.getPostcode(), SearchLocation.Source.USER_ADDRESS);
            location.setAddressId(address.getId());
            location.setDetails(address.getDetails());

            // Loading with a timeout, so a geocode that runs past ten seconds ends on the retry
            // message.
            showState(0);

            geocodeAddress(location).continueWith(new Continuation<SearchLocation, Object>() {
                @Override
                public Object then(Task<SearchLocation> task) {
                    // Hiding loading and removing the timeout here keeps a late timeout from
                    // replacing the screen shown next.
                    hideStateView();
                    removeLocationListener();

                    // geocodeAddress's task is only ever given a result or an error, so this test
                    // separates a found position from a failed geocode.
                    if (task.isCompleted() && !task.isFaulted()) {
                        showAddressConfirmation(location, true);
                    } else {
                        showLocationError();
                    }

                    return null;
                }
            });
        }
    }

    /**
     * The answer comes while the request pauses the activity: a grant leaves the current location
     * to onResume, which starts it once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A refusal or a different request code leaves awaitingLocation as it was.
        if (requestCode == REQUEST_LOCATION_PERMISSION && LocationPermission.takeAnswer(grantResults)) {
            awaitingLocation = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // awaitingLocation outlives the pause that cancelled the request. It is set by a
        // permission grant, by the settings button, or by a request that onPause cut short.
        if (awaitingLocation) {
            // Without a fix a new request starts. With one, only the shop search is run again,
            // reusing the earlier position.
            if (nearMeAddress == null) {
                requestCurrentLocation();
            } else {
                searchRestaurants(nearMeAddress);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Lookups, searches, the timeout and this screen's own location updates stop while hidden;
        // onResume restarts only what awaitingLocation marks.
        cancelPendingRequests();
    }

    /**
     * Returns true when an open address picker took the back press, so the host should not act on
     * it. The legacy dialog path leaves addressPicker null, so this returns false.
     */
    public boolean handleBackPressed() {
        if (addressPicker != null) {
            // A picker whose handleBack returns false did not consume the press, so it is closed
            // instead.
            if (addressPicker.handleBack() == false) {
                addressPicker.close();
            }
            return true;    // Back press handled
        }

        return false;
    }

    public void requestCurrentLocation() {
        // A blocked permission is asked for unless the user refused it; a refused one returns
        // silently, leaving the current screen unchanged.
        if (LocationPermission.isBlocked()) {
            if (!LocationPermission.isRefused()) {
                requestPermissions(LocationPermission.PERMISSIONS, REQUEST_LOCATION_PERMISSION);
            }
            return;
        }

        // Set before the request so that a pause stops location updates and the next resume
        // repeats the request.
        awaitingLocation = true;

        // Loading style 1 is used for the location search. The ten-second timeout also ends the
        // wait when no fix ever arrives.
        showState(1);

        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    // A new near-me location holds only coordinates until the reverse geocode
                    // below fills in its address.
                    nearMeAddress = new SearchLocation(location.getLatitude(), location.getLongitude(), SearchLocation.Source.NEAR_ME);

                    // Each new fix cancels the reverse geocode of the previous fix before starting
                    // its own.
                    if (geocodeCancellation != null) {
                        geocodeCancellation.cancel();
                    }
                    geocodeCancellation = new CancellationTokenSource();
                    appState().getLocationProvider().reverseGeocode(location.getLatitude(), location.getLongitude(), geocodeCancellation.getToken()).continueWith(
                            new Continuation<Address, Void>() {
                                @Override
                                public Void then(Task<Address> task) {
                                    if (task.isCompleted() && task.getResult() != null) {
                                        Address address = task.getResult();
                                        if (address != null) {
                                            nearMeAddress.setStreet(address.getStreet());
                                            nearMeAddress.setCity(address.getCity());
                                            nearMeAddress.setPostcode(address.getPostcode());
                                            nearMeAddress.setCountry(address.getCountry());
                                            nearMeAddress.setRegion(address.getRegion());
                                        }
                                    }

                                    // The search runs whether or not an address came back, because
                                    // the delivery-zone check needs only coordinates.
                                    searchRestaurants(nearMeAddress);

                                    return null;
                                }
                            });
                } else {
                    // A null fix ends the request with the retry message.
                    showLocationError();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // A status change, like a provider becoming enabled, is treated as failure:
                // showLocationError stops updates and shows the retry message.
                showLocationError();
            }

            @Override
            public void onProviderEnabled(String provider) {
                showLocationError();
            }

            @Override
            public void onProviderDisabled(String provider) {
                // Updates stop before the message is shown, so the disabled provider is no longer
                // listened to.
                removeLocationListener();
                hideStateView();
                stateView.showTwoActionMessage(
                        getString(getOrderType() == ExpeditionType.DELIVERY ? R.string.home_find_restaurants_delivery_title : R.string.home_find_restaurants_other_title),
                        getString(R.string.location_services_off_android),
                        R.drawable.splash_address,
                        R.drawable.splash_address,
                        getString(R.string.home_find_restaurants_choose_address),
                        getString(R.string.settings_locationServices),
                        new OnSingleClickListener() {
                            @Override
                            protected void doOnClick(View v) {
                                openAddressChooser(1);
                            }
                        },
                        new OnSingleClickListener() {
                            @Override
                            protected void doOnClick(View v) {
                                // Set before leaving for system settings, so onResume asks for the
                                // location again on return, or searches with an earlier fix if one
                                // was kept.
                                awaitingLocation = true;
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }
                );
            }
        };

        // The provider drives this listener until removeLocationListener calls
        // stopLocationUpdates.
        appState().getLocationProvider().requestLocation(locationListener);
    }

    /**
     * Refreshes an open picker; with no picker open, the current location is requested again
     * instead.
     */
    public void updateAddressPicker(boolean immediate) {
        if (addressPicker != null) {
            addressPicker.refresh(immediate);
        } else {
            requestCurrentLocation();
        }
    }

    private void showDeliveryConfirmation(final SearchLocation location, Hotel hotel, boolean immediate) {
        // The fee line shows the hotel's service fee, or 20 when no hotel is known yet. For
        // example, a fee of 15 becomes "15%".
        stateView.showFeeConfirmation(
                getString(R.string.home_chosen_address_delivery_title),
                AddressFormatter.format(location, AddressFormatter.FORMAT_FULL, getActivity()),
                getString(R.string.home_chosen_address_serviceFee, TextUtils.concat(hotel == null ? "20" : String.valueOf(hotel.getServiceFee()), "%")),
                getString(R.string.misc_continue),
                getString(R.string.home_find_restaurants_choose_address),
                new OnSingleClickListener() {
                    @Override
                    protected void doOnClick(View v) {
                        // Continue shows loading with a timeout, then goes straight to the
                        // service-area lookup without a shop search.
                        showState(0);

                        proceedWithAddress(location);
                    }
                },
                new OnSingleClickListener() {
                    @Override
                    protected void doOnClick(View v) {
                        openAddressChooser(0);
                    }
                },
                immediate
        );
    }

    /**
     * Cancels everything the fragment may have in flight. Each source is null-checked except
     * loadCancellation, which onCreateView always sets.
     */
    private void cancelPendingRequests() {
        if (geocodeCancellation != null) {
            geocodeCancellation.cancel();
        }

        if (geocodeTask != null) {
            geocodeTask.cancel(true);
        }

        if (searchCancellation != null) {
            searchCancellation.cancel();
        }

        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }

        loadCancellation.cancel();

        // This screen's own location request stops too; onResume starts it again. An address
        // picker's lookup, which runs while awaitingLocation is cleared, is left alone.
        if (awaitingLocation) {
            appState().getLocationProvider().stopLocationUpdates();
        }
    }

    /**
     * Every loading screen shown this way gets its own timeout, so a request that never answers
     * still ends on the retry message.
     */
    private void showState(int state) {
        stateView.showLoading(state);

        scheduleTimeout();
    }

    private void removeLocationListener() {
        // Clearing the flag first tells onResume and cancelPendingRequests that no own location
        // request is pending.
        awaitingLocation = false;

        // The timeout is removed only while attached to an activity, but location updates are
        // stopped in every case.
        if (!isDetached() && getActivity() != null) {
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
        }

        appState().getLocationProvider().stopLocationUpdates();
    }

    private void hideStateView() {
        stateView.hideLoading();
    }

    /**
     * Used for an address typed into the legacy dialog. The address line is forward geocoded for
     * coordinates, then reverse geocoded only to add country and region before the shop search.
     */
    private void resolveAddress(final SearchLocation location) {
        showState(0);

        // Reverse geocode and search for restaurants
        if (geocodeCancellation != null) {
            geocodeCancellation.cancel();
        }
        geocodeCancellation = new CancellationTokenSource();
        geocodeAddress(location).continueWithTask(new Continuation<SearchLocation, Task<Address>>() {
            @Override
            public Task<Address> then(Task<SearchLocation> task) throws Exception {
                // A missing or failed forward geocode is turned into a thrown exception, so the
                // chain faults and the next step shows the error.
                if (task.isCompleted() && !task.isCancelled() && !task.isFaulted() && task.getResult() != null) {
                    return appState().getLocationProvider().reverseGeocode(task.getResult().getLatitude(), task.getResult().getLongitude(), geocodeCancellation.getToken());
                }

                throw new Exception("Could not reverse geocode");
            }
        }, geocodeCancellation.getToken()).continueWith(new Continuation<Address, Void>() {
            @Override
            public Void then(Task<Address> task) {
                // A step cancelled through geocodeCancellation, by onPause or a newer lookup,
                // arrives here cancelled and also shows the retry message.
                if (task.isCompleted() && task.isCancelled() == false && task.isFaulted() == false && task.getResult() != null) {
                    // Only country and region are copied; the typed street, city and postcode stay
                    // as entered.
                    location.setCountry(task.getResult().getCountry());
                    location.setRegion(task.getResult().getRegion());
                    searchRestaurants(location);
                } else {
                    showLocationError();
                }

                return null;
            }
        });
    }

    /**
     * Completes at once with the same location when both coordinates are above zero. For example,
     * latitude 47.5 with longitude 19.0 is kept, while a 0 in either sends the address line to a
     * new Geocoder that replaces and cancels the previous one. The callback writes the coordinates
     * into the location itself before completing the task.
     */
    private Task<SearchLocation> geocodeAddress(final SearchLocation location) {
        final Task<SearchLocation>.TaskCompletionSource completer = Task.create();
        if (location.getLongitude() > 0 && location.getLatitude() > 0) {
            completer.setResult(location);
        } else {
            if (geocodeTask != null) {
                geocodeTask.cancel(true);
                geocodeTask = null;
            }

            geocodeTask = new Geocoder(new GeocodeCallback() {
                @Override
                public void onGeocoded(double latitude, double longitude) {
                    // A 0,0 answer is treated as not found: the task faults and the location keeps
                    // its old coordinates.
                    if (latitude == 0 && longitude == 0) {
                        completer.setError(new Exception("Could not detect address."));
                    } else {
                        location.setLatitude(latitude);
                        location.setLongitude(longitude);
                        completer.setResult(location);
                    }
                }
            }, AppSettings.getSettings().getString("app.maps.api.key"));

            // The address line is the lookup's only input, and the maps key comes from app
            // settings.
            geocodeTask.execute(location.getAddressLine());
        }

        return completer.getTask();
    }

    private AppState appState() {
        return App.getInstance().getAppState();
    }

    private void searchRestaurants(final SearchLocation location) {
        // Nothing happens unless the host implements LocationHost. The search branch also needs it
        // to be a HostActivity to reach the order service.
        if (getActivity() instanceof LocationHost) {
            // When the app skips the search, the location stops the location request and goes
            // straight to the service-area lookup.
            if (App.getInstance().skipsRestaurantSearch() == false) {
                final HostActivity activity = (HostActivity) getActivity();

                // A newer search cancels the older one, so only the latest location's result
                // reaches the screen.
                if (searchCancellation != null) {
                    searchCancellation.cancel();
                }
                searchCancellation = new CancellationTokenSource();
                activity.getOrderService().searchShops(getOrderType(), location,
                        new DeliveryCheck<Shop>() {
                            @Override
                            public boolean matches(Shop shop) {
                                List<DeliveryZone> deliveryZones = shop.getDeliveryZones();
                                // Shops without zone data pass, and so does every shop for
                                // non-delivery orders. A delivery shop passes only if one of its
                                // zones contains the location, so an empty zone list rejects it.
                                if (deliveryZones == null || getOrderType() != ExpeditionType.DELIVERY) {
                                    return true;
                                }

                                for (DeliveryZone deliveryZone : deliveryZones) {
                                    if (deliveryZone.contains(location.getLatitude(), location.getLongitude())) {
                                        return true;
                                    }
                                }

                                return false;
                            }
                        },
                        searchCancellation.getToken()).continueWith(new Continuation<Pair<List<ShopListItem>, Integer>, Void>() {
                    @Override
                    public Void then(Task<Pair<List<ShopListItem>, Integer>> task) {
                        // A search that failed or was cancelled on its own shows the retry
                        // message. Once searchCancellation is cancelled, this continuation does
                        // not run at all.
                        if (task.isCompleted() == false || task.isFaulted() || task.isCancelled()) {
                            showLocationError();

                            return null;
                        }

                        // The location request and its timeout end here whether or not shops were
                        // found.
                        removeLocationListener();

                        // Only delivery orders need a shop; any other order type proceeds even
                        // with an empty list.
                        if (getOrderType() == ExpeditionType.DELIVERY && (task.getResult().first == null || task.getResult().first.isEmpty())) {
                            hideStateView();
                            stateView.showActionMessage(
                                    getString(R.string.home_chosen_address_sorry_title_1),
                                    getString(location.getSource() == SearchLocation.Source.NEAR_ME ? R.string.home_chosen_address_nodelivery_location : R.string.home_chosen_address_nodelivery_address),
                                    R.drawable.splash_address,
                                    R.drawable.splash_address,
                                    getString(R.string.home_find_restaurants_choose_address),
                                    new OnSingleClickListener() {
                                        @Override
                                        protected void doOnClick(View v) {
                                            openAddressChooser(1);
                                        }
                                    }
                            );
                        } else {
                            proceedWithAddress(location);
                        }

                        return null;
                    }
                }, searchCancellation.getToken());
            } else {
                removeLocationListener();
                proceedWithAddress(location);
            }
        }
    }

    /**
     * When the app skips the search and the location is not yet confirmed, the lookup starts with
     * no confirmation shown. Otherwise the subtitle depends on the source: the current-location
     * label for near-me, the full address when a street is present, or the short form. A true
     * immediate selects chooser option 0 and is passed inverted as the last argument.
     */
    private void showAddressConfirmation(final SearchLocation location, final boolean immediate) {
        if (App.getInstance().skipsRestaurantSearch() && location.isConfirmed() == false) {
            proceedWithAddress(location);
        } else {
            String title = getString(getOrderType() == ExpeditionType.DELIVERY ? R.string.home_chosen_address_delivery_title : R.string.home_chosen_address_other_title);
            String subtitle = location.getSource() == SearchLocation.Source.NEAR_ME ? getString(R.string.home_find_restaurants_current_location) :
                    location.hasStreetAddress() ? AddressFormatter.format(location, AddressFormatter.FORMAT_FULL, getActivity()) : AddressFormatter.formatShort(location, getActivity());


            stateView.showConfirmation(
                    title,
                    subtitle,
                    null,
                    getString(R.string.misc_continue),
                    getString(R.string.home_find_restaurants_choose_address),
                    new OnSingleClickListener() {
                        @Override
                        protected void doOnClick(View v) {
                            // As on the fee screen, continue skips the shop search and runs the
                            // lookup under a loading screen with a timeout.
                            showState(0);
                            proceedWithAddress(location);
                        }
                    },
                    new OnSingleClickListener() {
                        @Override
                        protected void doOnClick(View v) {
                            openAddressChooser(immediate ? 0 : 1);
                        }
                    },
                    !immediate
            );
        }
    }

    /**
     * Saves the location, asks the API service for its service area by coordinates, and hands the
     * host the location with a valid lookup or with null. When a valid lookup has an image URL,
     * the image is first loaded into the preload view. The host is told from both Picasso
     * callbacks, so a failed image never blocks the choice.
     */
    private void proceedWithAddress(final SearchLocation location) {
        // When the app skips the lookup, the location is neither saved nor looked up and reaches
        // the host with a null lookup.
        if (App.getInstance().skipsAddressLookup() == false) {
            // Saved before the lookup, so it stays in history even when the lookup fails.
            appState().getLocationHistory().saveLocation(location, "Splash");

            appState().getApiService().lookupServiceArea(location.getLatitude(), location.getLongitude()).continueWith(new Continuation<AddressLookup, Void>() {
                @Override
                public Void then(Task<AddressLookup> task) {
                    if (task.isCompleted() && !task.isFaulted() && !task.isCancelled()) {
                        final AddressLookup lookup = task.getResult();

                        if (lookup != null && lookup.isValid()) {
                            if (!TextUtils.isEmpty(lookup.getImageUrl())) {
                                Picasso.get().load(lookup.getImageUrl()).into((ImageView) contentLayout.findViewById(R.id.clt_preload), new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        ((LocationHost) getActivity()).onLocationChosen(getOrderType(), location, lookup);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        ((LocationHost) getActivity()).onLocationChosen(getOrderType(), location, lookup);
                                    }
                                });
                            } else {
                                ((LocationHost) getActivity()).onLocationChosen(getOrderType(), location, lookup);
                            }
                        } else {
                            ((LocationHost) getActivity()).onLocationChosen(getOrderType(), location, null);
                        }
                    } else if (task.isFaulted()) {
                        // A failed lookup only shows its message: the host is not told and the
                        // screen is left as it was; a cancelled one does nothing.
                        Toast.makeText(getContext(), task.getError().getMessage(), Toast.LENGTH_LONG).show();
                    }

                    return null;
                }
            });
        } else {
            ((LocationHost) getActivity()).onLocationChosen(getOrderType(), location, null);
        }
    }

    /**
     * Ends this screen's location request and timeout and hides loading. While attached, it shows
     * the retry message whose button opens the chooser; it is reached on failures and when a
     * timeout fires.
     */
    private void showLocationError() {
        removeLocationListener();
        hideStateView();

        // getString needs an attached activity, and callbacks such as the timeout can arrive after
        // the fragment has left one.
        if (!isDetached() && getActivity() != null) {
            stateView.showRetryMessage(
                    getString(R.string.home_chosen_address_sorry_title),
                    getString(R.string.home_chooseLocation_another),
                    new OnSingleClickListener() {
                        @Override
                        protected void doOnClick(View v) {
                            openAddressChooser(1);
                        }
                    }
            );
        }
    }

    /**
     * Clearing awaitingLocation hands location control to the chooser, so onResume will not start
     * this screen's own request again.
     */
    private void openAddressChooser(int options) {
        awaitingLocation = false;

        // The new picker is used unless the "new_picker" flag is off; the flag defaults to on.
        if (App.getFlag("new_picker", true)) {
            addressPicker = new AddressPicker(getActivity(), new LocationSelectionListener() {
                @Override
                public void onLocationSelected(SearchLocation location) {
                    // A picked location goes straight to the shop search, without geocoding here.
                    searchRestaurants(location);
                }

                @Override
                public Task<Boolean> validateLocation(SearchLocation location) {
                    // Every location is accepted at once, through a task that is already
                    // completed.
                    TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
                    source.setResult(true);

                    return source.getTask();
                }
            }, appState().getLocationProvider());

            // The picker is given the address book and the recent locations from history to choose
            // from.
            addressPicker.setData(appState().getAddressBook(), appState().getLocationHistory().getRecentLocations());
            addressPicker.show((ViewGroup) getActivity().findViewById(android.R.id.content));
            // Clearing the field on close lets back presses and updateAddressPicker fall through
            // to their no-picker paths.
            addressPicker.addOnCloseListener(new PopupDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    addressPicker = null;
                }
            });
        } else {
            LocationDialog dialog = new LocationDialog(getActivity(), new LocationDialogListener() {

                @Override
                public Task<Address> getCurrentAddress() {
                    // No current address is offered to the legacy dialog.
                    return null;
                }

                @Override
                public void onAddressEntered(String street, String city, String postcode, boolean requireUpdate) {
                    // Typed fields become a user address, which resolveAddress then geocodes both
                    // ways before searching.
                    manualAddress = new SearchLocation(street, city, postcode, SearchLocation.Source.USER_ADDRESS);
                    resolveAddress(manualAddress);
                }

                @Override
                public void onScanRequested() {
                    scanQrCode();
                }

                @Override
                public void onUseCurrentLocation() {
                    requestCurrentLocation();
                }
            }, appState().getLocationProvider(), options);
            dialog.show();
        }
    }

    /**
     * Shows the QR scanner over the activity's content and waits for a hotel code. A faulted scan
     * shows its message and a cancelled one does nothing. A hotel result is geocoded and shown as
     * an address confirmation, as in onActivityResult.
     */
    private void scanQrCode() {
        QrCodeScanner scanner = new QrCodeScanner(getActivity());
        scanner.show((ViewGroup) getActivity().findViewById(android.R.id.content));
        scanner.scan(ScanType.HOTEL).continueWith(new Continuation<Intent, Object>() {
            @Override
            public Object then(Task<Intent> task) {
                if (task.isFaulted()) {
                    Toast.makeText(getActivity(), task.getError().getMessage(), Toast.LENGTH_LONG).show();
                } else if (task.isCompleted() && task.isCancelled() == false) {
                    Hotel hotel = (Hotel) task.getResult().getSerializableExtra("Hotel");
                    final Address address = hotel.getAddress();
                    final SearchLocation location = new SearchLocation(address.getStreet(), address.getCity(), address.getPostcode(), SearchLocation.Source.USER_ADDRESS);
                    location.setAddressId(address.getId());
                    location.setDetails(address.getDetails());

                    showState(0);

                    geocodeAddress(location).continueWith(new Continuation<SearchLocation, Object>() {
                        @Override
                        public Object then(Task<SearchLocation> task) {
                            hideStateView();
                            removeLocationListener();

                            if (task.isCompleted() && !task.isFaulted()) {
                                showAddressConfirmation(location, true);
                            } else {
                                showLocationError();
                            }

                            return null;
                        }
                    });
                }

                return null;
            }
        });
    }

    /**
     * Posts a runnable that shows the retry message after TIMEOUT_DURATION and keeps it in
     * timeoutTask. removeLocationListener and cancelPendingRequests remove it.
     */
    private void scheduleTimeout() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                showLocationError();
            }
        };

        handler.postDelayed(timeoutTask, TIMEOUT_DURATION);
    }

    /**
     * Turns the int stored by newInstance back into an ExpeditionType, so the fragment must be
     * created through newInstance to have arguments.
     */
    private ExpeditionType getOrderType() {
        return ExpeditionType.fromValue(getArguments().getInt(BUNDLE_KEY_ORDER_TYPE));
    }
}
