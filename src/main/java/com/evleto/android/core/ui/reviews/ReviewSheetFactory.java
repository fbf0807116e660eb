package com.evleto.android.core.ui.reviews;

import android.content.Context;
import android.text.TextUtils;

import com.evleto.android.core.data.ReviewItem;
import com.evleto.android.core.model.Order;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.ui.reviews.sheet.SheetPosition;
import com.lormevo.android.widgets.OnDoneListener;

import java.util.List;

/**
 * Builds review sheets and tells which orders can be reviewed.
 */
public final class ReviewSheetFactory {

    private ReviewSheetFactory() {
    }

    /**
     * True when the order has both a session id and a restaurant id (non-empty).
     */
    public static boolean isReviewable(Order order) {
        return order != null && !TextUtils.isEmpty(order.getSessionId()) && !TextUtils.isEmpty(order.getRestaurantId());
    }

    /**
     * The order's review items, or null for a null order.
     */
    public static List<ReviewItem> getReviewItems(Order order) {
        return order != null ? order.getReviews() : null;
    }

    /**
     * The sheet takes its items and action from reviewListener and reads the items again when the
     * request gets its order; appState, selectionMode and order change nothing it shows.
     */
    public static ReviewSheet create(Context context, AppState appState, SheetPosition position,
            String selectionMode, Order order, OnDoneListener doneListener, ReviewRequest request,
            ReviewListener reviewListener, boolean expanded) {
        final ReviewSheet sheet = new ReviewSheet(context, position, doneListener, reviewListener, expanded);
        request.setOnAttached(new Runnable() {
            @Override
            public void run() {
                sheet.showReviews();
            }
        });
        return sheet;
    }
}
