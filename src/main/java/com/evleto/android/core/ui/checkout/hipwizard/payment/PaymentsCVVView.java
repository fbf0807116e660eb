package com.evleto.android.core.ui.checkout.hipwizard.payment;

import android.app.Activity;
import android.content.Context;

import com.evleto.android.core.model.PaymentCard;
import com.evleto.android.core.session.common.CheckoutUrls;
import com.evleto.android.core.ui.widgets.card.CvvView;

import bolts.CancellationToken;

/**
 * Takes the CVC of a card no provider seals and passes it on as the card's nonce.
 */
public class PaymentsCVVView extends CvvView {

    private CVVNonceInterface nonceInterface;

    public interface CVVNonceInterface {
        void onNonce(String nonce);
    }

    public PaymentsCVVView(Context context) {
        super(context);
    }

    /**
     * Only the interface and the token are read.
     */
    public void prepareCVV(Activity activity, CheckoutUrls checkoutUrls, String value, PaymentCard paymentCard, CVVNonceInterface nonceInterface, boolean flag, CancellationToken token) {
        this.nonceInterface = nonceInterface;
        prepare(token);
    }

    @Override
    protected void onCvv(String cvv) {
        nonceInterface.onNonce(cvv);
    }
}
