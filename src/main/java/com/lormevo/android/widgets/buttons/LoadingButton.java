package com.lormevo.android.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A text button used for actions such as retry, styled from its layout.
 */
public class LoadingButton extends Button {

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
