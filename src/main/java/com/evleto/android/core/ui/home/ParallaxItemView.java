package com.evleto.android.core.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.evleto.android.core.R;

/**
 * A place's row: a picture with the place's name and detail over it. The picture lags behind
 * the row while the row rises into view.
 */
public class ParallaxItemView extends FrameLayout {

    private final View picture;

    public ParallaxItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.places_item, this);
        picture = findViewById(R.id.pi_picture);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.places_item_height)));
    }

    /**
     * The offset is how far the row has risen into view, from 0 (just entering) to 1 (all in
     * view). At 0 the picture sits a third of the row's height higher; at 1 it is in place.
     */
    public void setParallaxOffset(float offset) {
        picture.setTranslationY((offset - 1f) * getHeight() / 3f);
    }
}
