package com.lormevo.android.widgets.fonts;

import android.content.Intent;

/**
 * Carries the transition an activity is started with in its intent.
 */
public class TransitionUtils {

    public static final String EXTRA_TRANSITION = "transition";

    public static class TransitionHelper {

        public static void apply(Intent intent, TransitionType type) {
            intent.putExtra(EXTRA_TRANSITION, type.name());
        }
    }
}
