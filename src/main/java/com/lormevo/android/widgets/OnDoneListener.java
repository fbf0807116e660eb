package com.lormevo.android.widgets;

/**
 * Called once when a view has finished what it was showing.
 */
public interface OnDoneListener {
    void done();
}
