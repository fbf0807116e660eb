package com.evleto.android.core.ui.checkout.hipwizard.payment;

import android.app.Activity;
import android.content.Context;

import com.evleto.android.core.R;
import com.evleto.android.core.model.PaymentCard;
import com.evleto.android.core.session.common.CheckoutUrls;
import com.evleto.android.core.ui.widgets.card.CvvView;

import bolts.CancellationToken;
import cardprovider.CardProvider;

/**
 * Takes the CVC of an ADYEN card and passes it on sealed by the card provider; a CVC the provider
 * refuses is marked on the field instead.
 */
public class PaymentsCvvAdyenView extends CvvView {

    private CvvEncryptedInterface encryptedInterface;

    public interface CvvEncryptedInterface {
        void onEncryptedCvv(String encryptedCvv);
    }

    public PaymentsCvvAdyenView(Context context) {
        super(context);
    }

    /**
     * Only the interface and the token are read.
     */
    public void prepareCVV(Activity activity, CheckoutUrls checkoutUrls, String value, PaymentCard paymentCard, CvvEncryptedInterface encryptedInterface, boolean flag, CancellationToken token) {
        this.encryptedInterface = encryptedInterface;
        prepare(token);
    }

    @Override
    protected void onCvv(String cvv) {
        String encrypted = CardProvider.encryptCvv(cvv);
        if (encrypted == null) {
            showError(getResources().getString(R.string.card_cvc_invalid));
        } else {
            encryptedInterface.onEncryptedCvv(encrypted);
        }
    }
}
