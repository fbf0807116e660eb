/*
 * A DrawerLayout subclass that only adds the XML inflation constructor; setup does nothing, so it
 * acts as a plain DrawerLayout.
 */
package com.evleto.android.core.ui.home;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class InsetsFrameLayout extends DrawerLayout {


    public InsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        // no additional setup
    }

}
