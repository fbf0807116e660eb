package com.evleto.android.core.ui.checkout.hipwizard.payment;

import com.evleto.android.core.ui.widgets.card.CloseContext;

/**
 * How a payment card view was closed.
 */
public class PaymentCloseContext extends CloseContext {

    public PaymentCloseContext(boolean backPressed, boolean cardAdded, boolean success) {
        super(backPressed, cardAdded, success);
    }
}
