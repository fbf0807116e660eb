/*
 * Hosts a JoinTableView and acts as its JoinInterface, turning the view's callbacks into calls on
 * a JoinTableListener and on the app's shared AppState services. newInstance stores JoinData in
 * the arguments, and onCreateView builds the view and hands it that data. The listener, which most
 * callbacks need, comes from onAttach or setListener. submitJoin reads the user's entries from the
 * listener, sends a table join request that the next submit can cancel, and reports the outcome as
 * a Boolean task. onJoinSuccess then records the note on the session and updates the orders.
 */
package com.evleto.android.core.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleto.android.core.App;
import com.evleto.android.core.data.JoinData;
import com.evleto.android.core.data.JoinInfo;
import com.evleto.android.core.listeners.JoinTableListener;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.ChatMessageRequest;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.Voucher;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.ui.join.JoinTableView;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

public class JoinTableFragment extends Fragment implements JoinTableView.JoinInterface {

    private static final String TAG = "JoinTableFragment";

    /**
     * Null until onCreateView runs, so isJoinInProgress reports false before then.
     */
    private JoinTableView joinView = null;

    /**
     * Set from the host in onAttach when it implements JoinTableListener, or by setListener.
     * Callbacks that use it do nothing when it is null, and submitJoin then yields false.
     */
    private JoinTableListener listener;

    /**
     * Replaced on each submitJoin after the previous one is cancelled, so only the newest join
     * request holds a live token.
     */
    private CancellationTokenSource cancellationSource = new CancellationTokenSource();

    /**
     * New instance.
     *
     * @param data the data
     * @return the join table fragment
     */
    public static JoinTableFragment newInstance(JoinData data) {
        final JoinTableFragment fragment = new JoinTableFragment();
        final Bundle args = new Bundle();
        // Stored under the key that getJoinData reads back in onCreateView.
        args.putSerializable("join_data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves any listener passed through
        // setListener in place.
        if (context instanceof JoinTableListener) {
            listener = (JoinTableListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from the container's context, so this requires a non-null container.
        joinView = new JoinTableView(container.getContext());
        joinView.setJoinInterface(this);
        joinView.setJoinData(getJoinData());

        return joinView;
    }

    /**
     * Checks if is join in progress.
     *
     * @return true, if is join in progress
     */
    public boolean isJoinInProgress() {
        return joinView != null && joinView.isInProgress();
    }

    /**
     * On back pressed.
     */
    @Override
    public void onBackPressed() {
        if (listener != null) {
            // Passes true here, while onJoinHideProgress passes false.
            listener.finish(true);
        }
    }

    @Override
    public void onJoinSuccess(String resNote, Boolean openNewOrder) {
        getCoreComponent().getSession().setNote(resNote);

        getCoreComponent().getOrderManager().update(getCoreComponent().getSession(), true, 1);

        // force start of new order
        if (openNewOrder != null && openNewOrder) {
            // A new order starts only when openNewOrder is Boolean.TRUE; null counts as false.
            getCoreComponent().getOrderManager().startNewOrder();
        }
    }

    @Override
    public void onJoinAborted() {
        if (listener != null) {
            listener.onAborted();

            // Home is reset only when a listener exists and the host activity is a HomeActivity.
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).resetHome(true);
            }
        }
    }

    @Override
    public void onJoinClosed() {
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onJoinHideProgress() {
        if (listener != null) {
            listener.finish(false);
        }
    }

    @Override
    public Task<Boolean> submitJoin() {
        // cancel any previous request
        cancellationSource.cancel();
        // prepare for cancellable request
        cancellationSource = new CancellationTokenSource();

        // complete data from shared data object
        final Task<Boolean>.TaskCompletionSource taskSource = Task.create();
        if (listener != null) {
            final JoinInfo userInfo = listener.getJoinInfo();

            // A Shop object serves only to carry the user's order details into joinTable, next to
            // an Address built from the two address lines.
            Shop orderRequest = new Shop();
            orderRequest.setDetails(userInfo.orderDetails);

            Address address = new Address();
            address.setLine1(userInfo.addressLine1);
            address.setLine2(userInfo.addressLine2);

            // The token from the fresh source lets the next submitJoin cancel this request. The
            // returned Voucher is not passed on; only whether the call succeeded is.
            getCoreComponent().getTableService().joinTable(
                    userInfo.locationRef.getId(),
                    userInfo.partySize,
                    orderRequest,
                    address,
                    cancellationSource.getToken(),
                    userInfo.source)
                .continueWith(new Continuation<Voucher, Object>() {
                    @Override
                    public Object then(Task<Voucher> task) {
                        // Maps the join task onto the Boolean task: success gives true, a fault
                        // passes its error on, and cancellation, for example by a newer
                        // submitJoin, gives false. The fault check comes before the final branch
                        // so that errors are not turned into false.
                        if (task.isCompleted() && !task.isFaulted() && !task.isCancelled()) {
                            // ok
                            taskSource.setResult(true);
                        } else if (task.isFaulted()) {
                            // error
                            taskSource.setError(task.getError());
                        } else {
                            // error
                            taskSource.setResult(false);
                        }

                        return null;
                    }
                });
        } else {
            // error
            taskSource.setResult(false);
        }

        // Without a listener the task is already completed with false when it is returned.
        return taskSource.getTask();
    }

    /**
     * Builds a chat request for the current session id. Its last flag is true only when the note
     * is non-empty, so a null or empty note is still sent with that flag false.
     */
    @Override
    public void sendNote(String note) {
        // send note in background to chat thread
		final ChatMessageRequest request = new ChatMessageRequest(getCoreComponent().getSession().getId(), "ro", note, !TextUtils.isEmpty(note));

        // The token comes from a source that is not kept, so nothing here can cancel the message.
        // The continuation ignores the result, so the outcome of sending is not reported.
        final CancellationToken noteToken = new CancellationTokenSource().getToken();
        getCoreComponent().getChatService()
                .sendMessage(request, noteToken)
                .continueWith(new Continuation<Void, Object>() {

                    @Override
                    public Object then(Task<Void> task) {
                        // do nothing
                        return null;
                    }
                }, noteToken);
    }

    /**
     * Gets the join data.
     *
     * @return the join data
     */
    private JoinData getJoinData() {
        // Relies on the arguments set by newInstance; a fragment created another way has no
        // arguments, and this throws.
        return (JoinData) getArguments().getSerializable("join_data");
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(JoinTableListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the core component.
     *
     * @return the core component
     */
    public AppState getCoreComponent() {
        // Looks up the AppState through App on every call rather than caching it.
        return App.getInstance().getAppState();
    }

}
