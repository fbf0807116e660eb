package com.evleto.android.core.ui.login;

/**
 * What a user did to their account.
 */
public enum AuthAction {
    LOGIN,
    SIGNUP,
    LOGOUT
}
