package com.evleto.android.core.state;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evleto.android.core.R;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.Cart;
import com.evleto.android.core.model.Chain;
import com.evleto.android.core.model.User;

/**
 * The state of the running app: who orders, where, what is in the cart and from which chain.
 */
public class AppState {

    private final Context context;
    private User user;
    private Address address;
    private Cart cart;
    private Cart checkoutCart;
    private Chain selectedChain;

    public AppState(Context context) {
        this.context = context;
    }

    public String getAppName() {
        return context.getString(R.string.app_name);
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public User getUser() {
        return user;
    }

    public Address getAddress() {
        return address;
    }

    public Cart getCart() {
        return cart;
    }

    /**
     * The cart being checked out, which may differ from the one being filled.
     */
    public Cart getCheckoutCart() {
        return checkoutCart;
    }

    public Chain getSelectedChain() {
        return selectedChain;
    }
}
