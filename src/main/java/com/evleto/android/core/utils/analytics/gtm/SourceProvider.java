package com.evleto.android.core.utils.analytics.gtm;

/**
 * Names the screen or list an event comes from.
 */
public interface SourceProvider {
    String getSource();
}
