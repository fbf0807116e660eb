package com.lormevo.android.widgets.overlay;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A view laid over a whole parent (an activity's content) until it is closed; its close
 * listeners hear each close.
 */
public class OverlayView extends FrameLayout {

    public interface OnCloseListener {
        void onClose();
    }

    private final List<OnCloseListener> closeListeners = new ArrayList<>();

    public OverlayView(Context context) {
        super(context);
        // Takes the touches, so nothing under the overlay reacts.
        setClickable(true);
    }

    public void addOnCloseListener(OnCloseListener listener) {
        closeListeners.add(listener);
    }

    public void show(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isOpen() {
        return getParent() != null;
    }

    /**
     * True while the overlay is still opening: shown, but not yet laid out.
     */
    public boolean isOpening() {
        return getParent() != null && !isLaidOut();
    }

    public void close() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        for (OnCloseListener listener : new ArrayList<>(closeListeners)) {
            listener.onClose();
        }
    }
}
