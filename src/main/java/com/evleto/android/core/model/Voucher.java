package com.evleto.android.core.model;

import java.io.Serializable;

/**
 * A discount code and the value it takes off an order.
 */
public class Voucher implements Serializable {

    private String id;
    private String code;
    private double value;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public double getValue() {
        return value;
    }
}
