package com.evleto.android.core.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evleto.android.core.R;
import com.squareup.picasso.Picasso;

/**
 * A shop's logo, loaded from its url.
 */
public class LogoView extends ImageView {

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the logo scaled down to fit a size by size square (in pixels). The placeholder shows
     * until it arrives, and stays when there is no url.
     */
    public void setLogo(String url, int size) {
        Picasso.get()
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(R.drawable.logo_placeholder)
                .resize(size, size)
                .centerInside()
                .into(this);
    }
}
