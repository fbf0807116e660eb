package com.evleto.android.core.filter;

/**
 * Keeps the shops that deliver where the customer is.
 */
public interface DeliveryCheck<T> extends ObjectFilter<T> {
}
