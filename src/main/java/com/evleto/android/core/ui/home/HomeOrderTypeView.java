/*
 * Fills an ActionContainerView with one HomeActionButton for each order type listed in a
 * comma-separated code string. setOrderTypes maps each code to an OrderType and clears the
 * container. For each recognized type, addButton inflates a button, sets its texts, icon and click
 * handler, and appends it, and updateLayout runs after all buttons are added. Every click handler
 * reads the listener field at click time, and all of them share one enabled reference passed to
 * OnSingleClickListener. measureBrowseButtonHeight builds a detached button with the explore texts
 * only to measure its height.
 */
package com.evleto.android.core.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.evleto.android.core.R;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.ui.widgets.ActionContainerView;
import com.lormevo.android.widgets.fonts.OnSingleClickListener;
import com.lormevo.android.widgets.fonts.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * View with order type buttons
 */
public class HomeOrderTypeView extends ActionContainerView {

    /**
     * Receives the button clicks. Each setOrderTypes call replaces it, and the handlers read this
     * field when clicked rather than capturing it.
     */
    private OrderTypeListener listener;
    /**
     * One reference object shared by every button's OnSingleClickListener, so all buttons see the
     * same enabled value.
     */
    private AtomicReference<Boolean> enabled = new AtomicReference<>(true);

    private int bigMargin = getResources().getDimensionPixelSize(R.dimen.big_margin);


    public HomeOrderTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeOrderTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Codes must match an OrderType value exactly, including case. For "DELIVERY,PICKUP,TAXI" the
     * split gives three codes; TAXI maps to NA and is dropped, leaving two buttons in that order.
     * " PICKUP" with a leading space is dropped too. Repeated codes produce repeated buttons, and
     * a null string throws NullPointerException at split.
     */
    public void setOrderTypes(String allowedTypes, Shop shop, OrderTypeListener listener) {
        this.listener = listener;

        String[] types = allowedTypes.split(",");
        List<OrderType> supportedTypes = new ArrayList<>();

        // transform codes (string) into list of supported order types (enum)
        for (String type : types) {
            OrderType orderType = OrderType.fromValue(type);
            if (orderType != OrderType.NA) {
                supportedTypes.add(orderType);
            }
        }

        // add buttons for available types
        getContainer().removeAllViews();
        for (OrderType type : supportedTypes) {
            addButton(type, shop);
        }

        updateLayout();
    }

    /**
     * The button is inflated with no parent and given the same strings as the EXPLORE button, so
     * the measured height reflects a real browse button's text.
     */
    public static int measureBrowseButtonHeight(Context context) {
        HomeActionButton button = (HomeActionButton) View.inflate(context, R.layout.home_order_type, null);
        button.setTitle(R.string.home_browse_title);
        button.setSubtitle(R.string.home_browse_subtitle);

        return ScreenUtils.Metrics.measureHeight(button);
    }

    private HomeActionButton addButton(OrderType orderType, final Shop shop) {
        // Inflating against this view with attachToRoot false gives the button layout params from
        // this parent without attaching it; it is then added to the inner container.
        HomeActionButton button = (HomeActionButton) LayoutInflater.from(getContext()).inflate(R.layout.home_order_type, this, false);

        // set text by type
        switch (orderType) {
            // Each case sets the same four things: click handler, title, subtitle and icon. NA is
            // filtered out by setOrderTypes, so the default case is not reached from that path.
            case DELIVERY:
                button.setOnClickListener(new OnSingleClickListener(enabled) {
                    @Override
                    protected void doOnClick(View v) {
                        // Delivery is the only handler that passes data: the shop given to
                        // setOrderTypes, captured when this button was created.
                        listener.onDeliverySelected(shop);
                    }
                });
                button.setTitle(R.string.home_delivery_title);
                button.setSubtitle(R.string.home_delivery_subtitle);
                button.setIcon(R.drawable.splash_delivery, R.drawable.splash_delivery);
                break;
            case PICKUP:
                button.setOnClickListener(new OnSingleClickListener(enabled) {
                    @Override
                    protected void doOnClick(View v) {
                        listener.onPickupSelected();
                    }
                });
                button.setTitle(R.string.home_pickup_title);
                button.setSubtitle(R.string.home_pickup_subtitle);
                button.setIcon(R.drawable.splash_pickup, R.drawable.splash_pickup);
                break;
            case ORDER_TO_TABLE:
                button.setOnClickListener(new OnSingleClickListener(enabled) {
                    @Override
                    protected void doOnClick(View v) {
                        listener.onOrderToTableSelected();
                    }
                });
                button.setTitle(R.string.home_table_title);
                button.setSubtitle(R.string.home_table_subtitle);
                // Table ordering shows the splash_reservations icon, while RESERVATIONS below uses
                // h_reservations.
                button.setIcon(R.drawable.splash_reservations, R.drawable.splash_reservations);
                break;
            case RESERVATIONS:
                button.setOnClickListener(new OnSingleClickListener(enabled) {
                    @Override
                    protected void doOnClick(View v) {
                        listener.onReservationsSelected();
                    }
                });
                button.setTitle(R.string.home_reserve_title);
                button.setSubtitle(R.string.home_reserve_subtitle);
                button.setIcon(R.drawable.h_reservations, R.drawable.h_reservations);
                break;
            case EXPLORE:
                button.setOnClickListener(new OnSingleClickListener(enabled) {
                    @Override
                    protected void doOnClick(View v) {
                        listener.onExploreSelected();
                    }
                });
                button.setTitle(R.string.home_browse_title);
                button.setSubtitle(R.string.home_browse_subtitle);
                button.setIcon(R.drawable.splash_explore, R.drawable.splash_explore);
                break;
            default:
                break;
        }


        getContainer().addView(button);
        return button;
    }

    /**
     * Supported order types
     */
    public enum OrderType {
        NA(""),
        EXPLORE("EXPLORE"),
        DELIVERY("DELIVERY"),
        PICKUP("PICKUP"),
        ORDER_TO_TABLE("ORDER_TO_TABLE"),
        RESERVATIONS("RESERVATIONS");

        private String value;

        OrderType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Searches all constants in order, comparing with equals; a null or unknown value matches
         * nothing and returns NA.
         */
        public static OrderType fromValue(String value) {
            for (OrderType type : OrderType.values()) {
                if (type.getValue().equals(value)) {
                    return type;
                }
            }
            return OrderType.NA;
        }
    }
}
