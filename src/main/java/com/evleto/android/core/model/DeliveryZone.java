package com.evleto.android.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * An area a shop delivers to, as a polygon of [latitude, longitude] points, with its delivery time,
 * minimum order and fee. The fee is waived from the freeFrom total on, when one is set.
 */
public class DeliveryZone implements Serializable {

    private double[][] area;
    private int deliveryTime;
    private double minimumOrderValue;
    private double fee;
    private double freeFrom;
    private String freeLabel;

    public double[][] getArea() {
        return area;
    }

    /**
     * Minutes from order to door.
     */
    public int getDeliveryTime() {
        return deliveryTime;
    }

    public double getMinimumOrderValue() {
        return minimumOrderValue;
    }

    public Pricing.PriceQuote getDeliveryFee(double cartTotal) {
        if (freeFrom > 0 && cartTotal >= freeFrom) {
            return new Pricing.PriceQuote(freeLabel, 0);
        }
        return new Pricing.PriceQuote(null, fee);
    }

    /**
     * Whether the point lies inside the area (ray casting); a zone without an area contains
     * nothing.
     */
    public boolean contains(double latitude, double longitude) {
        if (area == null) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = area.length - 1; i < area.length; j = i++) {
            if ((area[i][1] > longitude) != (area[j][1] > longitude)
                    && latitude < (area[j][0] - area[i][0]) * (longitude - area[i][1]) / (area[j][1] - area[i][1]) + area[i][0]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * The first of the zones that contains the point, or null.
     */
    public static DeliveryZone findForLocation(List<DeliveryZone> zones, double latitude, double longitude) {
        if (zones != null) {
            for (DeliveryZone zone : zones) {
                if (zone.contains(latitude, longitude)) {
                    return zone;
                }
            }
        }
        return null;
    }
}
