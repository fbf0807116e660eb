/*
 * A FrameLayout that moves a header child and a content child, chosen by id attributes, into a
 * vertical stack inside a GestureScrollView, below a click overlay. The scroll view reports scroll
 * changes back to this layout. When its scroll y passes scrollOffset, the header is pinned to the
 * top of this layout and an equal-height placeholder is left in the stack; when scrolling returns,
 * the header goes back into the stack. Each change is then forwarded to an optional listener. The
 * content's minimum height is kept at the viewport height less the header, so the stack is at
 * least one viewport tall.
 */
package com.lormevo.android.widgets.scroller

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.lormevo.android.widgets.R
import com.lormevo.android.widgets.fonts.ScreenUtils

class TransparentScrollerLayout : ScrollerFrameLayout, ScrollChangedListener {

    private var contentViewId: Int = 0
    private var headerViewId: Int = 0
    private var headerView: View? = null
    private var contentView: View? = null
    /**
     * The stack holds the overlay at index 0, the header at 1 and the content after it; the
     * placeholder swap relies on the header sitting at index 1.
     */
    private val headerContainer: ContentLinearLayout
    private val scrollContainer: ScrollContainer
    /**
     * Non-null exactly while the header is pinned to this layout; onScrollChanged uses it as the
     * pinned state.
     */
    private var headerPlaceholder: View? = null
    private var scrollChangedListener: ScrollChangedListener? = null
    private val clickOverlay: View
    private var transparentClickListener: View.OnClickListener? = null

    /**
     * The position is read from the inner scroll container, since the content scrolls there.
     */
    override fun getScrolledOnY(): Int {
        return scrollContainer.scrollY
    }

    /**
     * Example: a 1920 px viewport, scrollOffset 0 and a 300 px header give 1620 px, so header plus
     * content are at least one viewport tall.
     */
    protected val customMinimumHeight: Int
        get() = viewportHeight - (scrollOffset + (if (headerView != null) ScreenUtils.getViewHeight(headerView!!) else 0))

    /**
     * Private and never reassigned, so it stays 0 and pinning starts once scroll y exceeds 0.
     */
    private var scrollOffset = 0
    /**
     * Screen height, read once at construction.
     */
    private var viewportHeight = ScreenUtils.getScreenHeight()
    private var topMarginPx = 0

    @JvmOverloads
    constructor(context: Context,
                attrs: AttributeSet? = null,
                defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Unset resource attributes come back as View.NO_ID, which onFinishInflate skips.
        val a = context.obtainStyledAttributes(attrs,
                R.styleable.TransparentScrollerLayout)
        contentViewId = a.getResourceId(R.styleable.TransparentScrollerLayout_contentView,
                View.NO_ID)
        headerViewId = a.getResourceId(R.styleable.TransparentScrollerLayout_headerView,
                View.NO_ID)
        topMarginPx = a.getDimensionPixelOffset(R.styleable.TransparentScrollerLayout_topMargin, 1)
        a.recycle()
        scrollContainer = ScrollContainer(context)
        // The container's scroll changes reach onScrollChanged below through a posted message, one
        // step after the scroll itself.
        scrollContainer.setScrollChangedInterface(this)
        headerContainer = ContentLinearLayout(context)
        headerContainer.orientation = LinearLayout.VERTICAL
        clickOverlay = View(context)
        // The listener is looked up on each click, so setOnTransparentClickListener can change it
        // after construction.
        clickOverlay.setOnClickListener(View.OnClickListener { view ->
            transparentClickListener?.onClick(view)
        })
        // Added first, so it stays at index 0 of the stack; it starts with height 0.
        headerContainer.addView(clickOverlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0))
        scrollContainer.addView(headerContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        this.addView(scrollContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun setScrollChangedInterface(scrollChangedInterface: ScrollChangedListener) {
        scrollChangedListener = scrollChangedInterface
    }

    override fun setOnTransparentClickListener(listener: View.OnClickListener?) {
        transparentClickListener = listener
    }

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        if (y > scrollOffset) {
            if (headerPlaceholder == null && headerView != null) {
                headerPlaceholder = View(context)
                // Pin the header at the top of this layout, leaving a placeholder of its height in the container
                val newLayoutParams = FrameLayout.LayoutParams(headerView!!.layoutParams.width,
                        headerView!!.layoutParams.height, Gravity.TOP)
                headerContainer.detachChild(headerView!!)
                headerContainer.attachChild(headerPlaceholder!!, 1,
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerView!!.height))
                this.addView(headerView, -1, newLayoutParams)
            }
        } else {
            // At this point the header's params are the FrameLayout params set when pinning, which
            // carry its original width and height, so it returns to the stack at its declared
            // size.
            if (headerPlaceholder != null && headerView != null) {
                headerContainer.detachChild(headerPlaceholder!!)
                headerPlaceholder = null
                this.removeView(headerView)
                headerContainer.addView(headerView, 1, ViewGroup.LayoutParams(headerView!!.layoutParams.width,
                        headerView!!.layoutParams.height))
            }
        }

        scrollChangedListener?.onScrollChanged(x, y, oldX, oldY)
    }

    /**
     * Requires contentView to name a child: if it is unset or not found, contentView!! throws. The
     * header is moved before the content so it lands at index 1, with the content after it.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (headerViewId != View.NO_ID) {
            headerView = findViewById(headerViewId)
        }
        if (contentViewId != View.NO_ID) {
            contentView = findViewById(contentViewId)
        }
        if (headerView != null) {
            val layoutParams = headerView!!.layoutParams
            detachViewFromParent(headerView)
            headerContainer.addView(headerView, layoutParams)
            // A change of the header's bottom edge means its height changed, so the content's
            // minimum height is recomputed; the post defers this until after the layout callback.
            headerView!!.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
                headerView!!.post {
                    if (bottom != oldBottom) {
                        contentView!!.minimumHeight = customMinimumHeight
                    }
                }
            }
        } else {
            // Without a header, the minimum height is set once, to viewportHeight less
            // scrollOffset.
            contentView!!.minimumHeight = customMinimumHeight
        }

        // Move the content view from this layout into the scrolling container
        val layoutParams = contentView!!.layoutParams
        detachViewFromParent(contentView)
        headerContainer.addView(contentView, layoutParams)
    }

    override fun showLoading() {
        // Nothing here
    }

    override fun hideLoading(runnable: Runnable?) {
        // Nothing here
    }

    protected val isInViewPager: Boolean
        get() = false

    /**
     * isInViewPager is always false here, so the container never takes GestureScrollView's pager
     * branch.
     */
    inner class ScrollContainer(context: Context,
                                attrs: AttributeSet? = null,
                                defStyleAttr: Int = 0) : GestureScrollView(context, attrs, defStyleAttr) {
        init {
            setInViewPager(this@TransparentScrollerLayout.isInViewPager)
        }
    }

    class ContentLinearLayout(context: Context) : LinearLayout(context) {
        fun detachChild(child: View) {
            // A view that is not a child is ignored, so calling this for a header already moved
            // elsewhere does nothing.
            if (indexOfChild(child) != -1) {
                detachViewFromParent(child)
            }
        }

        fun attachChild(child: View, index: Int, params: ViewGroup.LayoutParams) {
            // Reattaches a previously detached view at the given index, which addView is not used
            // for here.
            this.attachViewToParent(child, index, params)
        }
    }
}
