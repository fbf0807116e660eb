/*
 * Shows a list of shops for an expedition type, address and object filter. loadPlaces cancels any
 * earlier search, asks the HostActivity's order service for shops, and, if the result is neither
 * faulted nor cancelled, binds the shops to the ListView through a PlacesAdapter and reports them
 * to GtmTracker and AdjustTracker. bindViews has to run before a result arrives, because
 * showPlaces uses the ListView that bindViews looks up. The source string passed to loadPlaces
 * decides what getSource later reports.
 */
package com.evleto.android.core.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evleto.android.core.App;
import com.evleto.android.core.data.ShopListItem;
import com.evleto.android.core.filter.ObjectFilter;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Filters;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.Region;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.utils.analytics.events.AdjustTracker;
import com.evleto.android.core.utils.analytics.gtm.GtmTracker;
import com.evleto.android.core.utils.analytics.gtm.SourceProvider;

import java.util.List;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

/**
 * Shows places fetched through a HostActivity in a ListView bound by id, and acts as the
 * SourceProvider for analytics and for its own adapter rows.
 */
public class PlacesFilteredView extends LinearLayout implements SourceProvider{
    private ListView listView;
    private View emptyView;
    private int listViewId;
    private int emptyViewId;
    private String sourceName = "";
    private CancellationTokenSource cancellationSource;
    private ObjectFilter<Shop> objectFilter;

    public PlacesFilteredView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Looks up both views among this layout's descendants by id. showPlaces needs the list view,
     * but it skips a missing empty view.
     */
    public void bindViews(int listViewId, int emptyViewId) {
        this.listViewId = listViewId;
        this.emptyViewId = emptyViewId;
        listView = (ListView) findViewById(listViewId);
        emptyView = findViewById(emptyViewId);
        setClickable(true);
    }

    private AppState getAppState() {
        return App.getInstance().getAppState();
    }

    /**
     * When placesLoader is null nothing is searched and no pending search is cancelled, but
     * sourceName is still replaced first. The result pair holds the shop list as first and an
     * integer as second, and trackShopListUpdated receives both.
     */
    public void loadPlaces(final ExpeditionType expeditionType, final Address address,
                           final Filters filters, final PlacesState placesState, final String searchText,
                           final String source, HostActivity placesLoader) {
        sourceName = source;
        if (placesLoader != null) {
            // cancel the previous request before starting a new one
            if (cancellationSource != null) {
                cancellationSource.cancel();
            }
            // Each call creates a new source and replaces the old one, so cancellationSource only ever
            // refers to the latest request. The same token goes to both the query and the
            // continuation.
            cancellationSource = new CancellationTokenSource();
            placesLoader.getOrderService()
                    .searchShops(expeditionType, address, getObjectFilter(), cancellationSource.getToken())
                    .continueWith(new Continuation<Pair<List<ShopListItem>, Integer>, Void>() {
                        @Override
                        public Void then(Task<Pair<List<ShopListItem>, Integer>> task) {
                            // A faulted task shows the error toast. A cancelled task counts as
                            // completed and not faulted, so it falls to the next branch and is
                            // skipped without a message. The continuation is also registered with
                            // the same token, so once that token is cancelled the continuation
                            // does not run.
                            if (!task.isCompleted() || task.isFaulted()) {
                                Toast.makeText(getContext(), "Error detecting locations!", Toast.LENGTH_SHORT).show();
                            } else if (!task.isCancelled()) {
                                // In a branded app the brand session is refreshed, and the list is
                                // shown only if the place list is enabled. The analytics calls
                                // below run in both cases.
                                if (App.getInstance().isBrandedApp()) {
                                    AppState appState = App.getInstance().getAppState();
                                    appState.getBrandSession().refresh();
                                    if (App.getInstance().isPlaceListEnabled()) {
                                        showPlaces(expeditionType, task.getResult().first, address,
                                                getAppState().getLocationState().getRegion());
                                    }
                                } else {
                                    showPlaces(expeditionType, task.getResult().first, address,
                                            getAppState().getLocationState().getRegion());
                                }
                                GtmTracker.getInstance().trackShopListUpdated(task.getResult().first, task.getResult().second,
                                        filters, placesState, source, searchText, expeditionType, getSource());
                                AdjustTracker.getInstance().trackVendorList(task.getResult().first);
                                AdjustTracker.getInstance().trackSearch(task.getResult().first, source, searchText);
                            }
                            return null;
                        }
                    }, cancellationSource.getToken());
        }
    }

    @Override
    public String getSource() {
        // Returns "channels" for any non-null sourceName, including the initial empty string. It
        // returns "search" only after loadPlaces was called with a null source.
        return sourceName != null ? "channels" : "search";
    }


    /**
     * A null list leaves the current adapter in place. An empty list installs an adapter with no
     * rows, which lets the ListView show the empty view. The adapter gets null for the sorting and
     * the click listener, and this view serves as its source provider.
     */
    private void showPlaces(ExpeditionType expeditionType, List<? extends Shop> places, Address address,
                            Region currentRegion) {
        if (places != null) {
            PlacesAdapter adapter = new PlacesAdapter(places, expeditionType, address, currentRegion, null, null, this);
            listView.setAdapter(adapter);
            if(emptyView != null){
                listView.setEmptyView(emptyView);
            }
        }
    }


    /**
     * Stays null until setObjectFilter is called; loadPlaces passes whatever is set to
     * searchShops.
     */
    public ObjectFilter<Shop> getObjectFilter() {
        return objectFilter;
    }

    public void setObjectFilter(ObjectFilter<Shop> objectFilter) {
        this.objectFilter = objectFilter;
    }
}
