/*
 * Describes a shop's identity, address, rating, service flags, minimum order and delivery zones.
 * Only details has a setter. Delivery checks go through the zone list, and the minimum order
 * combines shop and zone values.
 */
package com.evleto.android.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * A shop of a chain, with what it offers and the zones it delivers to.
 */
public class Shop implements Serializable {

    private String id;
    private String name;
    private String alternateName;
    private String chainId;
    private String category;
    private String details;
    private Address address;
    private double rating;
    private int ratingCount;
    private boolean platformDelivery;
    private boolean orderTracking;
    private boolean shareTheMeal;
    private boolean onlineOrder;
    private double minimumOrderValue;
    /**
     * There is no initializer, so this can be null. hasDelivery treats null and empty alike, but
     * getDeliveryZones passes null through. DeliveryZone.findForLocation accepts a null list and
     * then returns null.
     */
    private List<DeliveryZone> deliveryZones;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlternateName() {
        return alternateName;
    }

    public String getChainId() {
        return chainId;
    }

    public String getCategory() {
        return category;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Address getAddress() {
        return address;
    }

    public double getRating() {
        return rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public boolean isPlatformDelivery() {
        return platformDelivery;
    }

    public boolean supportsOrderTracking() {
        return orderTracking;
    }

    public boolean supportsShareTheMeal() {
        return shareTheMeal;
    }

    public boolean isOnlineOrderEnabled() {
        return onlineOrder;
    }

    public boolean hasDelivery() {
        return deliveryZones != null && !deliveryZones.isEmpty();
    }

    public List<DeliveryZone> getDeliveryZones() {
        return deliveryZones;
    }

    /**
     * The zone's own minimum when it sets one, else the shop's.
     */
    public double getMinimumOrderValue(DeliveryZone zone) {
        // With a zone minimum of 15 and a shop minimum of 10, the result is 15. With a zone
        // minimum of 0, or a null zone (for pickup, say), it falls back to 10. A negative zone
        // value also falls back.
        return zone != null && zone.getMinimumOrderValue() > 0 ? zone.getMinimumOrderValue() : minimumOrderValue;
    }
}
