package com.evleto.android.core.scan;

/**
 * What a scanned code names.
 */
public enum ScanType {
    HOTEL
}
