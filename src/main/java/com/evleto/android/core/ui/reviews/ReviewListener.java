package com.evleto.android.core.ui.reviews;

import android.view.View;

import com.evleto.android.core.data.ReviewItem;

import java.util.List;

/**
 * Gives a review sheet its items, once known (null until then), and its action.
 */
public interface ReviewListener {
    View.OnClickListener getActionListener();

    List<ReviewItem> getReviews();
}
