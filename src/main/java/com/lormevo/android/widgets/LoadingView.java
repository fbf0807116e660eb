/*
 * Draws a 270-degree arc that an endless animator turns. The animator sweeps 0 to 360 every 800
 * ms, and each update stores the angle and invalidates. onDraw then starts the arc at that angle.
 * onSizeChanged fits the arc's square into the view, and setDarkLoading picks the stroke colour.
 * The arc turns only between start and stop.
 */
package com.lormevo.android.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc shown while content loads: white on dark backgrounds, dark gray on light ones.
 */
public class LoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    private float angle;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 4 dp stroke, for example 12 px at density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        // Views start dark gray until setDarkLoading(false) makes them white.
        setDarkLoading(true);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setDarkLoading(boolean dark) {
        paint.setColor(dark ? Color.DKGRAY : Color.WHITE);
        invalidate();
    }

    public void start() {
        // Starting again while running would restart the sweep at 0 and make the arc jump.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stop() {
        // cancel keeps the last angle, so the arc stays drawn where it stopped.
        animator.cancel();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The stroke straddles the path, so the square is inset by a stroke width on each side.
        // For a 100x60 view with a 12 px stroke, size is 36 and bounds are (32, 12, 68, 48).
        float size = Math.min(w, h) - 2 * paint.getStrokeWidth();
        bounds.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(bounds, angle, 270, false, paint);
    }
}
