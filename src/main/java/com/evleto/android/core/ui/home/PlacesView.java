/*
 * Parallax list for the home screen that shows shops with two PlacesHeaderView copies, one above
 * the list and one above the empty area. An empty container switches between loading,
 * no-connection, no-locations and empty-state placeholders. Each placeholder path clears the
 * adapter and the container before adding one new view, so only one placeholder shows at a time.
 * showPlaces and setPlaces both build a PlacesAdapter from a shop list. showPlaces also handles
 * headers and the suggest footer, while setPlaces removes that footer and falls back to a full
 * empty state. While the list scrolls, each visible ParallaxItemView gets an offset based on its
 * position on screen.
 */
package com.evleto.android.core.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.format.AddressFormatter;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.Region;
import com.evleto.android.core.model.Sorting;
import com.evleto.android.core.ui.parallax.ParallaxListView;
import com.evleto.android.core.ui.widgets.buttons.ImageTextButton;
import com.evleto.android.core.utils.CardIcons;
import com.lormevo.android.widgets.fonts.ScreenUtils;
import com.evleto.android.core.utils.analytics.gtm.SourceProvider;
import com.lormevo.android.widgets.ScrollerCallbacks;

import java.util.ArrayList;
import java.util.List;

public class PlacesView extends ParallaxListView implements AbsListView.OnScrollListener, ScrollerCallbacks {
    private PlaceNavigationController placeNavigationController;

    private PlacesHeaderView header;
    private PlacesHeaderView emptyHeader;
    private View emptyView;
    private View transparentView;
    private SourceHolder sourceHolder;
    private ViewGroup emptyContainer;
    private boolean loading = false;
    private List<? extends Shop> places;

    public PlacesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * initHeader runs before inflation. The layout is inflated into this view, so the headers,
     * empty views and transparent view can be found directly. The source holder tags adapter rows
     * as "branded" or "list" depending on the app type.
     */
    private void initViews() {
        initHeader(R.id.pv_header, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.places_view, this);
        header = (PlacesHeaderView) findViewById(R.id.pv_header);
        emptyHeader = (PlacesHeaderView) findViewById(R.id.pv_empty_header);
        emptyView = findViewById(R.id.pv_empty);
        emptyContainer = (ViewGroup) findViewById(R.id.pv_empty_container);
        transparentView = findViewById(R.id.pv_transparent);
        setEmptyView(emptyView);
        setListViewScrollListener(this);
        sourceHolder = new SourceHolder(App.getInstance().isBrandedApp() ? "branded" : "list");
    }

    @Override
    public void setOnTransparentClickListener(OnClickListener clickListener) {
        super.setOnTransparentClickListener(clickListener);
        transparentView.setOnClickListener(clickListener);
    }

    /**
     * The empty view needs FrameLayout layout params for this cast. It sits at the top margin, and
     * the transparent view fills the rest of the top window: a 600 px window with a 150 px margin
     * gives a 450 px transparent view.
     */
    @Override
    public void setTopWindowHeight(int topWindowHeight) {
        super.setTopWindowHeight(topWindowHeight);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        params.topMargin = getTopMargin();
        transparentView.getLayoutParams().height = topWindowHeight - getTopMargin();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * For each ParallaxItemView child, headerDistance is how far the child's top lies above the
     * bottom of the screen. Between zero and the child's height, the offset is that ratio: a 200
     * px child whose top is 50 px above the screen bottom gets 50 / 200 = 0.25. Any other
     * position, including rows fully on screen, gets 1.0.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (int index = 0; index < view.getChildCount(); index++) {
            if (view.getChildAt(index) instanceof ParallaxItemView) {
                ParallaxItemView child = (ParallaxItemView) view.getChildAt(index);
                int[] location = new int[2];
                if (child != null) {
                    child.getLocationOnScreen(location);
                    int headerDistance = ScreenUtils.INSTANCE.getScreenHeight() - location[1];
                    if (headerDistance >= 0 && headerDistance <= child.getHeight()) {
                        child.setParallaxOffset((float) headerDistance / child.getHeight());
                    } else {
                        child.setParallaxOffset(1.0f);
                    }
                }
            }
        }
    }


