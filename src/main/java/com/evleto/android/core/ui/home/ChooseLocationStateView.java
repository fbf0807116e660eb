/*
 * Shows one of several states of a location-choice panel inside a vertical LinearLayout: a title,
 * subtitle and message text plus a first, second and scan button, all found once in the
 * constructor from the inflated layout. Each show method rewrites the texts, icons, listeners and
 * visibility of these shared views. Most pass that rewrite as a Runnable to animateThen, which
 * either runs it at once or slides the panel down, applies it off-position and slides it back.
 * showLoading and hideLoading bracket a pending action by disabling and re-enabling all three
 * buttons together.
 */
package com.evleto.android.core.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.lormevo.android.widgets.drawables.ImageFilters;
import com.lormevo.android.widgets.drawables.ImageFilters.CornerPosition;
import com.lormevo.android.widgets.fonts.FontProvider.FontManager;
import com.lormevo.android.widgets.fonts.FontStyle;
import com.lormevo.android.widgets.fonts.OnSingleClickListener;

public class ChooseLocationStateView extends LinearLayout {
    private TextView titleView;
    private TextView subtitleView;
    private TextView messageView;
    /**
     * These three buttons are the panel's only actions; showLoading and hideLoading change the
     * enabled state of all of them at once.
     */
    private HomeActionButton firstButton;
    private HomeActionButton scanButton;
    private HomeActionButton secondButton;

