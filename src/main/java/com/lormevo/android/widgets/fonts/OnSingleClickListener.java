package com.lormevo.android.widgets.fonts;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A click listener that lets one click through and ignores the clicks that follow within
 * half a second. Listeners that share one flag also block each other in that time.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long BLOCK_MILLIS = 500;

    private final AtomicReference<Boolean> enabled;

    public OnSingleClickListener() {
        this(new AtomicReference<>(true));
    }

    public OnSingleClickListener(AtomicReference<Boolean> enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void onClick(View v) {
        if (!enabled.compareAndSet(true, false)) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                enabled.set(true);
            }
        }, BLOCK_MILLIS);
        doOnClick(v);
    }

    protected abstract void doOnClick(View v);
}
