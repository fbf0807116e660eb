package com.evleto.android.core.data;

/**
 * What a customer gives to join a table: the table's location, the party, the address lines the
 * restaurant shows and the order's details.
 */
public class JoinInfo {

    /**
     * The place of the table.
     */
    public static class LocationRef {
        private final String id;

        public LocationRef(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public LocationRef locationRef;
    public int partySize;
    public String addressLine1;
    public String addressLine2;
    public String orderDetails;
    public String source;
}
