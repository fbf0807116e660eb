/*
 * Drives the add-card flow and the CVV prompt for saved cards, choosing between an Adyen card view
 * and a web card view. A manager comes from startAddCardActivity, which registers it in the app
 * state's object store, or from createAndAttach or createView, which place its card view. addCard
 * needs one of those first so the view field is set. Each addCard call cancels the previous run,
 * resolves the user id and starts the chosen view. When a view closes it calls close here, which
 * passes the CloseContext to every registered listener and logs an analytics event.
 */
package com.evleto.android.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.model.PaymentCard;
import com.evleto.android.core.model.PaymentProvider;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.session.common.AnalyticsEvent;
import com.evleto.android.core.session.common.CheckoutUrls;
import com.evleto.android.core.ui.AddCardActivity;
import com.evleto.android.core.ui.checkout.hipwizard.payment.PaymentCloseContext;
import com.evleto.android.core.ui.checkout.hipwizard.payment.PaymentsCVVView;
import com.evleto.android.core.ui.checkout.hipwizard.payment.PaymentsCardAdyenView;
import com.evleto.android.core.ui.checkout.hipwizard.payment.PaymentsCvvAdyenView;
import com.evleto.android.core.ui.checkout.hipwizard.payment.PaymentsWebView;
import com.evleto.android.core.ui.widgets.card.CardCloseListener;
import com.evleto.android.core.ui.widgets.card.CloseContext;
import com.evleto.android.core.ui.widgets.card.CvvView;
import com.lormevo.android.widgets.fonts.TransitionType;
import com.lormevo.android.widgets.fonts.TransitionUtils;

import java.util.ArrayList;
import java.util.List;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

public class AddCardManager implements CardCloseListener {
    /**
     * Replaced on each addCard call, and any previous one is cancelled first.
     */
    private CancellationTokenSource cancelSource;
    /**
     * Card form used when adyenEnabled is true; set by attachView or createView and read by
     * addCard and dismissCard, which need it set.
     */
    private PaymentsCardAdyenView adyenCardView;
    /**
     * Selects which of the two card views the instance methods use; the constructor sets it
     * through enableAdyen.
     */
    private boolean adyenEnabled = false;
    private PaymentsWebView webCardView;
    /**
     * close calls these in insertion order; duplicates are kept, so a listener added twice runs
     * twice.
     */
    private List<CardCloseListener> closeListeners = new ArrayList<>();
    /**
     * Taken from the App singleton at construction and used for the object store, user, payment
     * manager, API config and analytics.
     */
    private AppState session = App.getInstance().getAppState();

    public interface PaymentSuccessListener {
        void onSuccess(boolean success);
    }

    /**
     * Private, so instances come only from startAddCardActivity and createAndAttach.
     */
    private AddCardManager() {
        enableAdyen();
    }

    /**
     * Static helper independent of any manager: an ADYEN card gets a PaymentsCvvAdyenView fed the
     * encrypted-value callback, and any other provider gets a PaymentsCVVView fed the nonce
     * callback. Either view is added to viewGroup and animated in before prepareCVV starts with
     * the caller's token, then returned so the caller can close it.
     */
    public static CvvView createCvvView(Context context, ViewGroup viewGroup, Activity activity, CheckoutUrls checkoutUrls, String value, PaymentCard paymentCard, PaymentsCVVView.CVVNonceInterface nonceInterface, PaymentsCvvAdyenView.CvvEncryptedInterface encryptedInterface, boolean flag, CancellationToken token) {
        if (paymentCard.getProvider() == PaymentProvider.ADYEN) {
            PaymentsCvvAdyenView paymentsCvvAdyenView = new PaymentsCvvAdyenView(context);
            viewGroup.addView(paymentsCvvAdyenView);
            paymentsCvvAdyenView.showAnimated();
            paymentsCvvAdyenView.prepareCVV(activity, checkoutUrls, value, paymentCard, encryptedInterface, flag, token);
            return paymentsCvvAdyenView;
        }
        PaymentsCVVView paymentsCVVView = new PaymentsCVVView(context);
        viewGroup.addView(paymentsCVVView);
        paymentsCVVView.showAnimated();
        paymentsCVVView.prepareCVV(activity, checkoutUrls, value, paymentCard, nonceInterface, flag, token);
        return paymentsCVVView;
    }

    private void enableAdyen() {
        this.adyenEnabled = true;
    }

    public void register() {
        // Putting the instance under "payment.addCardManager" lets code that holds only the
        // session look it up by that key.
        this.session.getObjectStore().put("payment.addCardManager", this);
    }

    public static void startAddCardActivity(Context context, boolean hasCards) {
        // Registered before startActivity, so the manager is already in the object store when the
        // launched activity runs.
        new AddCardManager().register();
        Intent intent = new Intent(context, AddCardActivity.class);
        intent.putExtra("HasCards", hasCards);
        TransitionUtils.TransitionHelper.apply(intent, TransitionType.UP_DOWN);
        context.startActivity(intent);
    }

