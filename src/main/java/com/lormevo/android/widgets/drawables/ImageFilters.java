package com.lormevo.android.widgets.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawables made from colours and bitmaps: bordered boxes, tinted and masked icons, and
 * normal/selected pairs.
 */
public class ImageFilters {

    /**
     * Which corners of a bordered box are rounded.
     */
    public enum CornerPosition {
        ALL
    }

    /**
     * A box filled with fillColor (0 is transparent) and a one-dp border in borderColor, its
     * corners rounded as corners says.
     */
    public static Drawable createBorderDrawable(int fillColor, int borderColor, CornerPosition corners) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(Math.max(1, Math.round(density)), borderColor);
        if (corners == CornerPosition.ALL) {
            drawable.setCornerRadius(4 * density);
        }
        return drawable;
    }

    public static class ImageTint {

        /**
         * A copy of source painted in color where source is opaque; recycle frees the source.
         */
        public static Bitmap tint(Bitmap source, int color, boolean recycle) {
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            new Canvas(result).drawBitmap(source, 0, 0, paint);
            if (recycle) {
                source.recycle();
            }
            return result;
        }

        /**
         * The image, kept only where the mask is opaque.
         */
        public static Drawable applyMask(Bitmap mask, Bitmap image) {
            Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(image, 0, 0, null);
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, 0, 0, paint);
            return new BitmapDrawable(Resources.getSystem(), result);
        }

        /**
         * Shows selected while pressed or selected, normal otherwise.
         */
        public static Drawable createStateDrawable(Drawable normal, Drawable selected) {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed}, selected);
            drawable.addState(new int[]{android.R.attr.state_selected}, selected);
            drawable.addState(new int[0], normal);
            return drawable;
        }
    }
}
