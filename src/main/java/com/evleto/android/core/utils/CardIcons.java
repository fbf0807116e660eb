/*
 * Maps a card's brand text to a drawable resource, and tints drawable resources with the app's
 * main colour.
 */
package com.evleto.android.core.utils;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.model.PaymentCard;
import com.lormevo.android.widgets.drawables.ImageFilters;

public class CardIcons {
    public static Drawable tintDrawable(int resId) {
        Resources resources = App.getInstance().getContext().getResources();
        // Decodes the resource twice: one bitmap is tinted with R.color.main_color and the other
        // serves as the mask for that tinted image.
        return ImageFilters.ImageTint.applyMask(BitmapFactory.decodeResource(resources, resId), ImageFilters.ImageTint.tint(BitmapFactory.decodeResource(resources, resId), resources.getColor(R.color.main_color), false));
    }

    /**
     * Brand matching ignores case, and "mastercard" and "mc" share one icon; a null or unknown
     * brand returns 0, which is not a valid resource id.
     */
    public static int getCardIconResource(PaymentCard paymentCard) {
        if ("mastercard".equalsIgnoreCase(paymentCard.getBrand()) || "mc".equalsIgnoreCase(paymentCard.getBrand())) {
            return R.drawable.checkout_mastercard;
        }
        if ("visa".equalsIgnoreCase(paymentCard.getBrand())) {
            return R.drawable.checkout_visa;
        }
        return "maestro".equalsIgnoreCase(paymentCard.getBrand()) ? R.drawable.checkout_maestro : 0;
    }
}
