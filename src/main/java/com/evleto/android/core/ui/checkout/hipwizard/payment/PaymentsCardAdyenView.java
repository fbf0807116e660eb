package com.evleto.android.core.ui.checkout.hipwizard.payment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evleto.android.core.R;
import com.evleto.android.core.model.PaymentProvider;
import com.evleto.android.core.state.service.PaymentManager;
import com.evleto.android.core.ui.widgets.card.CardCloseListener;
import com.evleto.android.core.utils.AddCardManager.PaymentSuccessListener;
import com.evleto.android.core.utils.ToastUtils;
import com.google.gson.JsonObject;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;
import cardprovider.CardProvider;

/**
 * The new-card form (number, expiry MM/YY, CVC), hidden until the platform's one-time card token
 * arrives. The card provider checks a submitted card; a card it takes is stored on the platform
 * under that token.
 */
public class PaymentsCardAdyenView extends LinearLayout {

    private final EditText[] fields = new EditText[3];
    private final Button addButton;
    private boolean animated = true;
    private CardCloseListener closeListener;

    public PaymentsCardAdyenView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setVisibility(INVISIBLE);
        String[] tags = {"card_number", "card_expiry", "card_cvc"};
        int[] hints = {R.string.card_number, R.string.card_expiry, R.string.card_cvc};
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new EditText(context);
            fields[i].setTag(tags[i]);
            fields[i].setHint(hints[i]);
            addView(fields[i]);
        }
        addButton = new Button(context);
        addButton.setTag("card_add");
        addButton.setText(R.string.card_add);
        addView(addButton);
    }

    /**
     * Whether the form fades in when it shows.
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setCardCloseInterface(CardCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Gets the platform's card token for the user id, under which the card is then stored, and
     * shows the form; failing to get it reports failure. The flag is not read.
     */
    public void preparePayments(final Activity activity, PaymentManager paymentManager, String userId, final PaymentSuccessListener successListener, boolean flag, final CancellationToken token) {
        paymentManager.fetchCardToken(userId, token).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(final Task<String> task) {
                if (task.isFaulted()) {
                    successListener.onSuccess(false);
                } else if (!task.isCancelled()) {
                    addButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submit(activity, paymentManager, task.getResult(), successListener, token);
                        }
                    });
                    setVisibility(VISIBLE);
                    if (animated) {
                        setAlpha(0f);
                        animate().alpha(1f);
                    }
                }
                return null;
            }
        });
    }

    /**
     * A refused card shows the provider's message and reports failure; a stored one reports success.
     */
    private void submit(final Activity activity, PaymentManager paymentManager, String platformToken, final PaymentSuccessListener successListener, CancellationToken token) {
        CardProvider.Result card = CardProvider.tokenize(fields[0].getText().toString(), fields[1].getText().toString(), fields[2].getText().toString());
        if (card.token == null) {
            ToastUtils.showToast(activity, card.message);
            successListener.onSuccess(false);
            return;
        }
        addButton.setEnabled(false);
        JsonObject details = new JsonObject();
        details.addProperty("brand", card.brand);
        details.addProperty("last4", card.last4);
        details.addProperty("provider", PaymentProvider.ADYEN.name());
        paymentManager.storeCard(platformToken, details, token).continueWith(new Continuation<JsonObject, Void>() {
            @Override
            public Void then(Task<JsonObject> task) {
                if (task.isFaulted()) {
                    ToastUtils.showToast(activity, activity.getString(R.string.card_store_failed));
                }
                if (!task.isCancelled()) {
                    successListener.onSuccess(!task.isFaulted());
                }
                return null;
            }
        });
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
