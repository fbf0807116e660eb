package com.evleto.android.core.checkout;

import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.Cart;
import com.evleto.android.core.model.Chain;
import com.evleto.android.core.model.DeliveryZone;
import com.evleto.android.core.model.Order;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.PaymentCard;
import com.evleto.android.core.utils.PriceCalculator;

/**
 * An order being placed: the cart and the order made of it, the chain it goes to, where it is
 * delivered or picked up, and the card it is paid with (none for cash).
 */
public class CheckoutTask {

    private final Chain chain;
    private final Cart cart;
    private final Order order;
    private final Address deliveryAddress;
    private final Shop pickupPoint;
    private final PaymentCard creditCard;

    public CheckoutTask(Chain chain, Cart cart, Order order, Address deliveryAddress, Shop pickupPoint, PaymentCard creditCard) {
        this.chain = chain;
        this.cart = cart;
        this.order = order;
        this.deliveryAddress = deliveryAddress;
        this.pickupPoint = pickupPoint;
        this.creditCard = creditCard;
    }

    public Chain getChain() {
        return chain;
    }

    public Order getOrder() {
        return order;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    /**
     * The shop the order is picked up from, or null for a delivery.
     */
    public Shop getPickupPoint() {
        return pickupPoint;
    }

    public PaymentCard getCreditCard() {
        return creditCard;
    }

    /**
     * The cart's total with the delivery fee of the chain's main shop for the delivery address.
     */
    public double getTotal(Chain chain) {
        DeliveryZone zone = null;
        if (pickupPoint == null && deliveryAddress != null && chain.getMainShop() != null) {
            zone = DeliveryZone.findForLocation(chain.getMainShop().getDeliveryZones(),
                    deliveryAddress.getLatitude(), deliveryAddress.getLongitude());
        }
        return PriceCalculator.calculateTotal(cart, zone, false);
    }
}
