package com.lormevo.android.widgets.scroller

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.util.TreeMap

/**
 * Shows a list of item views, with custom views (a header, a footer pad) placed at given adapter
 * positions between them.
 */
open class CustomRecyclerViewAdapter(private val items: List<View>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val customViews = TreeMap<Int, View>()

    fun addCustomViews(views: MutableMap<Int, View?>) {
        for ((position, view) in views) {
            if (view != null) {
                customViews[position] = view
            }
        }
        notifyDataSetChanged()
    }

    fun addFooterView(view: View, position: Int) {
        customViews[position] = view
        notifyItemInserted(position)
    }

    override fun getItemCount(): Int = items.size + customViews.size

    /**
     * Custom views get their position as view type, shifted below zero; items share type 0.
     */
    override fun getItemViewType(position: Int): Int =
            if (customViews.containsKey(position)) -1 - position else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType < 0) customViews[-1 - viewType]!! else FrameLayout(parent.context)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (customViews.containsKey(position)) {
            return
        }
        val container = holder.itemView as ViewGroup
        val item = items[position - customViews.headMap(position).size]
        (item.parent as? ViewGroup)?.removeView(item)
        container.removeAllViews()
        container.addView(item)
    }
}
