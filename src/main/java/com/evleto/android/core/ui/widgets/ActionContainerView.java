/*
 * Callers add buttons to the LinearLayout returned by getContainer, then call updateLayout to
 * rewrite every child's top margin. A button added later keeps whatever margin it came with until
 * updateLayout runs again.
 */
package com.evleto.android.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evleto.android.core.R;

/**
 * Stacks action buttons in a vertical container, spaced by big_margin.
 */
public class ActionContainerView extends FrameLayout {

    private final LinearLayout container;

    public ActionContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The inner column spans the full width and grows only as tall as its buttons.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Spaces the buttons after they changed: each one below the first gets a big_margin gap.
     */
    public void updateLayout() {
        int gap = getResources().getDimensionPixelSize(R.dimen.big_margin);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // The cast holds because the LinearLayout converts the params of every view added to
            // it into its own type.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            // For three buttons and a gap of 24px, the top margins become 0, 24 and 24.
            params.topMargin = i == 0 ? 0 : gap;
            // Setting the params again asks for a new layout, so the changed margin takes effect.
            child.setLayoutParams(params);
        }
    }
}
