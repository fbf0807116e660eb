package com.evleto.android.core.model;

/**
 * How an order reaches the customer. The int value is what travels in bundles and requests.
 */
public enum ExpeditionType {
    DELIVERY(1),
    PICKUP(2),
    RESERVATION(3);

    private final int value;

    ExpeditionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value that matches no type.
     */
    public static ExpeditionType fromValue(int value) {
        for (ExpeditionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
