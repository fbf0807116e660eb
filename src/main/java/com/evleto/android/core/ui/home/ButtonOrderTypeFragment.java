/*
 * Runs the home screen's top area: it loads the order-type buttons for the current address, shows
 * the address with a picker to change it, and can lay a review sheet over the view. onCreateView
 * wires the views, and each address change reloads the content through loadHomeContent and
 * updateAddressText. Address checks go to the service-area lookup, which may open a warning
 * picker. The fragment holds the open picker, limited picker and review sheet in fields; each
 * close callback nulls its field, and handleBack uses these fields to choose which overlay the
 * back press goes to. Review lookups share one cancellation source, which cancelPendingTasks uses
 * to stop them.
 */
package com.evleto.android.core.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.AddressLookup;
import com.evleto.android.core.model.Chain;
import com.evleto.android.core.model.Order;
import com.evleto.android.core.model.OrderItem;
import com.evleto.android.core.model.ServiceArea;
import com.evleto.android.core.data.HomeContent;
import com.evleto.android.core.data.OrderSelection;
import com.evleto.android.core.data.ReviewItem;
import com.evleto.android.core.format.AddressFormatter;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.state.service.recovery.RecoveryCallback;
import com.evleto.android.core.state.service.recovery.RecoveryProxy;
import com.evleto.android.core.ui.home.limited.LimitedPicker;
import com.evleto.android.core.ui.home.limited.LimitedPickerListener;
import com.evleto.android.core.ui.reviews.ReviewListener;
import com.evleto.android.core.ui.reviews.ReviewRequest;
import com.evleto.android.core.ui.reviews.ReviewSheet;
import com.evleto.android.core.ui.reviews.ReviewSheetFactory;
import com.evleto.android.core.ui.reviews.sheet.SheetPosition;
import com.evleto.android.core.ui.widgets.address.AddressPicker;
import com.evleto.android.core.utils.FeatureFlags;
import com.evleto.android.core.utils.LayoutUtils;
import com.evleto.android.core.utils.Logger;
import com.evleto.android.core.utils.analytics.LimitationsEvent;
import com.evleto.android.core.utils.proxy.ProxyFactory;
import com.lormevo.android.widgets.LoadingView;
import com.lormevo.android.widgets.OnDoneListener;
import com.lormevo.android.widgets.overlay.OverlayView.OnCloseListener;
import com.lormevo.android.widgets.buttons.ButtonStyler;
import com.lormevo.android.widgets.buttons.LoadingButton;
import com.lormevo.android.widgets.fonts.FontProvider;
import com.lormevo.android.widgets.fonts.FontStyle;
import com.lormevo.android.widgets.fonts.OnSingleClickListener;
import com.lormevo.android.widgets.fonts.ScreenUtils;

import java.util.List;

public class ButtonOrderTypeFragment extends Fragment {

    private static final String TAG = "ButtonOrderTypeFragment";

    public static ButtonOrderTypeFragment newInstance() {
        return new ButtonOrderTypeFragment();
    }

    /**
     * Both pixel sizes are converted once, when the class loads, and are used only by
     * updateTopMargin.
     */
    private static final int TOP_OFFSET_PX = ScreenUtils.INSTANCE.dpToPx(53.0F);
    private static final int MAX_HEIGHT_PX = ScreenUtils.INSTANCE.dpToPx(220.0F);

    private ViewGroup rootView;
    private LoadingView loadingView;
    private HomeOrderTypeView orderTypeView;

    private TextView addressLink;
    private TextView addressText;
    private LoadingButton retryButton;
    private ViewGroup addressContainer;
    private ViewGroup errorView;
    private TextView errorMessage;
    /**
     * Shared by the address lookup started in showReviews and by cancelPendingTasks; it stays null
     * until the first reviewable selection.
     */
    private CancellationTokenSource cancellationToken = null;
    private AddressPicker addressPicker;
    private LimitedPicker limitedPicker;

