package com.evleto.android.core.ui.reviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.android.core.R;
import com.evleto.android.core.data.ReviewItem;
import com.evleto.android.core.ui.reviews.sheet.SheetPosition;
import com.lormevo.android.widgets.OnDoneListener;
import com.lormevo.android.widgets.fonts.ScreenUtils;

import java.util.List;

/**
 * Fills its parent and lays a card at its position: a header with the title and, while expanded,
 * the review items, an action button and a "Done" button. Tapping the header toggles between
 * expanded and collapsed (header only). The items are read from the listener when the sheet is
 * attached and each time the header expands it; while the listener has none, a loading line shows.
 */
public class ReviewSheet extends FrameLayout {

    private static final long ANIMATION_MILLIS = 200;
    private static final int MAX_RATING = 5;

    private final ReviewListener reviewListener;
    private final LinearLayout card;
    private final LinearLayout body;
    private final LinearLayout items;
    private boolean expanded;
    private boolean dismissing;

    ReviewSheet(Context context, SheetPosition position, final OnDoneListener doneListener,
            ReviewListener reviewListener, boolean expanded) {
        super(context);
        this.reviewListener = reviewListener;
        this.expanded = expanded;

        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        card.setTag("reviews_card");
        // Taps on the card must not reach the views under the sheet.
        card.setClickable(true);
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                gravityOf(position)));

        TextView header = createText(R.string.reviews_title);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setTag("reviews_header");
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ReviewSheet.this.expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        card.addView(header);

        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setTag("reviews_body");
        body.setVisibility(expanded ? VISIBLE : GONE);
        card.addView(body);

        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setTag("reviews_items");
        body.addView(items);

        Button action = new Button(context);
        action.setText(R.string.reviews_action);
        action.setTag("reviews_action");
        action.setOnClickListener(reviewListener.getActionListener());
        body.addView(action);

        Button done = new Button(context);
        done.setText(R.string.reviews_done);
        done.setTag("reviews_done");
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doneListener.done();
            }
        });
        body.addView(done);
    }

    /**
     * Adds the sheet over the whole parent, moving it from any earlier parent, reads the items and
     * fades the card in.
     */
    public void attachTo(ViewGroup parent) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showReviews();
        card.setAlpha(0f);
        card.animate().alpha(1f).setDuration(ANIMATION_MILLIS).start();
    }

    /**
     * Collapses the card to its header. Returns false, doing nothing, when already collapsed.
     */
    public boolean collapse() {
        if (!expanded) {
            return false;
        }
        expanded = false;
        body.setVisibility(GONE);
        return true;
    }

    /**
     * Slides and fades the card away, then runs endAction. A call while the sheet is already
     * being dismissed is ignored.
     */
    public void dismiss(Runnable endAction) {
        if (dismissing) {
            return;
        }
        dismissing = true;
        card.animate().alpha(0f).translationY(card.getHeight()).setDuration(ANIMATION_MILLIS)
                .withEndAction(endAction).start();
    }

    private void expand() {
        expanded = true;
        showReviews();
        body.setVisibility(VISIBLE);
    }

    void showReviews() {
        items.removeAllViews();
        List<ReviewItem> reviews = reviewListener.getReviews();
        if (reviews == null) {
            TextView loading = createText(R.string.reviews_loading);
            loading.setTag("reviews_loading");
            items.addView(loading);
            return;
        }
        for (ReviewItem item : reviews) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView name = createText(0);
            name.setText(item.getName());
            row.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            TextView rating = createText(0);
            rating.setText(stars(item.getRating()));
            row.addView(rating);
            items.addView(row);
        }
    }

    /**
     * A text view with the sheet's padding, showing the string textRes unless it is 0.
     */
    private TextView createText(int textRes) {
        TextView text = new TextView(getContext());
        int padding = ScreenUtils.INSTANCE.dpToPx(16);
        text.setPadding(padding, padding / 2, padding, padding / 2);
        if (textRes != 0) {
            text.setText(textRes);
        }
        return text;
    }

    /**
     * Filled stars for the rating (kept within 0 to 5), then empty ones: 3 gives "★★★☆☆".
     */
    private static String stars(int rating) {
        int filled = Math.max(0, Math.min(MAX_RATING, rating));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < MAX_RATING; i++) {
            builder.append(i < filled ? '★' : '☆');
        }
        return builder.toString();
    }

    private static int gravityOf(SheetPosition position) {
        switch (position) {
            case BOTTOM:
            default:
                return Gravity.BOTTOM;
        }
    }
}
