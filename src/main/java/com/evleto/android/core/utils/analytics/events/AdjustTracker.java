/*
 * Sends app analytics events to the Adjust SDK. initialize configures and starts the SDK and
 * forwards activity resume and pause to it. Each track method builds an AdjustEvent from an
 * EventType token, fills it through shared private helpers, then hands it to Adjust.trackEvent.
 * The helpers mostly write each value twice, once as a callback parameter and once as a partner
 * parameter. addSessionParameters and the user_id writes instead set session-wide parameters on
 * the Adjust SDK, so those values also attach to later events whose method never sets them.
 * initialize must run before any track call.
 */
package com.evleto.android.core.utils.analytics.events;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.evleto.android.connectivity.ApiError;
import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.data.ShopListItem;
import com.evleto.android.core.state.AppState;
import com.evleto.android.core.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdjustTracker {

	/**
	 * Created lazily by getInstance on first use; the tracker has no other fields, so every value
	 * it sends is kept by the SDK and not here.
	 */
	private static AdjustTracker instance = null;

	private AdjustTracker() {
	}

	public static AdjustTracker getInstance() {
		if (instance == null) {
			instance = new AdjustTracker();
		}

		return instance;
	}

	public void initialize(Application application) {

		// Production only for the release build of the production flavor running against the prod settings
		String environment;
		// Production is picked only when the settings environment is "prod"; every other
		// environment value sends events to the sandbox.
		if ("lormeVoProd".equals("lormeVoProd") && "release".equals("release") && AppSettings.getSettings().getEnvironment().equals("prod")) {
			environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		} else {
			environment = AdjustConfig.ENVIRONMENT_SANDBOX;
		}

		AdjustConfig config = new AdjustConfig(application, AppSettings.getSettings().getString("app.adjust.token"), environment);

		// Lets the SDK keep sending queued events while the app is in the background.
		config.setSendInBackground(true);
		config.setLogLevel(LogLevel.VERBOSE);

		config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
			@Override
			public void onAttributionChanged(AdjustAttribution attribution) {
				Log.d("example", "Attribution: " + attribution.toString());
			}
		});

		// Returning false tells the SDK not to open deferred deep links it receives.
		config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
			@Override
			public boolean launchReceivedDeeplink(Uri deeplink) {
				return false;
			}
		});

		// The SDK is started before the observer is registered, so the first forwarded onResume
		// already finds a started SDK.
		Adjust.onCreate(config);

		final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new LifecycleObserver();

		// Each call registers another observer, so initialize should run once per process or
		// resume and pause would be forwarded more than once.
		application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	public void handleOpenUrl(Uri url, Context context) {
		// Passes an opened deep link URL to the SDK so that the app open can be attributed.
		Adjust.appWillOpenUrl(url, context);
	}

	/**
	 * Sends an event with no event-level parameters; session parameters are refreshed first, so
	 * this event and later ones carry the current user, city, language and app version.
	 */
	public void trackEvent(EventType event) {
		AdjustEvent adjustEvent = new AdjustEvent(event.getToken());

		addSessionParameters();

		Adjust.trackEvent(adjustEvent);
	}

	/**
	 * Unlike trackVendorList, this does not refresh session parameters, so the event carries
	 * whatever session values were last set.
	 */
	public void trackSearch(List<ShopListItem> vendors, String filters, String query) {
		AdjustEvent event = new AdjustEvent(EventType.SEARCH.getToken());

		addSearchParameters(event, vendors, filters, query);

		Adjust.trackEvent(event);
	}

	public void trackUserEvent(EventType event, String userId) {
		AdjustEvent adjustEvent = new AdjustEvent(event.getToken());

		// Set as a session parameter, not on the event, so the id stays attached to every later
		// event until something overwrites it.
		Adjust.addSessionCallbackParameter("user_id", userId);
		Adjust.trackEvent(adjustEvent);
	}

	public void trackVendorList(List<ShopListItem> vendors) {
		AdjustEvent adjustEvent = new AdjustEvent(EventType.VIEW_VENDOR_LIST.getToken());

		addSessionParameters();
		// filters and query are null here, so addSearchParameters leaves out category and
		// search_query.
		addSearchParameters(adjustEvent, vendors, null, null);

		Adjust.trackEvent(adjustEvent);
	}

	public void trackVendorView(Shop vendor, List<String> cuisineNames) {
		AdjustEvent event = new AdjustEvent(EventType.VIEW_VENDOR.getToken());

		addVendorPartnerParameters(event, vendor, cuisineNames);

		Adjust.trackEvent(event);
	}

	public void trackAddToCart(Shop vendor, List<String> cuisineNames) {
		AdjustEvent event = new AdjustEvent(EventType.ADD_TO_CART.getToken());

		addVendorPartnerParameters(event, vendor, cuisineNames);

		Adjust.trackEvent(event);
	}

	public void trackProceedToCheckout(Shop vendor, List<String> cuisineNames) {
		AdjustEvent event = new AdjustEvent(EventType.PROCEED_TO_CHECKOUT.getToken());

		addVendorPartnerParameters(event, vendor, cuisineNames);

		Adjust.trackEvent(event);
	}

	/**
	 * apiError must be non-null because its type is read before anything is sent. Stale data is
	 * reported as "outdated"; any other type is sent as its numeric code, e.g. a type whose code
	 * is 409 gives "409".
	 */
	public void trackVoucherRejected(String voucherId, ApiError apiError) {
		AdjustEvent event = new AdjustEvent(EventType.VOUCHER_REJECTED.getToken());

		String reason;
		switch (apiError.getErrorType()) {
			case STALE_DATA:
				reason = "outdated";
				break;
			default:
				reason = String.valueOf(apiError.getErrorType().getCode());
				break;
		}

		event.addCallbackParameter("voucher_id", voucherId);
		event.addCallbackParameter("voucher_rejection_reason", reason);

		event.addPartnerParameter("voucher_id", voucherId);
		event.addPartnerParameter("voucher_rejection_reason", reason);

		Adjust.trackEvent(event);
	}

	/**
	 * Session parameters are refreshed before the order parameters, so a non-empty user id from
	 * orderDetails overwrites the app-state user id set just before.
	 */
	public void trackRealAcquisition(OrderDetails orderDetails) {
		AdjustEvent event = new AdjustEvent(EventType.REAL_ACQUISITION.getToken());

		addSessionParameters();
		addOrderParameters(event, orderDetails);

		Adjust.trackEvent(event);
	}

	public void trackOrder(OrderDetails orderDetails) {
		AdjustEvent event = new AdjustEvent(EventType.ORDER.getToken());

		addSessionParameters();
		addOrderParameters(event, orderDetails);

		event.addPartnerParameter("fb_content_id", orderDetails.getVendor().getId());
		event.addPartnerParameter("fb_content_type", "product");
		event.addPartnerParameter("fb_currency", "RON");

		// Revenue uses the unrounded total, while total_transaction carries it rounded to two
		// decimals.
		event.setRevenue(orderDetails.getTotal(), "RON");
		event.setOrderId(orderDetails.getOrder().getId());

		Adjust.trackEvent(event);
	}

	/**
	 * Session parameters are not refreshed here; is_acquisition is sent as "true" or "false" from
	 * firstOrder.
	 */
	public void trackOrderWithVoucher(OrderDetails orderDetails, boolean firstOrder) {
		AdjustEvent event = new AdjustEvent(EventType.ORDER_WITH_VOUCHER.getToken());

		addOrderParameters(event, orderDetails);

		event.addCallbackParameter("is_acquisition", String.valueOf(firstOrder));
		event.addPartnerParameter("is_acquisition", String.valueOf(firstOrder));

		Adjust.trackEvent(event);
	}

	public void trackOrderPickup(OrderDetails orderDetails, boolean firstOrder) {
		AdjustEvent event = new AdjustEvent(EventType.ORDER_PICKUP.getToken());

		addOrderParameters(event, orderDetails);

		event.addCallbackParameter("is_acquisition", String.valueOf(firstOrder));
		event.addPartnerParameter("is_acquisition", String.valueOf(firstOrder));

		Adjust.trackEvent(event);
	}

	public void trackRealAcquisitionPickup(OrderDetails orderDetails) {
		AdjustEvent event = new AdjustEvent(EventType.REAL_ACQUISITION_PICKUP.getToken());

		addOrderParameters(event, orderDetails);

		Adjust.trackEvent(event);
	}

	/**
	 * The rating is sent as its decimal text, e.g. 4 becomes "4", as both a callback and a partner
	 * parameter.
	 */
	public void trackRateOrder(String orderId, Shop vendor, List<String> cuisineNames, int rating) {
		AdjustEvent event = new AdjustEvent(EventType.RATE_ORDER.getToken());

		event.addCallbackParameter("transaction_id", orderId);
		addVendorParameters(event, vendor, cuisineNames);
		event.addCallbackParameter("rating", String.valueOf(rating));

		event.addPartnerParameter("rating", String.valueOf(rating));

		Adjust.trackEvent(event);
	}


	public void forgetUser() {
		// Asks the SDK to forget this user, using the application context rather than an activity.
		Adjust.gdprForgetMe(App.getInstance().getContext());
	}

	private void addOrderParameters(AdjustEvent event, OrderDetails orderDetails) {

		String expeditionTypeString;

		// Any expedition type other than DELIVERY or PICKUP, null included, is reported as
		// "eat_in".
		if (orderDetails.getExpeditionType() == ExpeditionType.DELIVERY) {
			expeditionTypeString = "delivery";
		} else if (orderDetails.getExpeditionType() == ExpeditionType.PICKUP) {
			expeditionTypeString = "pickup";
		} else {
			expeditionTypeString = "eat_in";
		}

		// A null or empty user id leaves any user_id session parameter set earlier unchanged.
		if (!TextUtils.isEmpty(orderDetails.getUserId())) {
			Adjust.addSessionCallbackParameter("user_id", orderDetails.getUserId());
		}

		addVendorParameters(event, orderDetails.getVendor(), orderDetails.getCuisineNames());

		// setOrder must already have been called on orderDetails, since a null order cannot give
		// its id for transaction_id.
		event.addCallbackParameter("transaction_id", orderDetails.getOrder().getId());
		event.addCallbackParameter("expedition_type", expeditionTypeString);

		event.addPartnerParameter("expedition_type", expeditionTypeString);

		if (orderDetails.getVoucher() != null) {
			event.addCallbackParameter("voucher_id", orderDetails.getVoucher().getId());
			// Locale.ENGLISH keeps a dot as the decimal separator on any device locale, so a value
			// of 12.5 is sent as "12.50".
			event.addCallbackParameter("voucher_value", String.format(Locale.ENGLISH, "%.2f", orderDetails.getVoucher().getValue()));

			event.addPartnerParameter("voucher_id", orderDetails.getVoucher().getId());
			event.addPartnerParameter("voucher_value", String.format(Locale.ENGLISH, "%.2f", orderDetails.getVoucher().getValue()));
		}

		event.addCallbackParameter("group_order", String.valueOf(orderDetails.isGroupOrder()));
		event.addCallbackParameter("total_transaction", String.format(Locale.ENGLISH, "%.2f", orderDetails.getTotal()));
		event.addCallbackParameter("currency", "RON");
		event.addCallbackParameter("payment_method", orderDetails.isCardPayment() ? "card" : "cash");

		event.addPartnerParameter("group_order", String.valueOf(orderDetails.isGroupOrder()));
		event.addPartnerParameter("total_transaction", String.format(Locale.ENGLISH, "%.2f", orderDetails.getTotal()));
		event.addPartnerParameter("currency", "RON");
		event.addPartnerParameter("payment_method", orderDetails.isCardPayment() ? "card" : "cash");
	}

	/**
	 * Adds the shared vendor fields plus the fb_content_id and fb_content_type partner keys, used
	 * by the view, add-to-cart and checkout events.
	 */
	private void addVendorPartnerParameters(AdjustEvent event, Shop vendor, List<String> cuisineNames) {

		addVendorParameters(event, vendor, cuisineNames);

		event.addPartnerParameter("fb_content_id", vendor.getId());
		event.addPartnerParameter("fb_content_type", "product");
	}


	private void addVendorParameters(AdjustEvent event, Shop vendor, List<String> cuisineNames) {

		// Cuisine names are sent as a quoted, comma separated list in brackets
		String cuisines = null;
		// Names are quoted and bracketed, so Pizza and Sushi become ["Pizza","Sushi"]; a null or
		// empty list leaves cuisines null, and that null is still passed for cuisine_names.
		if (cuisineNames != null && !cuisineNames.isEmpty()) {
			ArrayList<String> quotedCuisineList = new ArrayList<>();
			for(String cuisineName : cuisineNames) {
				quotedCuisineList.add("\"" + cuisineName + "\"");
			}
			cuisines = "[" + TextUtils.join(",", quotedCuisineList) + "]";
		}

		// vendor_name is sent only as a callback parameter; the partner parameters get ids, flags
		// and rating but no name.
		event.addCallbackParameter("vendor_name", vendor.getName());
		event.addCallbackParameter("vendor_id", vendor.getId());
		event.addCallbackParameter("chain_id", vendor.getChainId());
		// own_delivery is the inverse of platform delivery, sent as "true" or "false".
		event.addCallbackParameter("own_delivery", String.valueOf(!vendor.isPlatformDelivery()));
		event.addCallbackParameter("deal", "false");
		// A rating of zero or below leaves out both rating_score and rating_quantity, so an
		// unrated vendor sends no count either.
		if (vendor.getRating() > 0) {
			event.addCallbackParameter("rating_score", String.valueOf(vendor.getRating()));
			event.addCallbackParameter("rating_quantity", String.valueOf(vendor.getRatingCount()));
		}
		event.addCallbackParameter("cuisine_names", cuisines);


		event.addPartnerParameter("vendor_id", vendor.getId());
		event.addPartnerParameter("chain_id", vendor.getChainId());
		event.addPartnerParameter("own_delivery", String.valueOf(!vendor.isPlatformDelivery()));
		event.addPartnerParameter("deal", "false");
		if (vendor.getRating() > 0) {
			event.addPartnerParameter("rating_score", String.valueOf(vendor.getRating()));
			event.addPartnerParameter("rating_quantity", String.valueOf(vendor.getRatingCount()));
		}
		event.addPartnerParameter("cuisine_names", cuisines);
	}


	private void addSearchParameters(AdjustEvent event, List<ShopListItem> vendors, String filters, String query) {

		ArrayList<String> vendorIds = new ArrayList<>();
		ArrayList<String> vendorFBIds = new ArrayList<>();
		ArrayList<String> vendorNames = new ArrayList<>();
		ArrayList<String> chainIds = new ArrayList<>();

		// vendors must be non-null because it is iterated before any emptiness check.
		for (ShopListItem vendor : vendors) {
			chainIds.add("\"" + vendor.getChainId() + "\"");
			vendorIds.add("\"" + vendor.getId() + "\"");
			// fb_content_id keeps only the first ten ids; with 25 vendors, vendor_ids lists 25 and
			// fb_content_id lists 10.
			if (vendorFBIds.size() < 10) {
				vendorFBIds.add("\"" + vendor.getId() + "\"");
			}
			vendorNames.add("\"" + vendor.getName() + "\"");
		}


		// An empty list sends none of the list parameters, rather than an empty "[]".
		if (!vendors.isEmpty()) {
			event.addCallbackParameter("vendor_names", "[" + TextUtils.join(",", vendorNames) + "]");
			event.addCallbackParameter("vendor_ids", "[" + TextUtils.join(",", vendorIds) + "]");
			event.addCallbackParameter("chain_ids", "[" + TextUtils.join(",", chainIds) + "]");
		}

		if (!TextUtils.isEmpty(query)) {
			event.addCallbackParameter("search_query", query);
		}

		if (!TextUtils.isEmpty(filters)) {
			event.addCallbackParameter("category", filters);
		}

		if (!vendors.isEmpty()) {
			// vendor_names is not repeated as a partner parameter.
			event.addPartnerParameter("vendor_ids", "[" + TextUtils.join(",", vendorIds) + "]");
			event.addPartnerParameter("chain_ids", "[" + TextUtils.join(",", chainIds) + "]");
		}
		if (!TextUtils.isEmpty(query)) {
			event.addPartnerParameter("search_query", query);
		}

		if (!TextUtils.isEmpty(filters)) {
			event.addPartnerParameter("category", filters);
		}

		if (!vendors.isEmpty()) {
			event.addPartnerParameter("fb_content_id", "[" + TextUtils.join(",", vendorFBIds) + "]");
		}
		// fb_content_type is sent even when the vendor list is empty.
		event.addPartnerParameter("fb_content_type", "product");
	}

	private void addSessionParameters() {
		// Values are read from the app state on each call, so a changed address or language is
		// only sent after the next refresh; getUser() is dereferenced, so a user must be present.
		AppState appState = App.getInstance().getAppState();
		String appVersion = appState.getAppVersion();
		Address selectedAddress = appState.getAddressStore().getCurrentAddress();
		String language = App.getInstance().getContext().getString(R.string.misc_lang);

		// user_id is only a callback session parameter; the partner session parameters carry
		// country, city, language and version.
		Adjust.addSessionCallbackParameter("user_id", appState.getUser().getId());
		Adjust.addSessionCallbackParameter("country", "Romania");
		// With no selected address or an empty city, city is not written, so any city set by an
		// earlier call stays in place.
		if(selectedAddress != null && !TextUtils.isEmpty(selectedAddress.getCity())) {
			Adjust.addSessionCallbackParameter("city", selectedAddress.getCity());
		}
		Adjust.addSessionCallbackParameter("app_version", appVersion);
		Adjust.addSessionCallbackParameter("language", language);

		Adjust.addSessionPartnerParameter("country", "Romania");
		if(selectedAddress != null && !TextUtils.isEmpty(selectedAddress.getCity())) {
			Adjust.addSessionPartnerParameter("city", selectedAddress.getCity());
		}
		Adjust.addSessionPartnerParameter("language", language);
		Adjust.addSessionPartnerParameter("app_version", appVersion);
	}

	/**
	 * Forwards only resume and pause to the SDK; the other callbacks do nothing.
	 */
	private final static class LifecycleObserver implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}
	}
}
