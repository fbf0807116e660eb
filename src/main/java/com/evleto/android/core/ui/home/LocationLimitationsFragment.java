/*
 * Shows a LocationLimitedView for a location and service area, letting the user enter an address
 * that is checked before the chosen order type is opened. newInstance stores the order type as its
 * int value, along with the location and service area. onCreateView reads them back and, when
 * attached to an activity, configures the view with a callback. The callback validates typed
 * addresses through the location service at the stored coordinates. Once the limitation is
 * resolved, it asks the HomeActivity host to open the order type.
 */
package com.evleto.android.core.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleto.android.core.App;
import com.evleto.android.core.model.AddressLookup;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.UserLocation;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.ui.home.limited.LimitationCallback;
import com.evleto.android.core.ui.home.limited.LocationLimitedView;
import com.evleto.android.core.utils.analytics.LimitationsEvent;

import bolts.Task;

public class LocationLimitationsFragment extends Fragment {

    private static final String TAG = "LocationLimitationsFragment";

    private LocationLimitedView limitedView;

    /**
     * New instance.
     *
     * @param orderType the order type
     * @param location the location
     * @param serviceArea the service area
     * @return the location limitations fragment
     */
    public static LocationLimitationsFragment newInstance(ExpeditionType orderType, UserLocation location, AddressLookup serviceArea) {
        final LocationLimitationsFragment fragment = new LocationLimitationsFragment();
        final Bundle args = new Bundle();
        // The order type is kept as its int value and converted back with ExpeditionType.fromValue
        // when the limitation resolves.
        args.putInt("llf_order_type", orderType.getValue());
        args.putSerializable("llf_location", location);
        args.putSerializable("llf_service_area", serviceArea);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        limitedView = new LocationLimitedView(container.getContext());
        limitedView.setDarkBackground(true);

        // The view is always created, but it is configured only when getActivity() is non-null;
        // otherwise it is returned unconfigured.
        if (getActivity() != null) {
            final UserLocation location = (UserLocation) getArguments().getSerializable("llf_location");

            limitedView.setup(new LimitationsEvent().setSource(LimitationsEvent.Screen.SPLASH),
                    (AddressLookup) getArguments().getSerializable("llf_service_area"),
                    new LimitationCallback() {
                        // Requires the host to be a HomeActivity; the order type is read from the
                        // arguments at the moment of resolution.
                        @Override
                        public void onResolved() {
                            ((HomeActivity) getActivity()).openOrderType(
                                    ExpeditionType.fromValue(getArguments().getInt("llf_order_type")),
                                    location);
                        }

                        @Override
                        public Task<Boolean> checkAddress(String addressText) {
                            // Validates the typed address against the latitude and longitude of
                            // the location passed to newInstance and returns the service's task
                            // unchanged.
                            return getCoreComponent().getLocationService().validateAddress(
                                    addressText,
                                    location.getLatitude(),
                                    location.getLongitude(),
                                    location);
                        }
                    },
                    getCoreComponent().getUser(),
                    false);
        }

        return limitedView;
    }

    /**
     * Checks if is limited view active.
     *
     * @return true, if is limited view active
     */
    public boolean isLimitedViewActive() {
        // False before onCreateView has built the view.
        return limitedView != null && limitedView.isActive();
    }

    /**
     * Gets the core component.
     *
     * @return the core component
     */
    private AppState getCoreComponent() {
        return App.getInstance().getAppState();
    }

}
