package com.evleto.android.core.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Base of the app's buttons. A defStyleAttr of 0 means the platform's button style.
 */
public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr != 0 ? defStyleAttr : android.R.attr.buttonStyle);
    }
}
