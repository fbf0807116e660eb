package com.evleto.android.core.data;

import java.io.Serializable;

/**
 * What the join-a-table screen starts from and the customer fills in: the table (its location id
 * on the platform, such as "tbl-roma-8"), the party size, the guest's name and the order's details.
 */
public class JoinData implements Serializable {

    private String tableId;
    private int partySize;
    private String guestName;
    private String details;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public int getPartySize() {
        return partySize;
    }

    public void setPartySize(int partySize) {
        this.partySize = partySize;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
