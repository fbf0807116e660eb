package com.evleto.android.core.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hears when a view is pressed (true) and released (false); the touch still goes on to the view.
 */
public abstract class TouchStateListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchStateChanged(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchStateChanged(false);
                break;
            default:
                break;
        }
        return false;
    }

    public abstract void onTouchStateChanged(boolean touchState);
}
