/*
 * Creates a NewsView whose order type, location and news info come from the arguments saved by
 * newInstance; the order type is kept as its int value and converted back in onCreateView. The
 * view is bound only when the host activity implements NewsView.Listener, and the activity is then
 * passed as the view's listener. Otherwise an unbound view is returned.
 */
package com.evleto.android.core.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.NewsInfo;
import com.evleto.android.core.model.UserLocation;

public class NewsFragment extends Fragment {

    private static final String TAG = "NewsFragment";

    /**
     * New instance.
     *
     * @param orderType the order type
     * @param location the location
     * @param info the info
     * @return the news fragment
     */
    public static NewsFragment newInstance(ExpeditionType orderType, UserLocation location, NewsInfo info) {
        final NewsFragment fragment = new NewsFragment();
        final Bundle args = new Bundle();
        args.putInt("news_order_type", orderType.getValue());
        args.putSerializable("news_location", location);
        args.putSerializable("news_info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from the container's context, so a null container throws here.
        NewsView newsView = new NewsView(container.getContext());

        if (getActivity() instanceof NewsView.Listener) {
            // Arguments are read only inside this branch, so with a non-listener host they are
            // never touched.
            NewsInfo info = (NewsInfo) getArguments().getSerializable("news_info");
            newsView.bind(ExpeditionType.fromValue(getArguments().getInt("news_order_type")),
                    (UserLocation) getArguments().getSerializable("news_location"),
                    info,
                    (NewsView.Listener) getActivity());
        }

        return newsView;
    }
}
