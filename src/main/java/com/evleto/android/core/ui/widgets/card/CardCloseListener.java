package com.evleto.android.core.ui.widgets.card;

/**
 * Hears a card view close.
 */
public interface CardCloseListener {
    void close(CloseContext closeContext);
}
