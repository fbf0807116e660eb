package com.evleto.android.core.model;

import java.util.Comparator;

/**
 * Orders for a list of shops: by name, A to Z, or by rating, best first.
 */
public enum Sorting implements Comparator<Shop> {
    NAME,
    RATING;

    @Override
    public int compare(Shop first, Shop second) {
        if (this == RATING) {
            return Double.compare(second.getRating(), first.getRating());
        }
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(first.getName()), String.valueOf(second.getName()));
    }
}
