/*
 * Each method returns a new vertical column built by column: its padding, its centre gravity and
 * one centred message from a string resource id. Callers add to it: the loading view puts a
 * spinner above the message, and the no-places view may add a button below it. Nothing is cached,
 * so every call makes new views.
 */
package com.evleto.android.core.ui.home;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleto.android.core.R;
import com.evleto.android.core.model.ExpeditionType;

/**
 * The views PlacesView shows while it has no places: each a centred column with a message.
 */
public class PlaceholderViews {

    public static View createLoadingView(Context context) {
        LinearLayout column = column(context, R.string.misc_loading);
        // Index 0 puts the spinner above the message that column has already added.
        column.addView(new ProgressBar(context), 0);
        return column;
    }

    public static View createNoConnectionView(Context context, ConnectionError connectionError) {
        return column(context, connectionError.getMessage());
    }

    /**
     * The change-location button is there only when there is a controller to call.
     */
    public static View createNoLocationsView(Context context, ExpeditionType expeditionType,
                                             final PlaceNavigationController controller) {
        // Delivery has its own message; pickup, reservations and every other type share the
        // general one.
        LinearLayout column = column(context, expeditionType == ExpeditionType.DELIVERY
                ? R.string.places_no_delivery : R.string.places_no_locations);
        if (controller != null) {
            Button button = new Button(context);
            button.setText(R.string.places_change_location);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controller.onChangeLocation();
                }
            });
            column.addView(button);
        }
        return column;
    }

    /**
     * The message is a string resource id, such as a ConnectionError's getMessage(), which
     * TextView.setText(int) looks up.
     */
    private static LinearLayout column(Context context, int message) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.big_margin);
        column.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(message);
        column.addView(text);
        return column;
    }
}
