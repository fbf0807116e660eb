package com.evleto.android.core.ui.home;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.evleto.android.core.R;

/**
 * Shown in place of a list that has no places.
 */
public class EmptyStateView extends TextView {

    public EmptyStateView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.places_empty);
    }
}
