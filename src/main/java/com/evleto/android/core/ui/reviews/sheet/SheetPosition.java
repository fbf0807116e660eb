package com.evleto.android.core.ui.reviews.sheet;

/**
 * Where a sheet sits on its parent.
 */
public enum SheetPosition {
    BOTTOM
}
