package com.evleto.android.core.ui.widgets.card;

/**
 * What a closed card view reports: whether back dismissed it, whether a card was submitted and
 * whether adding it succeeded.
 */
public class CloseContext {

    private final boolean backPressed;
    private final boolean cardAdded;
    private final boolean success;

    public CloseContext(boolean backPressed, boolean cardAdded, boolean success) {
        this.backPressed = backPressed;
        this.cardAdded = cardAdded;
        this.success = success;
    }

    public boolean isBackPressed() {
        return backPressed;
    }

    public boolean isCardAdded() {
        return cardAdded;
    }

    public boolean isSuccess() {
        return success;
    }
}
