/*
 * Computes screen, bar and view sizes in pixels for layout code. It draws on stored preferences,
 * system resources, theme attributes and density-based fallbacks. Content height is the screen
 * height minus the action bar, and minus the status bar unless the cutout flag is stored.
 */
package com.evleto.android.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.lormevo.android.widgets.fonts.ScreenUtils;

public class LayoutUtils {
    public static int getContentHeight(Context context) {
        return getAvailableHeight() - getActionBarHeight(context);
    }

    public static int getAvailableHeight() {
        // When the "HasCutout" preference is set, the status bar height is not subtracted.
        return App.getBoolean("HasCutout", false) ? ScreenUtils.INSTANCE.getScreenHeight() : ScreenUtils.INSTANCE.getScreenHeight() - getStatusBarHeight();
    }

    public static int getStatusBarHeight() {
        // A stored positive value wins; the -1 default, zero or a negative value fall through to
        // the system dimension lookup.
        int height = App.getIntPreference("StatusBarHeight", -1);
        if (height > 0) {
            return height;
        }
        Resources resources = App.getInstance().getContext().getResources();
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return resources.getDimensionPixelSize(identifier);
        }
        // Last resort when the platform dimension is missing: a fixed value per density bucket,
        // and 50 for any density not listed.
        switch (Logger.getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return 19;
            case DisplayMetrics.DENSITY_MEDIUM:
                return 25;
            case DisplayMetrics.DENSITY_HIGH:
                return 38;
            case DisplayMetrics.DENSITY_XHIGH:
                return 50;
            case DisplayMetrics.DENSITY_XXHIGH:
                return 75;
            case DisplayMetrics.DENSITY_XXXHIGH:
                return 100;
            default:
                return 50;
        }
    }

    public static int getActionBarHeight(Context context) {
        // A null context falls back to the application context and its theme.
        if (context == null) {
            context = App.getInstance().getContext();
        }
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        // Used when the theme does not define actionBarSize.
        return ScreenUtils.INSTANCE.dpToPx(50.0f);
    }

    public static int getToolbarTotalHeight(Context context) {
        return getActionBarHeight(context) + getStatusBarHeight();
    }

    public static int getTopBarHeight() {
        return (int) App.getInstance().getContext().getResources().getDimension(R.dimen.top_bar_height);
    }

    /**
     * Uses the child's global visible rect, so only its visible part counts; left 100, width 200
     * and top 50 give (200, 50).
     */
    public static Point getCenterTopPoint(View view, int viewId) {
        Rect rect = new Rect();
        view.findViewById(viewId).getGlobalVisibleRect(rect);
        return new Point(rect.left + (rect.width() / 2), rect.top);
    }

    /**
     * Scales width×height to the screen width; if that makes the height exceed the screen width,
     * it scales by height instead, so both results fit a square of screen width. With screen width
     * 1080, 200×100 gives ratio 5.4 and height 540, returning {1080, 540}. For 100×300 the height
     * would be 3240, so width becomes round(100×1080/300)=360 and height 1080.
     */
    public static int[] computeScaledSize(int width, int height) {
        int screenWidth = Logger.getScreenWidth();
        int scaledHeight = Math.round(((float) screenWidth / width) * height);
        if (scaledHeight > screenWidth) {
            width = Math.round(width * ((float) screenWidth / height));
        } else {
            width = screenWidth;
            // screenWidth is reused to hold the resulting height.
            screenWidth = scaledHeight;
        }
        return new int[]{width, screenWidth};
    }

    public static int measureHeight(View view) {
        // Width is capped at the screen width and height is unconstrained, giving the height the
        // view wants when wrapped to the screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(Logger.getScreenWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public static int measureHeightForWidth(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public static int measureWidth(View view) {
        // Both dimensions unconstrained, so this is the view's natural width.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }
}
