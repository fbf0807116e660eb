/*
 * Supplies list rows for a set of places. The constructor copies the places and sorts them once,
 * if a sorting is given. On each call getView binds a row's name, detail text, tag and click
 * listener. The detail text comes from detail, which uses hasPoint on the adapter's address and
 * the place's address to choose between a distance and a formatted address.
 */
package com.evleto.android.core.ui.home;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleto.android.core.R;
import com.evleto.android.core.format.AddressFormatter;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.Region;
import com.evleto.android.core.model.Sorting;
import com.evleto.android.core.utils.analytics.gtm.SourceProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One ParallaxItemView per place, with its name and its distance from the address, or its own
 * address when either has no coordinates. A click goes to the listener with the row's tag set
 * to the place. The order type, region and source do not change the rows.
 */
public class PlacesAdapter extends BaseAdapter {

    private final List<Shop> places;
    private final Address address;
    private final View.OnClickListener clickListener;

    /**
     * A null sorting keeps the given order.
     */
    public PlacesAdapter(List<? extends Shop> places, ExpeditionType expeditionType, Address address,
                         Region region, Sorting sorting, View.OnClickListener clickListener,
                         SourceProvider sourceProvider) {
        // Copying keeps the sort from reordering the caller's list, and keeps later changes to
        // that list out of the rows. Collections.sort is stable, so places the sorting ranks equal
        // stay in their given order.
        this.places = new ArrayList<Shop>(places);
        if (sorting != null) {
            Collections.sort(this.places, sorting);
        }
        this.address = address;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Shop getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the sorted order rather than the place.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a ParallaxItemView; any other view is replaced
        // by a new one.
        ParallaxItemView row = convertView instanceof ParallaxItemView
                ? (ParallaxItemView) convertView : new ParallaxItemView(parent.getContext());
        Shop place = places.get(position);
        // The tag is reset on every bind because a recycled row still carries the place it showed
        // before, and the click listener receives the row with this tag.
        row.setTag(place);
        row.setOnClickListener(clickListener);
        ((TextView) row.findViewById(R.id.pi_name)).setText(place.getName());
        ((TextView) row.findViewById(R.id.pi_detail)).setText(detail(place.getAddress(), parent.getContext()));
        return row;
    }

    private String detail(Address placeAddress, Context context) {
        if (hasPoint(address) && hasPoint(placeAddress)) {
            float[] meters = new float[1];
            Location.distanceBetween(address.getLatitude(), address.getLongitude(),
                    placeAddress.getLatitude(), placeAddress.getLongitude(), meters);
            // distanceBetween writes meters into the first slot, and dividing by 1000 passes
            // kilometers to the format, so 2350 m becomes 2.35f.
            return context.getString(R.string.places_distance, meters[0] / 1000f);
        }
        return AddressFormatter.format(placeAddress, context);
    }

    private static boolean hasPoint(Address address) {
        // Only exactly 0,0 counts as no coordinates: latitude 0 with longitude 10 has a point,
        // while 0 and 0 falls back to the formatted address.
        return address != null && (address.getLatitude() != 0 || address.getLongitude() != 0);
    }
}
