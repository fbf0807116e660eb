package com.evleto.android.core.filter;

/**
 * Keeps the objects it matches.
 */
public interface ObjectFilter<T> {
    boolean matches(T object);
}
