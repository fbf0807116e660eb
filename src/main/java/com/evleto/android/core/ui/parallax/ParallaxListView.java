package com.evleto.android.core.ui.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that starts below a transparent top window and scrolls up over it. The window is the
 * list's first header; the view whose id is given to initHeader, when later added to this layout,
 * becomes the second header, so it sits right below the window and scrolls with the rows.
 */
public class ParallaxListView extends FrameLayout {

    private final ListView listView;
    private final View topWindow;
    private int headerId = NO_ID;
    private int topMargin;
    private ListAdapter adapter;

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setDivider(null);
        topWindow = new View(context);
        topWindow.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        listView.addHeaderView(topWindow, null, false);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Call before the header is added. The top margin is the part of the top window that stays
     * covered (for example by a bar); the empty state starts below it.
     */
    protected void initHeader(int headerId, int topMargin) {
        this.headerId = headerId;
        this.topMargin = topMargin;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child.getId() == headerId && headerId != NO_ID) {
            child.setLayoutParams(new AbsListView.LayoutParams(params.width, params.height));
            listView.addHeaderView(child, null, false);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * The list hides and this view shows while the adapter is null or has no rows.
     */
    protected void setEmptyView(View emptyView) {
        listView.setEmptyView(emptyView);
    }

    protected void setListViewScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    public void setOnTransparentClickListener(OnClickListener clickListener) {
        topWindow.setOnClickListener(clickListener);
    }

    public void setTopWindowHeight(int topWindowHeight) {
        topWindow.getLayoutParams().height = topWindowHeight;
        topWindow.requestLayout();
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setListAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * The adapter given to setListAdapter, without the header and footer wrapper.
     */
    public ListAdapter getListAdapter() {
        return adapter;
    }

    protected void setFooterView(View footer) {
        listView.addFooterView(footer, null, false);
    }

    protected void removeFooterView(View footer) {
        listView.removeFooterView(footer);
    }
}