    public ChooseLocationStateView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ChooseLocationStateView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // Inflates with this view as parent, so the layout's children become children of this
        // panel and the findViewById calls below search them; an id missing from
        // choose_location_states leaves its field null.
        LayoutInflater.from(context).inflate(R.layout.choose_location_states, this);
        this.titleView = (TextView) findViewById(R.id.cls_title);
        this.subtitleView = (TextView) findViewById(R.id.cls_subtitle);
        this.messageView = (TextView) findViewById(R.id.cls_message);
        this.firstButton = (HomeActionButton) findViewById(R.id.cls_first_button);
        this.scanButton = (HomeActionButton) findViewById(R.id.cls_scan_address);
        this.secondButton = (HomeActionButton) findViewById(R.id.cls_second_button);
        // The scan button starts visible only when the "enable_hotel_scan" setting is true; it is
        // hidden when the setting is absent.
        if (App.getBooleanSetting("enable_hotel_scan", false)) {
            this.scanButton.setVisibility(View.VISIBLE);
        } else {
            this.scanButton.setVisibility(View.GONE);
        }
        // Only the three text views get the light sans font; the buttons keep their own.
        FontManager.getInstance().applyFont(FontStyle.SANS_LIGHT, this.titleView, this.subtitleView, this.messageView);
    }

    /* Slides the view out, runs the update, then slides it back in. */
    private void animateThen(final Runnable runnable, boolean animated) {
        if (animated) {
            // Slides down by the view's own height as read at this moment: a 300 px tall panel
            // moves from translationY 0 to 300 over 400 ms.
            ValueAnimator animator = ObjectAnimator.ofFloat(this, "translationY", 0.0f, getHeight());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The update runs only after the panel has fully slid out, so the content
                    // changes off-position; the height is read again for the 400 ms return, about
                    // 800 ms in all.
                    if (runnable != null) {
                        runnable.run();
                    }
                    ObjectAnimator.ofFloat(ChooseLocationStateView.this, "translationY", ChooseLocationStateView.this.getHeight(), 0.0f).setDuration(400).start();
                }
            });
            animator.setDuration(400).start();
        } else if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Undoes showLoading: passes null to both hideLoading calls and re-enables all three buttons,
     * including the scan button, which showLoading disables but never gives a loading state.
     */
    public void hideLoading() {
        this.firstButton.hideLoading(null);
        this.secondButton.hideLoading(null);
        this.firstButton.setEnabled(true);
        this.scanButton.setEnabled(true);
        this.secondButton.setEnabled(true);
    }

    public void setScanClickListener(OnSingleClickListener scanClickListener) {
        this.scanButton.setOnClickListener(scanClickListener);
    }

    public void showLoading(int buttonIndex) {
        // Index 0 picks the first button; any other value, such as 1 or -1, picks the second.
        if (buttonIndex == 0) {
            this.firstButton.showLoading();
        } else {
            this.secondButton.showLoading();
        }
        // All three buttons are disabled whatever the index, so no other action can start until
        // hideLoading.
        this.firstButton.setEnabled(false);
        this.scanButton.setEnabled(false);
        this.secondButton.setEnabled(false);
    }

    public void showConfirmation(final String title, final String subtitle, final String message, final String firstOption, final String secondOption, final OnClickListener firstClickListener, final OnClickListener secondClickListener, boolean animated) {
        boolean titleChanged;
        boolean subtitleChanged = true;
        if (title.equals(this.titleView.getText().toString())) {
            titleChanged = false;
        } else {
            titleChanged = true;
        }
        // subtitleChanged is forced true whenever the title differs, so in effect it means the
        // title or the subtitle differs.
        if (subtitle.equals(this.subtitleView.getText().toString()) && !titleChanged) {
            subtitleChanged = false;
        }
        // Example: same title and subtitle with a null message gives changed false, so the update
        // is applied without sliding even when animated is true; same title and subtitle with a
        // new non-null message gives changed true. A null message never counts as a change, even
        // if the message view currently shows text.
        boolean changed = (message != null && !message.equals(this.messageView.getText().toString())) || subtitleChanged;
        animateThen(new Runnable() {
            public void run() {
                ChooseLocationStateView.this.titleView.setText(title);
                ChooseLocationStateView.this.subtitleView.setText(subtitle);
                ChooseLocationStateView.this.subtitleView.setVisibility(View.VISIBLE);
                // A null message hides the message view without clearing its text; a non-null one
                // also restores the as_subtitle_color text colour.
                if (message != null) {
                    ChooseLocationStateView.this.messageView.setText(message);
                    ChooseLocationStateView.this.messageView.setVisibility(View.VISIBLE);
                    ChooseLocationStateView.this.messageView.setTextColor(ChooseLocationStateView.this.getResources().getColor(R.color.as_subtitle_color));
                } else {
                    ChooseLocationStateView.this.messageView.setVisibility(View.GONE);
                }
                ChooseLocationStateView.this.firstButton.setIcon(R.drawable.splash_continue, R.drawable.splash_continue);
                ChooseLocationStateView.this.firstButton.setTitle(firstOption);
                ChooseLocationStateView.this.firstButton.setOnClickListener(firstClickListener);
                ChooseLocationStateView.this.firstButton.setVisibility(View.VISIBLE);
                ChooseLocationStateView.this.secondButton.setIcon(R.drawable.splash_address, R.drawable.splash_address);
                ChooseLocationStateView.this.secondButton.setTitle(secondOption);
                ChooseLocationStateView.this.secondButton.setVisibility(View.VISIBLE);
                ChooseLocationStateView.this.secondButton.setOnClickListener(secondClickListener);
                // Confirmation states never offer the scan button, whatever the enable_hotel_scan
                // setting.
                ChooseLocationStateView.this.scanButton.setVisibility(View.GONE);
            }
        }, changed && animated);
    }

    /**
     * Applied immediately with no animation. Unlike showConfirmation, it gives the subtitle a
     * border drawable in as_subtitle_color and big_margin padding on all four sides; none of the
     * other methods here reset that background or padding.
     */
    public void showFeeConfirmation(String title, String subtitle, String message, String firstOption, String secondOption, OnClickListener firstClickListener, OnClickListener secondClickListener, boolean hideMessage) {
        this.titleView.setText(title);
        this.subtitleView.setText(subtitle);
        this.subtitleView.setVisibility(View.VISIBLE);
        this.messageView.setText(message);
        this.messageView.setTextColor(getResources().getColor(R.color.as_subtitle_color));
        this.subtitleView.setBackgroundDrawable(ImageFilters.createBorderDrawable(0, getResources().getColor(R.color.as_subtitle_color), CornerPosition.ALL));
        int padding = getResources().getDimensionPixelSize(R.dimen.big_margin);
        this.subtitleView.setPadding(padding, padding, padding, padding);
        // INVISIBLE keeps the message's space in the layout, so the buttons do not shift when it
        // is hidden.
        if (hideMessage) {
            this.messageView.setVisibility(View.INVISIBLE);
        } else {
            this.messageView.setVisibility(View.VISIBLE);
        }
        this.firstButton.setIcon(R.drawable.splash_continue, R.drawable.splash_continue);
        this.firstButton.setTitle(firstOption);
        this.firstButton.setOnClickListener(firstClickListener);
        this.firstButton.setVisibility(View.VISIBLE);
        this.secondButton.setIcon(R.drawable.splash_address, R.drawable.splash_address);
        this.secondButton.setTitle(secondOption);
        this.secondButton.setVisibility(View.VISIBLE);
        this.secondButton.setOnClickListener(secondClickListener);
        this.scanButton.setVisibility(View.GONE);
    }

    /**
     * Single-action state, always animated: hides the subtitle, second button and scan button, and
     * gives the first button the caller's icon pair.
     */
    public void showActionMessage(final String title, final String message, final int buttonIcon, final int buttonSelectedIcon, final String firstOption, final OnClickListener firstClickListener) {
        animateThen(new Runnable() {
            public void run() {
                ChooseLocationStateView.this.titleView.setText(title);
                ChooseLocationStateView.this.subtitleView.setVisibility(View.GONE);
                ChooseLocationStateView.this.messageView.setText(message);
                ChooseLocationStateView.this.messageView.setVisibility(View.VISIBLE);
                ChooseLocationStateView.this.messageView.setClickable(false);
                ChooseLocationStateView.this.firstButton.setIcon(buttonIcon, buttonSelectedIcon);
                ChooseLocationStateView.this.firstButton.setTitle(firstOption);
                ChooseLocationStateView.this.firstButton.setOnClickListener(firstClickListener);
                ChooseLocationStateView.this.firstButton.setVisibility(View.VISIBLE);
                ChooseLocationStateView.this.secondButton.setVisibility(View.GONE);
                ChooseLocationStateView.this.scanButton.setVisibility(View.GONE);
            }
        }, true);
    }

    /**
     * Like showActionMessage but keeps the second button visible; only its title and listener are
     * set, so it keeps whatever icon an earlier state gave it.
     */
    public void showTwoActionMessage(final String title, final String message, final int buttonIcon, final int buttonSelectedIcon, final String firstOption, final String secondOption, final OnClickListener firstClickListener, final OnClickListener secondClickListener) {
        animateThen(new Runnable() {
            public void run() {
                ChooseLocationStateView.this.titleView.setText(title);
                ChooseLocationStateView.this.subtitleView.setVisibility(View.GONE);
                ChooseLocationStateView.this.messageView.setText(message);
                ChooseLocationStateView.this.messageView.setVisibility(View.VISIBLE);
                ChooseLocationStateView.this.messageView.setClickable(false);
                ChooseLocationStateView.this.firstButton.setIcon(buttonIcon, buttonSelectedIcon);
                ChooseLocationStateView.this.firstButton.setTitle(firstOption);
                ChooseLocationStateView.this.firstButton.setOnClickListener(firstClickListener);
                ChooseLocationStateView.this.firstButton.setVisibility(View.VISIBLE);
                ChooseLocationStateView.this.secondButton.setTitle(secondOption);
                ChooseLocationStateView.this.secondButton.setVisibility(View.VISIBLE);
                ChooseLocationStateView.this.secondButton.setOnClickListener(secondClickListener);
                ChooseLocationStateView.this.scanButton.setVisibility(View.GONE);
            }
        }, true);
    }

    /**
     * Shows only the title and first button, always animated; the first button's icon is not set,
     * so it keeps the previous state's icon.
     */
    public void showRetryMessage(final String title, final String firstOption, final OnClickListener firstClickListener) {
        animateThen(new Runnable() {
            public void run() {
                ChooseLocationStateView.this.titleView.setText(title);
                ChooseLocationStateView.this.subtitleView.setVisibility(View.GONE);
                ChooseLocationStateView.this.messageView.setVisibility(View.GONE);
                ChooseLocationStateView.this.messageView.setClickable(false);
                ChooseLocationStateView.this.firstButton.setOnClickListener(firstClickListener);
                ChooseLocationStateView.this.firstButton.setTitle(firstOption);
                ChooseLocationStateView.this.firstButton.setVisibility(View.VISIBLE);
                ChooseLocationStateView.this.secondButton.setVisibility(View.GONE);
                ChooseLocationStateView.this.scanButton.setVisibility(View.GONE);
            }
        }, true);
    }

    /**
     * Applied immediately with no animation. It sets only the title, the two listeners, visibility
     * and the second button's icon; both button titles, the first button's icon, the message text
     * and the scan button's visibility stay as the previous state left them.
     */
    public void showLocationChooser(String title, OnClickListener firstClickListener, OnClickListener secondClickListener) {
        this.titleView.setText(title);
        this.subtitleView.setVisibility(View.GONE);
        this.messageView.setVisibility(View.GONE);
        this.firstButton.setOnClickListener(firstClickListener);
        this.firstButton.setVisibility(View.VISIBLE);
        this.secondButton.setIcon(R.drawable.splash_current_location, R.drawable.splash_current_location);
        this.secondButton.setOnClickListener(secondClickListener);
        this.secondButton.setVisibility(View.VISIBLE);
    }
}