    public void setPlaceNavigationController(PlaceNavigationController controller) {
        placeNavigationController = controller;
    }


    /**
     * Hides the empty header and both header links before adding the no-connection placeholder;
     * the list header keeps its visibility.
     */
    public void setNoConnection(ConnectionError connectionError) {
        emptyHeader.setVisibility(GONE);
        setListAdapter(null);
        setLinkVisibility(false);
        emptyContainer.removeAllViews();
        emptyContainer.addView(PlaceholderViews.createNoConnectionView(getContext(), connectionError));
    }


    /**
     * setTitle also makes the empty header visible again.
     */
    public void setNoLocationsView(ExpeditionType expeditionType) {
        emptyHeader.setTitle(getResources().getString(R.string.locationList_noLoc_title));
        setListAdapter(null);
        emptyContainer.removeAllViews();
        emptyContainer.addView(PlaceholderViews.createNoLocationsView(getContext(), expeditionType, placeNavigationController));
    }

    /**
     * Uses the same clear-then-add pattern. hideLoading only clears the flag, so the loading
     * placeholder stays until another state replaces it.
     */
    @Override
    public void showLoading() {
        loading = true;
        emptyHeader.setTitle(getResources().getString(R.string.misc_loading));
        setListAdapter(null);
        emptyContainer.removeAllViews();
        emptyContainer.addView(PlaceholderViews.createLoadingView(getContext()));
    }

    @Override
    public void hideLoading(Runnable afterFinish) {
        loading = false;
    }


