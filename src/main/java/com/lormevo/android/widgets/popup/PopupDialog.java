package com.lormevo.android.widgets.popup;

import android.content.Context;
import android.view.View;

import com.lormevo.android.widgets.overlay.OverlayView;

/**
 * An overlay that dims what lies under it and closes when that dimmed area is tapped. Its
 * OnCloseListener is the overlay's.
 */
public class PopupDialog extends OverlayView {

    public PopupDialog(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }
}
