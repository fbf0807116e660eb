package com.evleto.android.core.model;

import java.io.Serializable;

/**
 * A saved payment card: its brand (visa, mastercard, maestro) and the provider that holds it.
 */
public class PaymentCard implements Serializable {

    private String brand;
    private PaymentProvider provider;

    public String getBrand() {
        return brand;
    }

    public PaymentProvider getProvider() {
        return provider;
    }
}
