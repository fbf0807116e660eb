package com.lormevo.android.widgets.scroller

/**
 * Receives the scroll position of a scroller after each change.
 */
interface ScrollChangedListener {
    fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int)
}
