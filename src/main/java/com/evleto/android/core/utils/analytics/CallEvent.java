/*
 * Pairs a view name with an optional product; the factory records the view and, if the product is
 * present, its details.
 */
package com.evleto.android.core.utils.analytics;

import com.evleto.android.core.model.Product;

public class CallEvent {

    private String view;
    private Product item;

    public CallEvent(String view, Product item) {
        this.view = view;
        this.item = item;
    }


    public String getView() {
        return view;
    }

    public Product getItem() {
        return item;
    }
}
