package com.evleto.android.core.ui.widgets.address;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.format.AddressFormatter;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.state.AddressBook;
import com.evleto.android.core.state.AddressConfig;
import com.evleto.android.core.state.location.LocationPermission;
import com.evleto.android.core.state.location.LocationProvider;
import com.evleto.android.core.ui.home.AddressPickerListener;
import com.evleto.android.core.ui.home.LocationSelectionListener;
import com.lormevo.android.widgets.fonts.ScreenUtils;
import com.lormevo.android.widgets.popup.PopupDialog;
import com.lormevo.android.widgets.util.GeocodeCallback;
import com.lormevo.android.widgets.util.Geocoder;

import java.util.List;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

/**
 * A popup card to choose an address from: the current location, the saved addresses, the recent
 * locations, or an address line typed into its form. On the home panel it hands the picked Address
 * to an AddressPickerListener; as the location chooser it hands a SearchLocation to a
 * LocationSelectionListener. Either listener must accept the pick before the card closes; a
 * refused pick leaves the card open with a message.
 */
public class AddressPicker extends PopupDialog {

    /**
     * The request code of the picker's own request for the location permission; its answer
     * reaches the activity.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 1027;

    // Tags of the card's controls; a saved or recent entry's row is tagged with the entry itself.
    private static final String TAG_CHOSEN = "address_picker_chosen";
    private static final String TAG_CURRENT = "address_picker_current";
    private static final String TAG_ENTER = "address_picker_enter";
    private static final String TAG_INPUT = "address_picker_input";
    private static final String TAG_SEARCH = "address_picker_search";
    private static final String TAG_MESSAGE = "address_picker_message";

    // Exactly one of the two listeners is set, and it tells the mode.
    private final AddressPickerListener addressListener;
    private final LocationSelectionListener locationListener;
    private LocationProvider provider;

    private final TextView chosenText;
    private final TextView currentRow;
    private final LinearLayout entries;
    private final LinearLayout form;
    private final EditText addressInput;
    private final TextView message;

    /**
     * True while this picker's own location request runs: the provider serves one listener at a
     * time, so the picker stops only the request it started.
     */
    private boolean locating;
    private CancellationTokenSource reverseGeocodeCancellation;
    private Geocoder geocoder;

