/*
 * Shows a titled horizontal strip of restaurants, with a loading indicator until data arrives. The
 * constructor inflates new_restaurants, sets up a horizontal RecyclerView and starts the
 * LoadingView. setRestaurantLocations stops the indicator and installs a RestaurantAdapter over
 * the given list. The adapter inflates one item view per holder, and RestaurantViewHolder.bind
 * fills in the name, subtitle and logo and opens the shop for delivery when tapped.
 */
package com.evleto.android.core.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.data.ShopListItem;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.ui.widgets.LogoView;
import com.evleto.android.core.utils.IntentFactory;
import com.lormevo.android.widgets.LoadingView;
import com.lormevo.android.widgets.fonts.FontProvider;
import com.lormevo.android.widgets.fonts.FontStyle;
import com.lormevo.android.widgets.fonts.OnSingleClickListener;

import java.util.List;

public class NewRestaurantsView extends FrameLayout {

    private RecyclerView restaurantList;
    private LoadingView loadingView;

    public NewRestaurantsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewRestaurantsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.new_restaurants, this);

        FontProvider.FontManager.getInstance().applyFont(FontStyle.MAIN_REGULAR,
                ((TextView) findViewById(R.id.nr_title))
        );

        restaurantList = (RecyclerView) findViewById(R.id.nr_recyler);
        restaurantList.setVerticalScrollBarEnabled(false);
        // setHasFixedSize tells RecyclerView that changes to the items do not change the list's
        // own size.
        restaurantList.setHasFixedSize(true);

        // Horizontal and not reversed, so items run from the start edge in list order.
        LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        lm.setSmoothScrollbarEnabled(false);
        restaurantList.setLayoutManager(lm);
        restaurantList.setItemAnimator(new DefaultItemAnimator());

        loadingView = (LoadingView) findViewById(R.id.nr_loading);
        // The loading indicator shows from construction until setRestaurantLocations is called.
        loadingView.start();
        loadingView.setVisibility(VISIBLE);
    }

    public void setRestaurantLocations(List<ShopListItem> restaurants) {
        loadingView.stop();
        loadingView.setVisibility(GONE);

        // Each call creates a new adapter over the given list rather than updating the old one; a
        // null list shows zero items because getItemCount guards against it.
        restaurantList.setAdapter(new RestaurantAdapter(restaurants));
    }

    /**
     * A non-static inner class, so the getResources() call in bind resolves to the enclosing
     * view's resources.
     */
    public class RestaurantViewHolder extends RecyclerView.ViewHolder {

        private View itemView;

        private LogoView logoView;

        private TextView titleView;

        private TextView subtitleView;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            titleView = (TextView) itemView.findViewById(R.id.nri_title);
            subtitleView = (TextView) itemView.findViewById(R.id.nri_subtitle);
            logoView = (LogoView) itemView.findViewById(R.id.nri_image);

            FontProvider.FontManager.getInstance().applyFont(FontStyle.SANS_REGULAR, titleView, subtitleView);
        }

        public void bind(final ShopListItem item) {
            // The listener is set again on every bind because holders are reused for different
            // items. The tap reads the current location from the order manager at click time and
            // opens the shop with DELIVERY and the source label "home".
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void doOnClick(View v) {
                    AppState core = App.getInstance().getAppState();
                    Intent intent = IntentFactory
                            .createShopIntent(v.getContext(),
                                    item,
                                    core.getOrderManager().getCurrentLocation(),
                                    ExpeditionType.DELIVERY,
                                    "home");

                    v.getContext().startActivity(intent);
                }
            });

            titleView.setText(item.getName());
            subtitleView.setText(item.getSubtitle());

            // The logo size dimension is converted to pixels and truncated to an int.
            logoView.setLogo(item.getLogo(), (int) getResources().getDimension(R.dimen.search_place_logo));
        }
    }

    class RestaurantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ShopListItem> restaurants;

        public RestaurantAdapter(List<ShopListItem> restaurants) {
            this.restaurants = restaurants;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the layout params are set by hand below, adding a
            // big_margin gap to the right of each item.
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_restaurants_item, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = convertView.getResources().getDimensionPixelSize(R.dimen.big_margin);
            convertView.setLayoutParams(lp);

            return new RestaurantViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only RestaurantViewHolder instances are created by this adapter, so the cast holds.
            final RestaurantViewHolder vh = (RestaurantViewHolder) holder;
            vh.bind(restaurants.get(position));
        }

        @Override
        public int getItemCount() {
            return restaurants != null ? restaurants.size() : 0;
        }
    }

}
