package com.evleto.android.core.ui.reviews;

import com.evleto.android.core.model.Order;

/**
 * A request to review an order. The order whose review items are known is attached once the
 * platform has recovered it, which refreshes the sheet showing the request, and detached when it
 * should no longer be reviewed.
 */
public class ReviewRequest {

    private Order attachedOrder;
    private Runnable onAttached;

    public ReviewRequest(Order order) {
    }

    /**
     * What to run when an order is attached: the sheet re-reading its items.
     */
    void setOnAttached(Runnable onAttached) {
        this.onAttached = onAttached;
    }

    public void attachOrder(Order order) {
        attachedOrder = order;
        if (onAttached != null) {
            onAttached.run();
        }
    }

    /**
     * Forgets the attached order when it is of the same session as order.
     */
    public void detachOrder(Order order) {
        if (attachedOrder != null && attachedOrder.getSessionId().equals(order.getSessionId())) {
            attachedOrder = null;
        }
    }
}
