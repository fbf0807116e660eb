/*
 * A vertical RecyclerView that, after the first layout with a non-empty adapter, measures the gap
 * between its last visible item and the bottom of the screen. It then asks a
 * CustomRecyclerViewAdapter to append a white pad view of that height as a footer. Subclasses may
 * put views in customViews to hand to the adapter, and may override minHeight for the pad's
 * starting height.
 */
package com.lormevo.android.widgets.scroller

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.lormevo.android.widgets.fonts.ScreenUtils
import java.util.HashMap

open class PaddedRecyclerView @JvmOverloads constructor(context: Context,
                              attrs: AttributeSet? = null,
                              defStyle: Int = 0) :
        RecyclerView(context, attrs, defStyle) {
    protected var linearLayoutManager: LinearLayoutManager
    protected var customViews: MutableMap<Int, View?> = HashMap()
    protected var footerPad: View

    init {
        isVerticalScrollBarEnabled = false
        setHasFixedSize(true)
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        linearLayoutManager.isSmoothScrollbarEnabled = false
        layoutManager = linearLayoutManager
        itemAnimator = DefaultItemAnimator()
        footerPad = View(context)
        footerPad.setBackgroundColor(Color.WHITE)
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        super.setAdapter(adapter)

        // A non-empty customViews requires the adapter to be a CustomRecyclerViewAdapter; any
        // other type, or null, makes this cast throw.
        if (!customViews.isEmpty()) {
            (this.adapter as CustomRecyclerViewAdapter).addCustomViews(customViews)
        }

        if (adapter != null && adapter.itemCount > 0) {
            footerPad.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight)
            // The listener removes itself after its first call, so the pad is measured once per
            // setAdapter call with items.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                override fun onGlobalLayout() {
                    val location = IntArray(2)
                    val lastVisibleView = getChildAt(linearLayoutManager.findLastVisibleItemPosition())
                    if (lastVisibleView != null) {
                        lastVisibleView.getLocationOnScreen(location)
                        // Example: the last visible item's top is at 1500 on screen and its height
                        // is 200, giving a bottom of 1700; on a 1920 screen the pad gets height
                        // 220. If the item reaches the screen bottom, no pad is added.
                        val bottom = location[1] + lastVisibleView.height
                        val screenHeight = ScreenUtils.getScreenHeight()
                        if (bottom < screenHeight) {
                            footerPad.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    screenHeight - bottom)
                            // The pad is placed after the last adapter item, by an adapter that
                            // takes footers.
                            val footerAdapter = this@PaddedRecyclerView.adapter as? CustomRecyclerViewAdapter
                            footerAdapter?.addFooterView(footerPad, adapter.itemCount)
                        }
                    }
                    viewTreeObserver.removeGlobalOnLayoutListener(this)
                }
            })
        }
    }

    /**
     * Height given to the pad before it is measured; the default wraps content, and subclasses can
     * override it.
     */
    protected open val minHeight: Int
        get() = ViewGroup.LayoutParams.WRAP_CONTENT
}
