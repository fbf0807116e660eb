package com.evleto.android.core.ui.parallax;

import android.view.View;

/**
 * A header that can hand out a copy of itself, kept in step with the original.
 */
public interface ClonableHeader {
    View getClonedView();
}