    /**
     * Hides both headers and fills the container with an EmptyStateView at full parent size;
     * showPlaces makes the headers visible again.
     */
    private void showEmptyState() {
        setListAdapter(null);
        emptyContainer.removeAllViews();
        header.setVisibility(GONE);
        emptyHeader.setVisibility(GONE);
        emptyContainer.addView(new EmptyStateView(getContext()), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void updateHeaders(boolean showLink, OnClickListener clickListener, Address address) {
        header.setLinkListener(showLink, clickListener);
        emptyHeader.setLinkListener(showLink, clickListener);
        updateLocationText(address);
    }

    /**
     * Picks the link text by address source: the current-location text for NEAR_ME, the label or a
     * compact formatted address for USER_ADDRESS, and a choose-location prompt when the address is
     * null. Any other source leaves userAddress null, so the link text is not changed.
     */
    public void updateLocationText(Address address) {
        String userAddress = null;
        if (address != null) {
            if (address.getSource() == Address.Source.NEAR_ME) {
                userAddress = getResources().getString(R.string.home_chosen_address_current_location);
            } else if (address.getSource() == Address.Source.USER_ADDRESS) {
                if (address.hasLabel()) {
                    userAddress = address.getLabel();
                } else {
                    userAddress = AddressFormatter.format(address, AddressFormatter.STYLE_COMPACT, getContext());
                }
            }
        } else {
            userAddress = getResources().getString(R.string.home_chooseLocation_title);
        }
        if (userAddress != null) {
            header.setChangeLinkText(userAddress);
            emptyHeader.setChangeLinkText(userAddress);
        }
    }

    /**
     * True only when an adapter is set and it has at least one row.
     */
    public boolean hasPlaces() {
        return getListAdapter() != null && !getListAdapter().isEmpty();
    }

    /**
     * Outside branded apps the suggest footer is requested on every call, and addSuggestFooter
     * reuses it if it already exists. A null or empty list shows the no-locations placeholder but
     * keeps the header link visible. The list is stored in both cases for getPlaces.
     */
    public void showPlaces(ExpeditionType expeditionType, List<? extends Shop> places,
                           Address address, Region currentRegion, Sorting sorting,
                           OnClickListener headerClickListener, OnClickListener onItemClickListener) {
        this.places = places;
        emptyHeader.setVisibility(VISIBLE);
        header.setVisibility(VISIBLE);
        if (!App.getInstance().isBrandedApp()) addSuggestFooter(headerClickListener);
        if (places == null || places.isEmpty()) {
            setLinkVisibility(true);
            setNoLocationsView(expeditionType);
        } else {
            String headerTitle = headerTitleFor(expeditionType, places.size());
            setLinkVisibility(true);
            header.setTitle(headerTitle);
            updateLocationText(address);
            // Rows get the sorting and the item click listener, with sourceHolder as their source
            // provider.
            PlacesAdapter adapter = new PlacesAdapter(places, expeditionType, address, currentRegion,
                    sorting, onItemClickListener, sourceHolder);
            setListAdapter(adapter);
        }
    }

    /**
     * Never returns null; an empty list is returned before any places have been shown.
     */
    public List<? extends Shop> getPlaces() {
        return places == null ? new ArrayList<Shop>() : places;
    }

    /**
     * The tag marks the footer, so later calls find and reuse it instead of adding a second one.
     * The button's listener and tinted icon are set again on each call.
     */
    private void addSuggestFooter(OnClickListener headerClickListener) {
        String viewTag = "suggest_footer_tag";
        View footer = findViewWithTag(viewTag);
        if (footer == null) {
            footer = inflate(getContext(), R.layout.suggest_restaurant_footer, null);
            footer.setTag(viewTag);
            setFooterView(footer);
        }
        ImageTextButton suggestButton = (ImageTextButton) footer.findViewById(R.id.srf_suggest);
        suggestButton.setOnClickListener(headerClickListener);
        suggestButton.setImageDrawable(CardIcons.tintDrawable(R.drawable.user_suggest_rest));
    }

    /**
     * Any expedition type other than the three listed gets the browse title.
     */
    private String headerTitleFor(ExpeditionType expeditionType, int shopListSize) {
        String headerTitle;
        switch (expeditionType) {
            case DELIVERY:
                headerTitle = getResources().getString(R.string.locationlist_delivery);
                break;
            case PICKUP:
                headerTitle = getResources().getString(R.string.locationlist_pickup);
                break;
            case RESERVATION:
                headerTitle = getResources().getString(R.string.locationList_locationCount_reservations_choose);
                break;
            default:
                headerTitle = getResources().getString(R.string.locationlist_browse);
                break;
        }
        return headerTitle;
    }


    /**
     * Removes the suggest footer first, so this path never shows it. Unlike showPlaces, it leaves
     * header visibility, link visibility and location text alone. An empty list gets the full
     * empty state instead of the no-locations placeholder.
     */
    public void setPlaces(List<? extends Shop> shops, Address address, Region region,
                          ExpeditionType expeditionType, Sorting sorting,
                          OnClickListener locationListItemClickListener) {
        View footer = findViewWithTag("suggest_footer_tag");
        if (footer != null) removeFooterView(footer);
        if (shops == null || shops.isEmpty()) {
            showEmptyState();
        } else {
            String headerTitle = headerTitleFor(expeditionType, shops.size());
            header.setTitle(headerTitle);
            PlacesAdapter adapter = new PlacesAdapter(shops, expeditionType, address, region, sorting,
                    locationListItemClickListener, sourceHolder);
            setListAdapter(adapter);
        }
    }


    private void setLinkVisibility(boolean visible) {
        header.setChangeLinkVisibility(visible);
        emptyHeader.setChangeLinkVisibility(visible);
    }


    /**
     * Fixed source string for adapter rows, set once from the app type in initViews.
     */
    private static class SourceHolder implements SourceProvider {
        String source;

        public SourceHolder(String source) {
            this.source = source;
        }

        @Override
        public String getSource() {
            return source;
        }
    }
}
