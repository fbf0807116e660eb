package com.evleto.android.core.format;

import android.content.Context;
import android.text.TextUtils;

import com.evleto.android.core.R;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.SearchLocation;

/**
 * Writes addresses as one line, in the styles the screens and trackers use. Parts that are empty
 * are left out.
 */
public class AddressFormatter {

    /**
     * The street alone.
     */
    public static final int STYLE_COMPACT = 0;
    /**
     * Street and city.
     */
    public static final int DEFAULT_FORMAT = 1;
    /**
     * Street, postcode and city.
     */
    public static final int FORMAT_FULL = 2;
    /**
     * Street, the delivery details (floor, door), postcode and city.
     */
    public static final int DELIVERY_FORMAT = 3;

    public static String format(Address address, Context context) {
        return format(address, DEFAULT_FORMAT, context);
    }

    /**
     * A located address with no street reads as the current location. No address gives "".
     */
    public static String format(Address address, int style, Context context) {
        if (address == null) {
            return "";
        }
        if (TextUtils.isEmpty(address.getStreet()) && address.getSource() == Address.Source.NEAR_ME) {
            return context.getString(R.string.home_chosen_address_current_location);
        }
        switch (style) {
            case STYLE_COMPACT:
                return join(address.getStreet());
            case FORMAT_FULL:
                return join(address.getStreet(), joinWith(" ", address.getPostcode(), address.getCity()));
            case DELIVERY_FORMAT:
                return join(address.getStreet(), address.getDetails(), joinWith(" ", address.getPostcode(), address.getCity()));
            default:
                return join(address.getStreet(), address.getCity());
        }
    }

    /**
     * Postcode and city, for a location without a street.
     */
    public static String formatShort(SearchLocation location, Context context) {
        return joinWith(" ", location.getPostcode(), location.getCity());
    }

    /**
     * The non-empty parts, joined with ", ".
     */
    public static String join(String... parts) {
        return joinWith(", ", parts);
    }

    private static String joinWith(String separator, String... parts) {
        StringBuilder line = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                line.append(line.length() > 0 ? separator : "").append(part);
            }
        }
        return line.toString();
    }
}
