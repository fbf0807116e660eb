package com.evleto.android.core.ui.home;

/**
 * The activity that hosts the home panel: it hears the order types chosen there and hides its
 * navigation while a sheet covers the panel.
 */
public interface HomeHost extends OrderTypeListener {
    void hideNavigation();

    void showNavigation();
}
