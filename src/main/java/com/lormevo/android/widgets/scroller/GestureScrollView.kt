/*
 * A ScrollView that sorts each drag and fling by vertical direction with two gesture detectors.
 * When marked as inside a pager, it stops consuming touch events once the content is at an edge
 * and the finger keeps pushing past it. onInterceptTouchEvent feeds each down event to both
 * detectors and clears the edge latches. onTouchEvent feeds every event to the detectors, checks
 * the latches and canScrollVertically, then either returns false or defers to ScrollView. Scroll
 * changes are passed on to an optional listener in a posted message.
 */
package com.lormevo.android.widgets.scroller

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ScrollView

open class GestureScrollView @JvmOverloads constructor(context: Context,
                             attrs: AttributeSet? = null,
                             defStyle: Int = android.R.attr.scrollViewStyle) :
        ScrollView(context, attrs, defStyle) {

    /**
     * Reports true while the gesture moves content toward its end: drags with positive distanceY
     * or flings with negative velocityY, that is, the finger travelling up.
     */
    private val downGestureDetector: GestureDetector
    private val upGestureDetector: GestureDetector
    private var scrollChangedListener: ScrollChangedListener? = null
    private var inViewPager = false
    /**
     * These edge latches are set only in the pager branch of onTouchEvent and cleared only on the
     * next down event, so once set they hold for the rest of the gesture.
     */
    private var atBottom = false
    private var atTop = false
    private var scrollEnabled = true

    init {
        isVerticalScrollBarEnabled = false
        downGestureDetector = GestureDetector(context, EdgeGestureListener(false))
        upGestureDetector = GestureDetector(context, EdgeGestureListener(true))
    }

    fun setScrollChangedInterface(scrollChangedInterface: ScrollChangedListener) {
        this.scrollChangedListener = scrollChangedInterface
    }

    fun setInViewPager(value: Boolean) {
        inViewPager = value
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(ev)
        // Feeding the down here lets both detectors record where the gesture started even when a
        // child handles the touch and onTouchEvent never sees the down, so later moves are
        // measured from it.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            downGestureDetector.onTouchEvent(ev)
            upGestureDetector.onTouchEvent(ev)

            atBottom = false
            atTop = false
        }

        return intercepted
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Both detectors return false for a down event because onDown returns false; they return
        // true only from onScroll or onFling in their own direction.
        val swipingDown = downGestureDetector.onTouchEvent(ev)
        val swipingUp = upGestureDetector.onTouchEvent(ev)

        if (ev.action == MotionEvent.ACTION_MOVE) {
            // Yield to parent view if at the top or bottom and trying to scroll further
            if (swipingDown && atBottom) {
                return false
            } else if (swipingUp && atTop) {
                return false
            }
        }

        if (inViewPager) {
            if (!canScrollVertically(1)) {
                // in pager bottom
                scrollEnabled = true
            } else {
                if (!canScrollVertically(-1)) {
                    // in pager top
                    scrollEnabled = false
                }
            }
        }

        var result: Boolean
        // canScrollVertically(1) being false means the bottom is reached. Example: in a pager,
        // scrolled to the bottom, finger dragging up: swipingDown is true, so the event is refused
        // and atBottom latches, and later moves in the same gesture return at the check above.
        if (inViewPager && ((!canScrollVertically(1) && (swipingDown || atBottom)) || (!canScrollVertically(-1) && (swipingUp || atTop)))) {
            result = false
            if (!canScrollVertically(1) && swipingDown) {
                // in bottom
                atBottom = true
            }
            if (!canScrollVertically(-1) && swipingUp) {
                // in top
                atTop = true
            }
        } else {
            result = super.onTouchEvent(ev)
        }

        if (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP) {
            scrollEnabled = true
        }

        return result
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        if (scrollChangedListener != null) {
            // The callback runs later on the UI thread with the values captured now, outside
            // ScrollView's own scroll handling.
            post { scrollChangedListener!!.onScrollChanged(x, y, oldx, oldy) }
        }
    }

    inner class EdgeGestureListener(private val upward: Boolean) : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(ev: MotionEvent): Boolean {
            return false
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // distanceY is the previous y minus the current y, so it is positive when the finger
            // moves up; the upward listener matches the opposite sign.
            if (!upward && distanceY > 0 || upward && distanceY < 0) {
                // If swiping on top while at top or bottom while at bottom
                if (!upward && distanceY > 0) {
                    scrollEnabled = true
                }
                if (upward && distanceY < 0) {
                    scrollEnabled = false
                }
                return true
            }
            return false
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Fling velocity has the opposite sign to scroll distance: a negative velocityY is a
            // fling with the finger moving up, which the downward listener matches.
            if (!upward && velocityY < 0 || upward && velocityY > 0) {
                // If flinging down while at top or up while at bottom
                if (!upward && velocityY < 0) {
                    scrollEnabled = true
                }
                if (upward && velocityY > 0) {
                    scrollEnabled = false
                }
                return true
            }
            return false
        }
    }
}
