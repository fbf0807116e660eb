/*
 * Draws a map marker label that fades in and widens from a collapsed width to a fixed expanded
 * width, then reverses those steps to disappear. setOriginalWidth supplies the collapsed width and
 * the marker_width dimension supplies the expanded one. animateIn and animateOut share the
 * animatorSet field, and each cancels the previous sequence before starting its own. moveIfIdle
 * repositions the window only while no sequence has started, and setLocation fills the label and
 * address from a Shop.
 */
package com.evleto.android.core.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.format.AddressFormatter;
import com.evleto.android.core.model.Shop;

public class CustomInfoWindow extends FrameLayout {
    private TextView labelView;
    private TextView addressView;
    private int originalWidth;
    private int expandedWidth;
    /**
     * The last sequence started by animateIn or animateOut; whether it has started decides if
     * moveIfIdle may move the window.
     */
    private AnimatorSet animatorSet;

    public CustomInfoWindow(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CustomInfoWindow(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setBackgroundResource(R.drawable.h_map_rest_bullet);
        this.expandedWidth = getResources().getDimensionPixelSize(R.dimen.marker_width);
        LayoutInflater.from(context).inflate(R.layout.marker_info, this);
        this.labelView = (TextView) findViewById(R.id.marker_label);
        this.addressView = (TextView) findViewById(R.id.marker_address);
    }

    public void animateIn(float endX, float endY, boolean animated, final Runnable onEndAnimation) {
        int animationDuration;
        if (animated) {
            // The outer setDuration applies this to every step, so an animated show or hide takes
            // about 200 ms; 0 makes each step jump straight to its end.
            animationDuration = 100;
        } else {
            animationDuration = 0;
        }
        moveIfIdle(endX, endY);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Growth starts from the collapsed width, so setOriginalWidth must be called first or it
        // starts at 0 px.
        layoutParams.width = this.originalWidth;
        ValueAnimator animator = ValueAnimator.ofInt(this.originalWidth, this.expandedWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = CustomInfoWindow.this.getLayoutParams();
                layoutParams.width = animatedValue;
                CustomInfoWindow.this.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // Shifting left by half the width gain keeps the centre fixed while it widens: with
        // originalWidth 40 and expandedWidth 200, translationX moves from endX to endX - 80.
        animatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationX", endX, endX - (this.expandedWidth - this.originalWidth) / 2.0f), animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // On completion the layout params' width field is set to exactly expandedWidth.
                CustomInfoWindow.this.getLayoutParams().width = CustomInfoWindow.this.expandedWidth;
            }
        });
        cancelRunningAnimation();
        this.animatorSet = new AnimatorSet();
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (onEndAnimation != null) {
                    onEndAnimation.run();
                }
            }
        });
        // Fades in from transparent first, then widens; onEndAnimation runs only after both steps,
        // and only if no later call cancelled this set.
        this.animatorSet.playSequentially(ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f), animatorSet);
        this.animatorSet.setDuration(animationDuration).start();
    }

    public void animateOut(boolean animated, final Runnable onEndAnimation) {
        int animationDuration;
        if (animated) {
            animationDuration = 100;
        } else {
            animationDuration = 0;
        }
        ValueAnimator animator = ValueAnimator.ofInt(this.expandedWidth, this.originalWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = CustomInfoWindow.this.getLayoutParams();
                layoutParams.width = animatedValue;
                CustomInfoWindow.this.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet anim = new AnimatorSet();
        // Mirror of animateIn: starts from the current x and shifts right by half the width loss,
        // 80 px for 200 down to 40, while it shrinks.
        anim.playTogether(ObjectAnimator.ofFloat(this, "translationX", getX(), getX() + (this.expandedWidth - this.originalWidth) / 2.0f), animator);
        cancelRunningAnimation();
        this.animatorSet = new AnimatorSet();
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (onEndAnimation != null) {
                    onEndAnimation.run();
                }
            }
        });
        // Here the shrink comes first and the fade to alpha 0 last.
        this.animatorSet.playSequentially(anim, ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f));
        this.animatorSet.setDuration(animationDuration).start();
    }

    /**
     * Stops a running animateIn or animateOut without its end callback, so it cannot undo the
     * animation that replaces it.
     */
    private void cancelRunningAnimation() {
        if (this.animatorSet != null) {
            this.animatorSet.removeAllListeners();
            this.animatorSet.cancel();
        }
    }

    public void moveIfIdle(float endX, float endY) {
        if (this.animatorSet == null || !this.animatorSet.isStarted()) {
            setX(endX);
            setY(endY);
        }
    }

    /**
     * A null shop leaves the previous label and address on screen.
     */
    public void setLocation(Shop shop) {
        if (shop != null) {
            // The app-wide useAlternateName flag decides which of the shop's two names labels the
            // marker.
            if (App.getInstance().useAlternateName()) {
                this.labelView.setText(shop.getAlternateName());
            } else {
                this.labelView.setText(shop.getName());
            }
            this.addressView.setText(AddressFormatter.format(shop.getAddress(), getContext()));
        }
    }

    public void setOriginalWidth(int orgWidth) {
        this.originalWidth = orgWidth;
    }
}
