/*
 * Screen that shows the card-entry view a manager builds, listens for that view closing and starts
 * the add-card flow at once. A slide-up entry and slide-down exit are chosen from the intent's
 * transition extra; the exit is applied in finish, so closing and back both leave with the same
 * animation.
 */
package com.evleto.android.core.ui;

import android.app.Activity;
import android.os.Bundle;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.ui.widgets.card.CardCloseListener;
import com.evleto.android.core.ui.widgets.card.CloseContext;
import com.evleto.android.core.utils.AddCardManager;
import com.lormevo.android.widgets.fonts.TransitionType;
import com.lormevo.android.widgets.fonts.TransitionUtils;

/**
 * Hosts the card form of the AddCardManager registered under "payment.addCardManager" and
 * finishes when its card view closes.
 */
public class AddCardActivity extends Activity implements CardCloseListener {

    private boolean upDown;
    private AddCardManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the exact name UP_DOWN turns the slide animations on; a missing extra leaves them
        // off.
        upDown = TransitionType.UP_DOWN.name().equals(getIntent().getStringExtra(TransitionUtils.EXTRA_TRANSITION));
        if (upDown) {
            overridePendingTransition(R.anim.card_slide_up, 0);
        }
        manager = (AddCardManager) App.getInstance().getAppState().getObjectStore().get("payment.addCardManager");
        // With no manager stored, the screen finishes before any view is set or listener added.
        if (manager == null) {
            finish();
            return;
        }
        setContentView(manager.createView(this));
        // Registering before addCard means a close raised while the flow starts already reaches
        // this screen.
        manager.addCloseListener(this);
        // "HasCards" counts as false when the intent lacks it.
        manager.addCard(this, getIntent().getBooleanExtra("HasCards", false), false);
    }

    /**
     * Back dismisses the card, so the manager's close listeners hear it; the screen finishes as
     * one of them.
     */
    @Override
    public void onBackPressed() {
        // When dismissCard returns false, the normal back handling finishes the screen instead.
        if (!manager.dismissCard()) {
            super.onBackPressed();
        }
    }

    @Override
    public void close(CloseContext closeContext) {
        finish();
    }

    @Override
    public void finish() {
        // The exit animation is set right after super.finish(), the point where Android takes a
        // pending transition override.
        super.finish();
        if (upDown) {
            overridePendingTransition(0, R.anim.card_slide_down);
        }
    }
}