    private ViewGroup addressLayout;
    private ReviewSheet reviewSheet;
    /**
     * Set only once recovery succeeds for the looked-up order; getReviews builds its items from
     * this, so it yields null until then.
     */
    private Order lastOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The views are looked up again on every call, so a recreated view replaces all these
        // references.
        rootView = (ViewGroup) inflater.inflate(R.layout.splash_type, container, false);
        orderTypeView = (HomeOrderTypeView) rootView.findViewById(R.id.st_branded_order_type);
        addressContainer = rootView.findViewById(R.id.st_address_container);
        addressText = rootView.findViewById(R.id.st_address);
        addressLink = rootView.findViewById(R.id.st_address_link);
        errorMessage = rootView.findViewById(R.id.st_error_message);
        retryButton = rootView.findViewById(R.id.st_error_retry);
        errorView = rootView.findViewById(R.id.st_error);
        loadingView = rootView.findViewById(R.id.st_loading);
        addressLayout = rootView.findViewById(R.id.st_address_layout);
        loadingView.setDarkLoading(false);
        // The sheet outlives the view, so a recreated view needs it attached again. When
        // showReviews runs before the view exists, this is where its sheet gets attached.
        if(reviewSheet != null) {
            reviewSheet.attachTo(rootView);
        }
        loadHomeContent();
        updateAddressText();
        addressContainer.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void doOnClick(View v) {
                showAddressPicker();
            }
        });
        retryButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void doOnClick(View v) {
                loadHomeContent();
            }
        });

        // Half the measured height gives fully rounded ends, for example a 96 px tall container
        // gets a 48 px radius.
        int cornerRadius = ScreenUtils.INSTANCE.getViewHeight(addressContainer) / 2;
        ButtonStyler.ButtonStyleApplier.applyStyle(getResources().getColor(R.color.white10pc),
                getResources().getColor(R.color.white20pc), getResources().getColor(R.color.white10pc),
                getResources().getColor(R.color.white20pc), cornerRadius, addressContainer, false);
        FontProvider.FontManager.getInstance().applyFont(FontStyle.SANS_LIGHT, addressLink, addressText);

        addressLink.setText(ScreenUtils.INSTANCE.applyRelativeSize(getResources().getString(R.string.home_servicesNear), .75f));

        // Honours a hide() call made before the view existed, since hide only records the flag
        // when rootView is null.
        if (!visible) {
            rootView.setVisibility(View.GONE);
        }

        // Runs after inflation so the address layout can be measured to centre it.
        updateTopMargin();
        return rootView;
    }

    /**
     * Kept outside the view's lifetime so show and hide can be called whether or not the view
     * exists.
     */
    private boolean visible = true;

    /**
     * Builds an Order from the selection, looks up its address and recovery state in the
     * background, and opens a review sheet whose items appear once recovery succeeds. If the view
     * does not exist yet, onCreateView attaches the sheet later.
     */
    public void showReviews(OrderSelection selection) {
        Order order = new Order();
        order.setRestaurantId(selection.getRestaurantId());
        order.setSessionId(selection.getSessionId());
        order.setOrderTypeId(selection.getOrderTypeId());
        order.setCategory(selection.getCategory());
        order.setItem(new OrderItem(appState().getDefaultSettings()));
        Chain chain = new Chain();
        chain.setId(selection.getChainId());
        order.setChain(chain);
        // Stops any earlier review lookup and clears its order, so a late result from a previous
        // selection cannot fill this sheet.
        cancelPendingTasks();
        lastOrder = null;
        if(selection != null && ReviewSheetFactory.isReviewable(order)) {
            final ReviewRequest request = new ReviewRequest(order);
            // A fresh source for each reviewable selection, so cancelPendingTasks stops only this
            // lookup.
            cancellationToken = new CancellationTokenSource();
            appState().getAddressService().lookupAddress(selection.getSessionId(), selection.getChainId(), cancellationToken.getToken())
                    .continueWith(new Continuation<Order, Void>() {
                        @Override
                        public Void then(Task<Order> task) {
                            // Failed, cancelled or empty lookups register no recovery, so
                            // lastOrder stays null and getReviews keeps returning null.
                            if(task.isCompleted() && !task.isFaulted() && !task.isCancelled() && task.getResult() != null) {
                                final Order order = task.getResult();
                                RecoveryCallback callback = new RecoveryCallback() {
                                    @Override
                                    public void onRecoveredSuccess() {
                                        // Stores the looked-up order, not the one built from the
                                        // selection, so getReviews reads from the recovered data.
                                        lastOrder = order;
                                        request.attachOrder(order);
                                    }

                                    @Override
                                    public void onRecoveredError() {
                                        lastOrder = null;
                                    }
                                };

                                // The callback goes through a proxy created by ProxyFactory, and
                                // the proxy is what the recovery service gets; the field keeps it
                                // for as long as the fragment exists.
                                recoveryProxy = ProxyFactory.create(callback, RecoveryProxy.class);
                                appState().getRecoveryService().registerRecovery(order.getRestaurantId(), order.getSessionId(), recoveryProxy);
                            }
                            return null;
                        }
                    });

            // The done listener and the action click both lead to dismissReviews; the action click
            // first detaches the selection's order from the request.
            reviewSheet = ReviewSheetFactory.create(getContext(), appState(), SheetPosition.BOTTOM, selection.getSelectionMode(), order, new OnDoneListener() {
                @Override
                public void done() {
                    dismissReviews();
                }
            }, request, new ReviewListener() {
                @Override
                public View.OnClickListener getActionListener() {
                    return new OnSingleClickListener() {
                        @Override
                        protected void doOnClick(View v) {
                            request.detachOrder(order);
                            dismissReviews();
                        }
                    };
                }

                @Override
                public List<ReviewItem> getReviews() {
                    return lastOrder != null ? ReviewSheetFactory.getReviewItems(lastOrder) : null;
                }
            }, true);

            // Navigation is hidden only when the sheet can be shown right away. A sheet built
            // before the view exists is attached in onCreateView without hiding navigation.
            if(rootView != null && reviewSheet != null) {
                if(getActivity() != null && getActivity() instanceof HomeHost) {
                    ((HomeHost) getActivity()).hideNavigation();
                }
                reviewSheet.attachTo(rootView);
            }
        }
    }

    /**
     * Finds the current location for an open address picker; with immediate it is picked.
     */
    public void updateAddressPicker(boolean immediate) {
        if (addressPicker != null) {
            addressPicker.refresh(immediate);
        }
    }

    /**
     * Returns false when no address picker is open, so the caller can tell whether the change
     * applied.
     */
    public boolean setAddressPickerEnabled(boolean enabled) {
        if(addressPicker != null) {
            addressPicker.setEnabled(enabled);
            return true;
        }
        return false;
    }

    /**
     * Returns true when a back press is consumed. The limited picker comes first, then the address
     * picker, then the review sheet. Whenever one of the two pickers exists, the press is consumed
     * even if close is not called. For the review sheet, the first press tries to collapse it, and
     * if collapse returns false it is dismissed.
     */
    public boolean handleBack() {
        if(limitedPicker != null) {
            if(!limitedPicker.isOpen()) {
                limitedPicker.close();
            }
            return true;
        }
        if(addressPicker != null) {
            if(!addressPicker.isExpanded()) {
                addressPicker.close();
            }
            return true;
        } else if(reviewSheet != null) {
            if(!reviewSheet.collapse()) {
                dismissReviews();
            }
            return true;
        }
        return false;
    }

    /**
     * Reloads the order types and refreshes the label. The address itself is read back from the
     * store, not from the parameter.
     */
    public void onAddressChanged(Address address) {
        loadHomeContent();
        updateAddressText();
    }

    /**
     * Before the view exists this only sets the flag, and onCreateView applies it.
     */
    public void show() {
        visible = true;
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        visible = false;
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the order types for the current address. The spinner appears only after a 100 ms
     * delay, so fast responses never flash it. Does nothing unless the activity is a HomeHost,
     * which setOrderTypes needs.
     */
    private void loadHomeContent() {
        if (getActivity() instanceof HomeHost) {
            final Runnable loadingRunnable = new Runnable() {
                @Override
                public void run() {
                    // hide real content
                    orderTypeView.setVisibility(View.GONE);

                    // show loading view
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.start();
                }
            };
            // Stored as a view tag so the completion callback can remove this exact runnable
            // before it fires.
            orderTypeView.setTag(com.lormevo.android.widgets.R.id.loading_runnable, loadingRunnable);
            orderTypeView.postDelayed(loadingRunnable, 100);
            // Hides any earlier error, so pressing retry starts again from a clean state.
            errorView.setVisibility(View.GONE);
            appState().getApiService().loadHomeContent(getCurrentAddress())
                    .continueWith(new Continuation<HomeContent, Void>() {
                        @Override
                        public Void then(Task<HomeContent> task) {
                            if (task.isCompleted() && !task.isFaulted() && !task.isCancelled()) {
                                orderTypeView.setOrderTypes(task.getResult().header, task.getResult().orderTypes, (HomeHost) getActivity());
                                Runnable loadingRunnable = (Runnable) orderTypeView.getTag(com.lormevo.android.widgets.R.id.loading_runnable);
                                if (loadingRunnable != null) {
                                    orderTypeView.removeCallbacks(loadingRunnable);
                                }
                                // GONE here means the delayed runnable already swapped in the
                                // spinner. A response that arrived within 100 ms leaves the
                                // buttons as they were, with no fade.
                                if (orderTypeView.getVisibility() == View.GONE) {
                                    // remove loading views, show content
                                    loadingView.setVisibility(View.GONE);
                                    loadingView.stop();
                                    orderTypeView.setAlpha(0f);
                                    orderTypeView.setVisibility(View.VISIBLE);
                                    orderTypeView.animate().alpha(1f).start();
                                }
                            } else if (task.isFaulted()) {
                                // Uses the runnable captured in this call rather than the tag,
                                // since a later load may have replaced the tag.
                                orderTypeView.removeCallbacks(loadingRunnable);
                                orderTypeView.setVisibility(View.GONE);
                                loadingView.setVisibility(View.GONE);
                                loadingView.stop();
                                errorView.setVisibility(View.VISIBLE);
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * When the feature flag is off, the whole address layout is hidden and no text is set.
     */
    private void updateAddressText() {
        if (FeatureFlags.isBrandedOnboardingEnabled()) {
            if (getCurrentAddress() != null) {
                // A near-me address shows a fixed current-location label instead of a formatted
                // street address.
                String formattedAddress = getCurrentAddress().getSource() == Address.Source.NEAR_ME ? getString(R.string.home_chosen_address_current_location) :
                        AddressFormatter.format(getCurrentAddress(), AddressFormatter.DEFAULT_FORMAT, getContext());
                float startSize = getResources().getDimension(R.dimen.text_size_medium);
                float minSize = getResources().getDimension(R.dimen.text_size_micro);
                addressText.setText(formattedAddress);
                // Shrinks the text from the medium size down to at most the micro size, so it fits
                // the screen width minus four large margins.
                ScreenUtils.INSTANCE.fitTextToWidth(Logger.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.large_margin) * 4,
                        addressText, startSize, minSize, false);
            } else {
                addressText.setText(getString(R.string.home_noAddress));
            }
        } else {
            addressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a new picker over the activity's content view each time. A chosen address is saved to
     * the store first, so the reload in onAddressChanged reads it back as current.
     */
    private void showAddressPicker() {
        AddressPickerListener listener = new AddressPickerListener() {
            @Override
            public void onAddressSelected(Address address) {
                appState().getAddressStore().saveAddress(address);
                onAddressChanged(address);
            }

            @Override
            public Task<Boolean> checkAddress(Address address) {
                return validateAddress(address, this);
            }
        };
        addressPicker = new AddressPicker(getActivity(), listener, appState().getAddressConfig());
        Address address = getCurrentAddress();
        addressPicker.setSelection(appState().getLocationProvider(), address);
        addressPicker.show((ViewGroup) getActivity().findViewById(android.R.id.content));
        addressPicker.addOnCloseListener(new OnCloseListener() {
            @Override
            public void onClose() {
                // Clearing the field lets handleBack and updateAddressPicker see that no picker is
                // open.
                addressPicker = null;
            }
        });
    }

    /**
     * Resolves true when the picker may accept the address. Guests skip the lookup. A failed or
     * cancelled lookup also resolves true, so a lookup error never blocks a choice.
     */
    private Task<Boolean> validateAddress(final Address address, final AddressPickerListener listener) {
        final TaskCompletionSource<Boolean> completion = new TaskCompletionSource<>();
        if (App.getInstance().isGuest()) {
            completion.setResult(true);
        } else {
            appState().getAddressStore().logAddressSelection(address, "Address Picker");
            appState().getApiService().lookupServiceArea(address.getLatitude(), address.getLongitude())
                    .continueWith(new Continuation<AddressLookup, Void>() {
                        @Override
                        public Void then(Task<AddressLookup> task) {
                            AddressLookup lookup;
                            if (task.isCompleted() && !task.isFaulted() && !task.isCancelled()) {
                                lookup = task.getResult();
                                if (lookup != null && lookup.hasServiceArea()) {
                                    // The warning opens for any address that has a service area,
                                    // even one that ends up accepted.
                                    showServiceAreaWarning(lookup, address);
                                }
                                // Only a no-service match rejects the address; a null lookup or
                                // any other area resolves true.
                                if (lookup != null && ServiceArea.NO_SERVICE.matches(lookup.getServiceArea())) {
                                    completion.setResult(false);
                                } else {
                                    completion.setResult(true);
                                }
                            } else {
                                completion.setResult(true);
                            }
                            return null;
                        }
                    });
        }
        return completion.getTask();
    }

    /**
     * Opens the limited picker for the looked-up area. Postcodes typed there are verified against
     * the chosen address's coordinates.
     */
    private void showServiceAreaWarning(AddressLookup lookup, final Address address) {
        limitedPicker = new LimitedPicker(getContext());
        limitedPicker.addOnCloseListener(new OnCloseListener() {
            @Override
            public void onClose() {
                // Clearing the field lets handleBack fall through to the address picker and review
                // sheet.
                limitedPicker = null;
            }
        });
        limitedPicker.open(new LimitationsEvent().setSource(LimitationsEvent.Screen.ADDRESS_PICKER), lookup,
                new LimitedPickerListener() {
                    @Override
                    public void onCloseRequested() {
                        limitedPicker.close();
                    }

                    @Override
                    public Task<Boolean> validate(String postcode) {
                        return appState().getApiService().verifyPostcode(postcode, address.getLatitude(), address.getLongitude(), address);
                    }
                }, appState().getDefaultSettings().getRegion());
        limitedPicker.show((ViewGroup) getActivity().findViewById(android.R.id.content));
    }

    // centers the address layout in the height left free by the order type buttons
    private void updateTopMargin() {
        int height = ScreenUtils.INSTANCE.getViewHeight(addressLayout);
        int margin = getResources().getDimensionPixelSize(R.dimen.big_margin);
        // One browse button's height stands for each of three stacked buttons.
        int totalHeight = (HomeOrderTypeView.measureBrowseButtonHeight(getContext()) * 3)
                + (margin * 4);
        int availableSpace = LayoutUtils.getContentHeight(getContext()) - totalHeight;
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) addressLayout.getLayoutParams();
        layout.topMargin = TOP_OFFSET_PX + (availableSpace - height) / 2;
    }

    /**
     * Cancels the review lookup and restores navigation before the dismiss animation starts. The
     * sheet is removed and its field cleared only when that animation calls back.
     */
    private void dismissReviews() {
        cancelPendingTasks();
        if (getActivity() != null && getActivity() instanceof HomeHost) {
            ((HomeHost) getActivity()).showNavigation();
        }
        if (reviewSheet != null) {
            reviewSheet.dismiss(new Runnable() {
                @Override
                public void run() {
                    rootView.removeView(reviewSheet);
                    reviewSheet = null;
                }
            });
        }
    }

    /**
     * The source is not cleared after cancel, and showReviews replaces it only for a reviewable
     * selection.
     */
    private void cancelPendingTasks() {
        if (cancellationToken != null) {
            cancellationToken.cancel();
        }
    }

    private Address getCurrentAddress() {
        return appState().getAddressStore().getCurrentAddress();
    }

    private AppState appState() {
        return App.getInstance().getAppState();
    }

    private RecoveryProxy recoveryProxy;

}
