/*
 * Two-tab header that switches between nearby and favourite places and keeps the selected tab in
 * currentState, which starts at NEARBY. updateState restyles both labels from that field. Each
 * tab's click wrapper sets the field and restyles before posting the caller's listener to the
 * view's message queue.
 */
package com.evleto.android.core.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.android.core.R;
import com.evleto.android.core.utils.Logger;
import com.lormevo.android.widgets.fonts.FontProvider.FontManager;
import com.lormevo.android.widgets.fonts.FontStyle;

public class HeaderBarView extends LinearLayout {
    private TextView favoritesView;
    private TextView nearbyView;
    private PlacesState currentState = PlacesState.NEARBY;

    public HeaderBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.header_bar, this);
        initViews();
    }

    private void initViews() {
        this.favoritesView = (TextView) findViewById(R.id.hb_favorites);
        this.nearbyView = (TextView) findViewById(R.id.hb_nearby);
        // Both labels keep their layout text, passed through Logger.addLetterSpacing with 0.25.
        this.favoritesView.setText(Logger.addLetterSpacing(this.favoritesView.getText(), 0.25f));
        this.nearbyView.setText(Logger.addLetterSpacing(this.nearbyView.getText(), 0.25f));
        // Applies the NEARBY styling before any click or setCurrentState call.
        updateState();
    }

    /* Highlights the tab that matches the current state. */
    private void updateState() {
        // The selected tab is semi-bold at text_size_medium_small and the other is light at
        // text_size_small, in the pixels getDimensionPixelSize returns.
        switch (this.currentState) {
            case NEARBY:
                this.nearbyView.setSelected(true);
                this.favoritesView.setSelected(false);
                this.nearbyView.setTypeface(FontManager.getInstance().getTypeface(FontStyle.SANS_SEMI_BOLD));
                this.favoritesView.setTypeface(FontManager.getInstance().getTypeface(FontStyle.SANS_LIGHT));
                this.nearbyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_medium_small));
                this.favoritesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small));
                return;
            case FAVORITES:
                this.nearbyView.setSelected(false);
                this.favoritesView.setSelected(true);
                this.nearbyView.setTypeface(FontManager.getInstance().getTypeface(FontStyle.SANS_LIGHT));
                this.favoritesView.setTypeface(FontManager.getInstance().getTypeface(FontStyle.SANS_SEMI_BOLD));
                this.nearbyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small));
                this.favoritesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_medium_small));
                return;
            // Any other PlacesState value leaves the styling of both tabs unchanged.
            default:
                return;
        }
    }

    public PlacesState getCurrentPlacesState() {
        return this.currentState;
    }

    /**
     * Restyles the tabs but does not call either click listener.
     */
    public void setCurrentState(PlacesState state) {
        this.currentState = state;
        updateState();
    }

    public void setFavoritesOnClickListener(final OnClickListener listener) {
        this.favoritesView.setOnClickListener(new OnClickListener() {
            public void onClick(final View view) {
                // The state and highlight change before the listener runs, so a listener reading
                // getCurrentPlacesState already sees FAVORITES; posting runs the callback in a
                // later pass of the main looper, after this click handler returns.
                HeaderBarView.this.currentState = PlacesState.FAVORITES;
                HeaderBarView.this.updateState();
                HeaderBarView.this.post(new Runnable() {
                    public void run() {
                        listener.onClick(view);
                    }
                });
            }
        });
    }

    public void setNearbyOnClickListener(final OnClickListener listener) {
        this.nearbyView.setOnClickListener(new OnClickListener() {
            public void onClick(final View view) {
                // Same order as the favourites tab: NEARBY is set and styled before the posted
                // listener runs.
                HeaderBarView.this.currentState = PlacesState.NEARBY;
                HeaderBarView.this.updateState();
                HeaderBarView.this.post(new Runnable() {
                    public void run() {
                        listener.onClick(view);
                    }
                });
            }
        });
    }
}