    /**
     * Unlike startAddCardActivity this does not register the manager; the caller keeps the
     * returned reference.
     */
    public static AddCardManager createAndAttach(Context context, ViewGroup viewGroup) {
        AddCardManager addCardManager = new AddCardManager();
        addCardManager.attachView(viewGroup);
        return addCardManager;
    }

    /**
     * Builds a full-screen white container for hosting the card
     * form. The Adyen view is not animated here.
     */
    public View createView(Activity activity) {
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        if (!this.adyenEnabled) {
            this.webCardView = PaymentsWebView.show(frameLayout, false, false);
            this.webCardView.setTitle(activity.getResources().getString(R.string.checkout_payment_addCardTitle));
        } else {
            this.adyenCardView = new PaymentsCardAdyenView(activity);
            this.adyenCardView.setAnimated(false);
            frameLayout.addView(this.adyenCardView);
        }
        return frameLayout;
    }

    private void attachView(ViewGroup viewGroup) {
        if (!this.adyenEnabled) {
            this.webCardView = PaymentsWebView.show(viewGroup);
            this.webCardView.setTitle(viewGroup.getResources().getString(R.string.checkout_payment_addCardTitle));
            return;
        }
        // The Adyen view is added to the window's content root found through viewGroup's root
        // view, not to viewGroup itself, so it overlays the whole activity content.
        this.adyenCardView = new PaymentsCardAdyenView(viewGroup.getContext());
        ((ViewGroup) viewGroup.getRootView().findViewById(android.R.id.content)).addView(this.adyenCardView);
    }

    /**
     * In the web branch the returned task mirrors the card token fetch: its result, its error or
     * its cancellation. flag is passed only to preparePayments.
     */
    public Task<String> addCard(final Activity activity, final boolean flag, boolean secondFlag) {
        final String userId;
        final Task<String>.TaskCompletionSource completionSource = Task.create();
        // Branded apps use the branded user id; otherwise the signed-in user's id, or null when
        // the session has no user.
        if (App.getInstance().isBrandedApp()) {
            userId = App.getInstance().getBrandedUserId();
        } else {
            userId = this.session.getUser() != null ? this.session.getUser().getId() : null;
        }
        // Cancelling the old source first keeps an earlier fetch or preparation, bound to the old
        // token, from acting after a newer addCard call.
        if (this.cancelSource != null) {
            this.cancelSource.cancel();
        }
        this.cancelSource = new CancellationTokenSource();
        if (!this.adyenEnabled) {
            // The continuation runs with the same cancelSource.getToken() that is passed to
            // fetchCardToken.
            this.session.getPaymentManager().fetchCardToken(this.cancelSource.getToken()).continueWith(new Continuation<String, Void>() {
                @Override
                public Void then(Task<String> task) {
                    // Success is checked first; a faulted task passes its exception through, and a
                    // cancelled one cancels the returned task.
                    if (task.isCompleted() && !task.isCancelled() && !task.isFaulted()) {
                        // The URL is built from the user id, the API base URL and the fetched
                        // token, and the manager becomes the web view's close handler only after
                        // the load starts.
                        AddCardManager.this.webCardView.loadURL(CheckoutUrls.buildAddCardUrl(userId, AddCardManager.this.session.getApiConfig().getBaseUrl(), task.getResult()));
                        AddCardManager.this.webCardView.setCardCloseInterface(AddCardManager.this);
                        completionSource.setResult(task.getResult());
                    } else if (task.isFaulted()) {
                        completionSource.setError(task.getError());
                    } else if (task.isCancelled()) {
                        completionSource.setCancelled();
                    }
                    return null;
                }
            }, this.cancelSource.getToken());
        } else {
            // The close handler is set before preparePayments, so a close raised during
            // preparation reaches this manager.
            this.adyenCardView.setCardCloseInterface(this);
            this.adyenCardView.preparePayments(activity, this.session.getPaymentManager(), userId, new PaymentSuccessListener() {
                @Override
                public void onSuccess(boolean success) {
                    // Each success callback closes the Adyen view, with the reported success flag
                    // as the third PaymentCloseContext argument.
                    AddCardManager.this.adyenCardView.close(new PaymentCloseContext(false, true, success));
                }
            }, flag, this.cancelSource.getToken());
        }
        return completionSource.getTask();
    }

    public void addCloseListener(CardCloseListener cardCloseListener) {
        if (cardCloseListener != null) {
            this.closeListeners.add(cardCloseListener);
        }
    }

    /**
     * Closes whichever card view is active with an all-false PaymentCloseContext and returns that
     * view's own boolean result.
     */
    public boolean dismissCard() {
        if (!this.adyenEnabled) {
            return this.webCardView.close(new PaymentCloseContext(false, false, false));
        }
        return this.adyenCardView.close(new PaymentCloseContext(false, false, false));
    }

    @Override
    public void close(CloseContext closeContext) {
        // Listeners run first, then one PAYMENT_ADD_CARD_CLOSED event is tracked per close,
        // whether or not any listener is registered.
        for (CardCloseListener cardCloseListener : this.closeListeners) {
            cardCloseListener.close(closeContext);
        }
        this.session.getAnalytics().track(AnalyticsEvent.PAYMENT_ADD_CARD_CLOSED);
    }
}
