package com.evleto.android.core.state.service.recovery;

/**
 * Hears whether the platform recovered a past order session.
 */
public interface RecoveryCallback {
    void onRecoveredSuccess();

    void onRecoveredError();
}
