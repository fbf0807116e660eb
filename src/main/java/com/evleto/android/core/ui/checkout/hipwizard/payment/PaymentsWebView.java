package com.evleto.android.core.ui.checkout.hipwizard.payment;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.android.core.ui.widgets.card.CardCloseListener;

/**
 * Shows the platform's add-card page under a title.
 */
public class PaymentsWebView extends LinearLayout {

    private final TextView titleView;
    private final WebView webView;
    private CardCloseListener closeListener;

    private PaymentsWebView(ViewGroup parent) {
        super(parent.getContext());
        setOrientation(VERTICAL);
        titleView = new TextView(getContext());
        addView(titleView);
        webView = new WebView(getContext());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Adds a new web view filling parent, fading it in when animated. The last flag is not read.
     */
    public static PaymentsWebView show(ViewGroup parent, boolean animated, boolean flag) {
        PaymentsWebView view = new PaymentsWebView(parent);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (animated) {
            view.setAlpha(0f);
            view.animate().alpha(1f);
        }
        return view;
    }

    public static PaymentsWebView show(ViewGroup parent) {
        return show(parent, true, true);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void loadURL(String url) {
        webView.loadUrl(url);
    }

    public void setCardCloseInterface(CardCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Removes the view and tells the close interface, once: a view already closed returns false.
     */
    public boolean close(PaymentCloseContext closeContext) {
        if (getParent() == null) {
            return false;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (closeListener != null) {
            closeListener.close(closeContext);
        }
        return true;
    }
}
