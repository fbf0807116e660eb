package com.evleto.android.core.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, CharSequence text) {
        int actionBarHeight = LayoutUtils.getActionBarHeight(context);
        // Duration 1 is LENGTH_LONG. Gravity 49 is TOP | CENTER_HORIZONTAL, offset down by the
        // action bar height.
        Toast makeText = Toast.makeText(context, text, 1);
        makeText.setGravity(49, 0, actionBarHeight);
        makeText.show();
    }

    public static void showViewToast(Context context, View view, int duration, int offset) {
        int actionBarHeight = LayoutUtils.getActionBarHeight(context) + offset;
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        // Gravity 55 is TOP | FILL_HORIZONTAL. offset is added below the action bar height.
        toast.setGravity(55, 0, actionBarHeight);
        toast.show();
    }
}
