/*
 * Subclasses must both receive scroll changes, as a ScrollChangedListener, and relay them to a
 * listener set on them, and they must report how far their scrolling content has moved vertically.
 */
package com.lormevo.android.widgets.scroller

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.lormevo.android.widgets.ScrollerCallbacks

/**
 * Base layout for scrollers that forward scroll changes and clicks on their transparent area.
 */
abstract class ScrollerFrameLayout(context: Context,
                                   attrs: AttributeSet?,
                                   defStyle: Int) :
        FrameLayout(context, attrs, defStyle),
        ScrollerCallbacks,
        ScrollChangedListener {

    abstract fun setScrollChangedInterface(scrollChangedInterface: ScrollChangedListener)
    abstract override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int)
    abstract fun getScrolledOnY(): Int
    abstract fun setOnTransparentClickListener(listener: View.OnClickListener?)
}
