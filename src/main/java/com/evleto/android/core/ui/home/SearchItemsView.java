/*
 * Two-column staggered grid of menu items, with a loading indicator that runs from construction
 * until setItems supplies the list. Each MenuItem is copied into a Product in the default currency
 * and bound through a PlaceItemView, which the holder casts to PlaceItemBinder. Each row is tagged
 * with a fixed prefix plus its item id.
 */
package com.evleto.android.core.ui.home;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evleto.android.core.R;
import com.evleto.android.core.data.MenuItem;
import com.evleto.android.core.format.Currencies;
import com.evleto.android.core.model.Product;
import com.evleto.android.core.ui.place.items.PlaceItemBinder;
import com.evleto.android.core.ui.place.items.PlaceItemView;
import com.lormevo.android.widgets.LoadingView;
import com.lormevo.android.widgets.fonts.OnSingleClickListener;

import java.util.List;

public class SearchItemsView extends FrameLayout {

    private RecyclerView recyclerView;
    private LoadingView loadingView;


    public SearchItemsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Keeps the caller's list reference. viewType is ignored, so every row is a new PlaceItemView.
     */
    class ItemsAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private List<MenuItem> items;

        ItemsAdapter(List<MenuItem> menuItems){
            items = menuItems;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            PlaceItemView v = new PlaceItemView(parent.getContext());
            ItemViewHolder vh = new ItemViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {

            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{

        private View rowView;

        public ItemViewHolder(View v) {
            super(v);
            rowView = v;
        }

        /**
         * A new Product is built on every bind because holders are recycled across positions. The
         * tag joins a fixed prefix with the item id, so id 42 gives "menu_item_tag42".
         */
        public void bind(MenuItem item) {
            Product product = new Product(Currencies.getDefault());
            product.setId(item.getId());
            product.setImageUrl(item.getImageUrl());
            product.setDescription(item.getDescription());
            product.setPrice(item.getPrice());
            product.setName(item.getName());
            PlaceItemBinder binder = (PlaceItemBinder) rowView;

            binder.bindProduct(product, null);
            rowView.setTag("menu_item_tag" + item.getId());
            rowView.setOnClickListener(new OnSingleClickListener() {
                @Override
                protected void doOnClick(View rowView) {
                }
            });
        }
    }

    /**
     * setHasFixedSize tells RecyclerView that adapter changes do not change its own size. The
     * loading view starts here and keeps running until setItems.
     */
    public SearchItemsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.search_items, this);
        recyclerView = (RecyclerView) findViewById(R.id.src_items);
        loadingView = (LoadingView) findViewById(R.id.src_loading);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        loadingView.start();
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * Stops and hides the loader, then installs a new adapter on every call instead of updating
     * the old one.
     */
    public void setItems(List<MenuItem> menuItems) {
        loadingView.stop();
        loadingView.setVisibility(GONE);
        recyclerView.setAdapter(new ItemsAdapter(menuItems));
    }
}
