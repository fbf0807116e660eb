/*
 * Shows toasts anchored at the top of the screen below the action bar, either as long plain-text
 * toasts or with a caller-supplied view.
 */
package com.evleto.android.core.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, CharSequence text) {
        int actionBarHeight = LayoutUtils.getActionBarHeight(context);
        // Offset down by the action bar height.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, actionBarHeight);
        toast.show();
    }

    /**
     * FILL_HORIZONTAL stretches the custom view across the width, and the caller's duration is
     * used as given.
     */
    public static void showViewToast(Context context, View view, int duration, int offset) {
        int yOffset = LayoutUtils.getActionBarHeight(context) + offset;
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        // offset is added below the action bar height.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
        toast.show();
    }
}