    /**
     * The one handler of every row and button. performClick ignores the enabled state, so this
     * check is what keeps a disabled picker from picking.
     */
    private final OnClickListener rowClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isEnabled()) {
                return;
            }
            Object tag = v.getTag();
            if (TAG_CURRENT.equals(tag)) {
                locate(true);
            } else if (TAG_ENTER.equals(tag)) {
                form.setVisibility(VISIBLE);
                addressInput.requestFocus();
            } else if (TAG_SEARCH.equals(tag)) {
                search();
            } else if (tag instanceof Address) {
                pick((Address) tag);
            }
        }
    };

    /**
     * Home-panel mode: offers the config's saved addresses and recent locations.
     */
    public AddressPicker(Activity activity, AddressPickerListener listener, AddressConfig config) {
        this(activity, listener, null, null);
        setData(config.getSavedAddresses(), config.getRecentLocations());
    }

    /**
     * Location-chooser mode: the entries come from setData.
     */
    public AddressPicker(Activity activity, LocationSelectionListener listener, LocationProvider provider) {
        this(activity, null, listener, provider);
    }

    private AddressPicker(Activity activity, AddressPickerListener addressListener,
            LocationSelectionListener locationListener, LocationProvider provider) {
        super(activity);
        this.addressListener = addressListener;
        this.locationListener = locationListener;
        this.provider = provider;

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(dp(20), dp(16), dp(20), dp(16));

        TextView title = new TextView(activity);
        title.setText(R.string.address_picker_title);
        title.setTextSize(20);
        card.addView(title);
        chosenText = new TextView(activity);
        chosenText.setTag(TAG_CHOSEN);
        chosenText.setVisibility(GONE);
        card.addView(chosenText);

        currentRow = addRow(card, activity.getString(R.string.home_chosen_address_current_location), TAG_CURRENT);
        entries = new LinearLayout(activity);
        entries.setOrientation(LinearLayout.VERTICAL);
        card.addView(entries);
        addRow(card, activity.getString(R.string.address_picker_enter), TAG_ENTER);

        // The form for an address line, shown once "Enter an address" is tapped.
        form = new LinearLayout(activity);
        form.setVisibility(GONE);
        addressInput = new EditText(activity);
        addressInput.setHint(R.string.address_picker_hint);
        addressInput.setSingleLine(true);
        addressInput.setTag(TAG_INPUT);
        form.addView(addressInput, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button searchButton = new Button(activity);
        searchButton.setText(R.string.address_picker_search);
        searchButton.setTag(TAG_SEARCH);
        searchButton.setOnClickListener(rowClick);
        form.addView(searchButton);
        card.addView(form);

        message = new TextView(activity);
        message.setTag(TAG_MESSAGE);
        message.setTextColor(getResources().getColor(R.color.main_color));
        message.setVisibility(GONE);
        card.addView(message);

        // Scrolls a long list; wrapped to the card's height so a tap beside it still reaches the
        // dimmed area, which closes the popup.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(card);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.setMargins(dp(24), dp(24), dp(24), dp(24));
        addView(scroll, params);

        addOnCloseListener(new OnCloseListener() {
            @Override
            public void onClose() {
                // Nothing found after closing may pick.
                cancelLookups();
            }
        });
    }

    /**
     * The provider that finds the current location, and the address chosen now, shown under the
     * title (none when null).
     */
    public void setSelection(LocationProvider provider, Address current) {
        this.provider = provider;
        chosenText.setVisibility(current == null ? GONE : VISIBLE);
        if (current != null) {
            chosenText.setText(getContext().getString(R.string.address_picker_chosen,
                    AddressFormatter.format(current, getContext())));
        }
    }

    /**
     * Replaces the offered entries: the saved addresses, then the recent locations. Either may be
     * null.
     */
    public void setData(AddressBook saved, List<SearchLocation> recent) {
        entries.removeAllViews();
        if (saved != null) {
            for (Address address : saved) {
                addRow(entries, AddressFormatter.format(address, getContext()), address);
            }
        }
        if (recent != null) {
            for (SearchLocation location : recent) {
                addRow(entries, AddressFormatter.format(location, getContext()), location);
            }
        }
        setTreeEnabled(getChildAt(0), isEnabled());
    }

    /**
     * Also greys out the rows; a disabled picker picks nothing.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setTreeEnabled(getChildAt(0), enabled);
    }

    /**
     * True while the picker is still opening.
     */
    public boolean isExpanded() {
        return isOpening();
    }

    /**
     * Collapses an open form and returns true; returns false when there was none.
     */
    public boolean handleBack() {
        if (form.getVisibility() != VISIBLE) {
            return false;
        }
        form.setVisibility(GONE);
        message.setVisibility(GONE);
        // A search still running was for the form just left.
        cancelSearch();
        return true;
    }

    /**
     * Finds the current location again. With immediate it is picked once found; otherwise only
     * the current-location row shows it.
     */
    public void refresh(boolean immediate) {
        locate(immediate);
    }

    /**
     * Asks the provider for a fix, stops at the first, and reverse geocodes it. A lookup that
     * fails or finds nothing still gives the point, which reads as "Current location". Without the
     * permission it is asked for, unless the user refused it; the host refreshes once granted.
     */
    private void locate(final boolean pickWhenFound) {
        if (provider == null) {
            return;
        }
        if (LocationPermission.isBlocked()) {
            if (!LocationPermission.isRefused()) {
                ActivityCompat.requestPermissions((Activity) getContext(), LocationPermission.PERMISSIONS,
                        REQUEST_LOCATION_PERMISSION);
            }
            return;
        }
        cancelLookups();
        final CancellationTokenSource cancellation = new CancellationTokenSource();
        reverseGeocodeCancellation = cancellation;
        locating = true;
        provider.requestLocation(new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                if (!locating) {
                    return;
                }
                locating = false;
                provider.stopLocationUpdates();
                final double latitude = fix.getLatitude();
                final double longitude = fix.getLongitude();
                provider.reverseGeocode(latitude, longitude, cancellation.getToken())
                        .continueWith(new Continuation<Address, Void>() {
                            @Override
                            public Void then(Task<Address> task) {
                                if (task.isCancelled()) {
                                    return null;
                                }
                                Address found = task.isFaulted() || task.getResult() == null
                                        ? new Address() : task.getResult();
                                found.setSource(Address.Source.NEAR_ME);
                                found.setLatitude(latitude);
                                found.setLongitude(longitude);
                                if (!TextUtils.isEmpty(found.getStreet())) {
                                    currentRow.setText(getContext().getString(R.string.address_picker_current_found,
                                            AddressFormatter.format(found, getContext())));
                                }
                                if (pickWhenFound) {
                                    pick(found);
                                }
                                return null;
                            }
                        });
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                showMessage(R.string.address_picker_location_off);
            }
        });
    }

    /**
     * Geocodes the form's line; a point found makes it a typed SearchLocation, which is picked.
     */
    private void search() {
        final String line = addressInput.getText().toString().trim();
        if (line.isEmpty()) {
            return;
        }
        message.setVisibility(GONE);
        cancelSearch();
        geocoder = new Geocoder(new GeocodeCallback() {
            @Override
            public void onGeocoded(double latitude, double longitude) {
                geocoder = null;
                if (latitude == 0 && longitude == 0) {
                    showMessage(R.string.address_picker_not_found);
                    return;
                }
                SearchLocation location = new SearchLocation(line, null, null, Address.Source.USER_ADDRESS);
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                pick(location);
            }
        }, App.getInstance().getAppState().getApiConfig().getMapsApiKey());
        geocoder.execute(line);
    }

    /**
     * Has the mode's listener check the entry; once accepted, hands it over and closes.
     */
    private void pick(final Address address) {
        if (!isEnabled()) {
            return;
        }
        message.setVisibility(GONE);
        final SearchLocation location = addressListener == null ? toLocation(address) : null;
        Task<Boolean> check = addressListener != null ? addressListener.checkAddress(address)
                : locationListener.validateLocation(location);
        check.continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                // A picker closed while the check ran hands nothing over.
                if (!isOpen()) {
                    return null;
                }
                if (task.isFaulted() || task.isCancelled() || !Boolean.TRUE.equals(task.getResult())) {
                    showMessage(R.string.address_picker_rejected);
                    return null;
                }
                if (addressListener != null) {
                    addressListener.onAddressSelected(address);
                } else {
                    locationListener.onLocationSelected(location);
                }
                close();
                return null;
            }
        });
    }

    /**
     * A SearchLocation is used as it is; a saved address is copied, keeping its id.
     */
    private static SearchLocation toLocation(Address address) {
        if (address instanceof SearchLocation) {
            return (SearchLocation) address;
        }
        SearchLocation location = new SearchLocation(address.getStreet(), address.getCity(),
                address.getPostcode(), address.getSource());
        location.setLatitude(address.getLatitude());
        location.setLongitude(address.getLongitude());
        location.setAddressId(address.getId());
        return location;
    }

    private void cancelLookups() {
        if (locating && provider != null) {
            provider.stopLocationUpdates();
        }
        locating = false;
        if (reverseGeocodeCancellation != null) {
            reverseGeocodeCancellation.cancel();
            reverseGeocodeCancellation = null;
        }
        cancelSearch();
    }

    private void cancelSearch() {
        if (geocoder != null) {
            geocoder.cancel(true);
            geocoder = null;
        }
    }

    private void showMessage(int text) {
        message.setText(text);
        message.setVisibility(VISIBLE);
    }

    private TextView addRow(ViewGroup parent, String text, Object tag) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTag(tag);
        row.setTextSize(16);
        row.setPadding(0, dp(12), 0, dp(12));
        row.setOnClickListener(rowClick);
        parent.addView(row);
        return row;
    }

    private static void setTreeEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setTreeEnabled(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
    }

    private static int dp(float value) {
        return ScreenUtils.INSTANCE.dpToPx(value);
    }
}
