package com.evleto.android.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What is being ordered and how. In a group order each participant's share is an OrderItem and
 * the owner is the participant who started it.
 */
public class Cart implements Serializable {

    private ExpeditionType expeditionType;
    private List<CartItem> items = new ArrayList<>();
    private boolean groupOrder;
    private String groupOrderId;
    private String ownerId;
    private List<OrderItem> participants = new ArrayList<>();

    public ExpeditionType getExpeditionType() {
        return expeditionType;
    }

    public List<CartItem> getItems() {
        return items;
    }

    public boolean isGroupOrder() {
        return groupOrder;
    }

    public String getGroupOrderId() {
        return groupOrderId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public List<OrderItem> getParticipants() {
        return participants;
    }
}
