package com.lormevo.android.widgets.fonts;

/**
 * How a started activity comes in.
 */
public enum TransitionType {
    UP_DOWN
}
