package com.evleto.android.core.model;

import com.evleto.android.core.state.DefaultSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One part of an order: a participant's share of a group order, or a voucher applied to it.
 * It is priced in the region it is made in.
 */
public class OrderItem implements Serializable {

    private String id;
    private Region region;
    private boolean paid;
    private boolean voucher;
    private boolean redeemed;
    private List<Voucher> vouchers = new ArrayList<>();

    public OrderItem(DefaultSettings settings) {
        this.region = settings.getRegion();
    }

    public String getId() {
        return id;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isVoucher() {
        return voucher;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public List<Voucher> getVouchers() {
        return vouchers;
    }
}
