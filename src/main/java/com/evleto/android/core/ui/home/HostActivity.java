package com.evleto.android.core.ui.home;

import com.evleto.android.core.state.service.OrderService;

/**
 * An activity that searches shops for the screens it hosts.
 */
public interface HostActivity {
    OrderService getOrderService();
}
