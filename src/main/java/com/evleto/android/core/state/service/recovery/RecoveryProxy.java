package com.evleto.android.core.state.service.recovery;

/**
 * What the recovery service calls back; a proxy forwards these calls to a RecoveryCallback.
 */
public interface RecoveryProxy {
    void onRecoveredSuccess();

    void onRecoveredError();
}
