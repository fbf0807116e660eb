/*
 * Header row with a title and a tappable link, used by a parallax list. getClonedView creates a
 * second instance once, and the title, link text and link-listener setters forward each call to
 * that clone after it exists, so both copies match. Setting the title re-runs the link text
 * fitting, because the room left for the link depends on the title's measured width.
 */
package com.evleto.android.core.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.ui.parallax.ClonableHeader;
import com.evleto.android.core.utils.Logger;
import com.lormevo.android.widgets.fonts.FontProvider;
import com.lormevo.android.widgets.fonts.FontStyle;
import com.lormevo.android.widgets.fonts.ScreenUtils;

public class PlacesHeaderView extends LinearLayout implements ClonableHeader {

    private LinearLayout textContainer;
    private TextView linkView;
    private TextView titleView;
    private PlacesHeaderView cloneHeader;
    private View.OnClickListener clickListener;

    public PlacesHeaderView(Context context) {
        this(context, null);
    }

    public PlacesHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view itself, so the child ids can be found right after. In a
     * branded app the title's left padding and the link's right padding use the large margin
     * instead of the big one. The link's left padding is always the big margin.
     */
    public PlacesHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.places_header_view, this);
        setBackgroundResource(R.drawable.bg_top_bottom_separator);
        setClickable(true);
        textContainer = (LinearLayout) findViewById(R.id.pv_text_container);
        linkView = (TextView) findViewById(R.id.pv_header_link);
        titleView = (TextView) findViewById(R.id.pv_header_title);
        titleView.setTypeface(FontProvider.FontManager.getInstance().getTypeface(FontStyle.SANS_REGULAR));
        linkView.setTypeface(FontProvider.FontManager.getInstance().getTypeface(FontStyle.SANS_SEMI_BOLD));
        int padding = App.getInstance().isBrandedApp() ?  getResources().getDimensionPixelSize(R.dimen.large_margin)
                : getResources().getDimensionPixelSize(R.dimen.big_margin);
        titleView.setPadding(padding,0,0 ,0);
        linkView.setPadding(getResources().getDimensionPixelSize(R.dimen.big_margin),0,padding,0);
    }

    public void setChangeLinkText(String text) {
        linkView.setText(text);
        if (cloneHeader != null) {
            cloneHeader.setChangeLinkText(text);
        }
        final float sizeLarge = getResources().getDimension(R.dimen.text_size_medium);
        final float sizeSmall = getResources().getDimension(R.dimen.text_size_micro);
        // fit the link text into the width left beside the title
        int availableWidth = Logger.getScreenWidth() -  getResources().getDimensionPixelSize(R.dimen.big_margin) * 6;
        // Width budget example: on a 1080 px screen with a 24 px big margin and a title measuring
        // 300 px, the link gets 1080 - 144 - 300 = 636 px.
        ScreenUtils.INSTANCE.fitTextToWidth(availableWidth -
                Logger.measureTextWidth(titleView, titleView.getText().toString()), linkView, sizeLarge, sizeSmall, false);
    }

    public void setTitle(String title) {
        setVisibility(VISIBLE);
        titleView.setText(title);
        // Gravity follows the link's current visibility, so setLinkListener should run before
        // setTitle for the alignment to match the link.
        if (linkView.getVisibility() == VISIBLE) {
            textContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            textContainer.setGravity(Gravity.CENTER);
        }
        if (cloneHeader != null) {
            cloneHeader.setTitle(title);
        }
        // Re-fits the existing link text against the new title width, which also sends that text
        // to the clone again.
        setChangeLinkText(linkView.getText().toString());
    }

    /**
     * The listener is stored even when the link is hidden, so getClonedView can copy it. Hiding
     * the link does not remove a click listener set earlier.
     */
    public void setLinkListener(boolean showLink, OnClickListener listener) {
        this.clickListener = listener;
        if (showLink) {
            linkView.setVisibility(VISIBLE);
            linkView.setOnClickListener(listener);
        } else {
            linkView.setVisibility(GONE);
        }

        if (cloneHeader != null) {
            cloneHeader.setLinkListener(showLink, listener);
        }
    }

    /**
     * Unlike the other setters, this one does not reach the clone.
     */
    public void setChangeLinkVisibility(boolean visible) {
        linkView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The clone is created once and reused. Each call copies link visibility, listener, title and
     * link text onto it again.
     */
    @Override
    public View getClonedView() {
        if (cloneHeader == null) {
            cloneHeader = new PlacesHeaderView(getContext());
        }
        cloneHeader.setLinkListener(linkView.getVisibility() == VISIBLE, clickListener);
        cloneHeader.setTitle(titleView.getText().toString());
        cloneHeader.setChangeLinkText(linkView.getText().toString());
        return cloneHeader;
    }
}
