package com.evleto.android.core.model;

/**
 * Who processes a card's payments.
 */
public enum PaymentProvider {
    ADYEN
}
