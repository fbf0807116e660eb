package com.evleto.android.core.ui.home;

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
import com.evleto.android.core.model.Order2;
import com.evleto.android.core.model.Voucher;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.ui.join.JoinTableView;

public class JoinTableFragment extends Fragment implements JoinTableView.JoinInterface {

    private static final String TAG = "JoinTableFragment";

    private JoinTableView joinView = null;

    private JoinTableListener listener;

    /**
     * A new instance replaces this one on every submitJoin.
     */
    private b.h cancellationSource = new b.h();

    /**
     * New instance.
     *
     * @param data the data
     * @return the join table fragment
     */
    public static JoinTableFragment newInstance(JoinData data) {
        final JoinTableFragment fragment = new JoinTableFragment();
        final Bundle args = new Bundle();
        args.putSerializable("join_data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container must be non-null, since the view takes its context from it.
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
        // False until the view has been created.
        return joinView != null && joinView.isInProgress();
    }

    /**
     * On back pressed.
     */
    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.finish(true);
        }
    }

    @Override
    public void onJoinSuccess(String resNote, Boolean openNewOrder) {
        // The note is stored on the session before the session is handed to the order manager.
        getCoreComponent().getSession().setNote(resNote);

        getCoreComponent().getOrderManager().update(getCoreComponent().getSession(), true, 1);

        // force start of new order
        if (openNewOrder != null && openNewOrder) {
            getCoreComponent().getOrderManager().startNewOrder();
        }
    }

    @Override
    public void onJoinAborted() {
        if (listener != null) {
            listener.onAborted();

            // The home screen is reset only when a listener is set and the host is a HomeActivity.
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

    /**
     * Every path completes taskSource exactly once: in the callback, or at once when no listener
     * is set.
     */
    @Override
    public b.k<Boolean> submitJoin() {
        // cancel any previous request
        cancellationSource.c();
        // prepare for cancellable request
        cancellationSource = new b.h();

        // complete data from shared data object
        final b.k.a_2 taskSource = b.k.b();
        if (listener != null) {
            // Requires the listener's JoinInfo and its locationRef to be non-null.
            final JoinInfo userInfo = listener.getJoinInfo();

            Order2 orderRequest = new Order2();
            orderRequest.setDetails(userInfo.orderDetails);

            Address address = new Address();
            address.setLine1(userInfo.addressLine1);
            address.setLine2(userInfo.addressLine2);

            getCoreComponent().getTableService().joinTable(
                    userInfo.locationRef.getId(),
                    userInfo.partySize,
                    orderRequest,
                    address,
                    cancellationSource.b(),
                    userInfo.source)
                .a(new b.i<Voucher, Object>() {
                    @Override
                    public Object then(b.k<Voucher> task) {
                        if (task.c() && !task.e() && !task.d()) {
                            // ok
                            taskSource.b(true);
                        } else if (task.e()) {
                            // error
                            taskSource.b(task.g());
                        } else {
                            // error
                            taskSource.b(false);
                        }

                        return null;
                    }
                });
        } else {
            // error
            taskSource.b(false);
        }

        return taskSource.a();
    }

    @Override
    public void sendNote(String note) {
        // send note in background to chat thread
		final ChatMessageRequest request = new ChatMessageRequest(getCoreComponent().getSession().getId(), "ro", note, !TextUtils.isEmpty(note));

        // Each note gets its own token, separate from cancellationSource, so a new submitJoin does
        // not touch notes already being sent.
        final b.f noteToken = new b.h().b();
        getCoreComponent().getChatService()
                .sendMessage(request, noteToken)
                .a(new b.i<Void, Object>() {

                    @Override
                    public Object then(b.k<Void> task) {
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
        // Present only when the fragment was built through newInstance.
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
        return App.getInstance().getAppState();
    }

}
