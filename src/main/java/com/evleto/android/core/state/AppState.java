/*
 * Creates one instance of each platform service and holds the changing session data: user, carts,
 * selected chain and menu. The constructor first settles the guest user, then reads the default
 * region from app settings, then creates a single ApiClient on the configured base URL and passes
 * it to every network service. Services that need another piece of state are built after it.
 * Getters return the same objects on every call, except getAddressConfig.
 */
package com.evleto.android.core.state;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.model.Cart;
import com.evleto.android.core.model.Chain;
import com.evleto.android.core.model.Menu;
import com.evleto.android.core.model.Region;
import com.evleto.android.core.model.User;
import com.evleto.android.core.state.location.AddressStore;
import com.evleto.android.core.state.location.HotelStore;
import com.evleto.android.core.state.location.LocationHistory;
import com.evleto.android.core.state.location.LocationProvider;
import com.evleto.android.core.state.location.LocationService;
import com.evleto.android.core.state.location.LocationState;
import com.evleto.android.core.state.service.AddressService;
import com.evleto.android.core.state.service.ApiConfig;
import com.evleto.android.core.state.service.ApiService;
import com.evleto.android.core.state.service.BrandSession;
import com.evleto.android.core.state.service.ChatService;
import com.evleto.android.core.state.service.ObjectStore;
import com.evleto.android.core.state.service.OrderManager;
import com.evleto.android.core.state.service.OrderService;
import com.evleto.android.core.state.service.PaymentManager;
import com.evleto.android.core.state.service.RecoveryService;
import com.evleto.android.core.state.service.TableService;
import com.evleto.android.connectivity.ApiClient;
import com.evleto.android.connectivity.utils.Settings;
import com.evleto.android.core.utils.AppSettings;

import java.util.UUID;

/**
 * The state of the running app (who orders, where, what is in the cart and from which chain's
 * menu) and the services that reach the platform. Until someone signs in, the user is a guest
 * whose id is kept across starts.
 */
public class AppState {

    /**
     * Storage key for the guest id, kept through App.getString and App.putString so the same guest
     * survives restarts.
     */
    private static final String GUEST_ID = "GuestId";

    private final Context context;
    private final Analytics analytics = new Analytics();
    private final AddressBook addressBook = new AddressBook();
    private final Session session = new Session();
    private final ObjectStore objectStore = new ObjectStore();
    private final ApiConfig apiConfig = new ApiConfig();
    private final DefaultSettings defaultSettings;
    private final LocationProvider locationProvider;
    private final LocationHistory locationHistory = new LocationHistory();
    private final LocationState locationState;
    private final LocationService locationService;
    private final AddressStore addressStore;
    private final HotelStore hotelStore;
    private final ApiService apiService;
    private final AddressService addressService;
    private final RecoveryService recoveryService;
    private final OrderService orderService;
    private final TableService tableService;
    private final ChatService chatService;
    private final PaymentManager paymentManager;
    private final BrandSession brandSession;
    /**
     * Field initializers run before the constructor body, so when this is built, user and every
     * service assigned in the constructor are still null.
     */
    private final OrderManager orderManager = new OrderManager(this);
    /**
     * Never null once the constructor ends: a guest at first, then whatever setUser stores.
     */
    private User user;
    /**
     * This field, checkoutCart, selectedChain and menu stay null until their setters are called.
     */
    private Cart cart;
    private Cart checkoutCart;
    private Chain selectedChain;
    private Menu menu;

    public AppState(Context context) {
        this.context = context;
        String guestId = App.getString(GUEST_ID);
        // Only the first start has no stored id. A random UUID is made then and saved, and later
        // starts reuse it.
        if (guestId == null) {
            guestId = UUID.randomUUID().toString();
            App.putString(GUEST_ID, guestId);
        }
        user = User.guest(guestId);

        Settings settings = AppSettings.getSettings();
        // The default region comes from three app settings keys: code, name and currency.
        defaultSettings = new DefaultSettings(new Region(settings.getString("app.region.code"),
                settings.getString("app.region.name"), settings.getString("app.region.currency")));
        // apiConfig is a field initializer, so its base URL is ready here. Every service below
        // shares this one client.
        ApiClient client = new ApiClient(apiConfig.getBaseUrl());
        // The location provider takes the API configuration, not the client.
        locationProvider = new LocationProvider(context, apiConfig);
        locationState = new LocationState(client, defaultSettings);
        locationService = new LocationService(client);
        // Must follow locationState, which it wraps.
        addressStore = new AddressStore(locationState);
        hotelStore = new HotelStore(client);
        apiService = new ApiService(client);
        addressService = new AddressService(client);
        recoveryService = new RecoveryService(client);
        orderService = new OrderService(client);
        tableService = new TableService(client);
        chatService = new ChatService(client);
        // This and brandSession receive this AppState before the constructor has returned.
        paymentManager = new PaymentManager(client, this);
        brandSession = new BrandSession(client, this);
    }

    public String getAppName() {
        return context.getString(R.string.app_name);
    }

    public String getAppVersion() {
        try {
            // Looks up this app's own package to read its version name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get null when the package lookup fails.
            return null;
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        // Replaces the guest user. The stored guest id stays in storage.
        this.user = user;
    }

    public AddressBook getAddressBook() {
        return addressBook;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    /**
     * The cart being checked out, which may differ from the one being filled.
     */
    public Cart getCheckoutCart() {
        return checkoutCart;
    }

    public void setCheckoutCart(Cart checkoutCart) {
        this.checkoutCart = checkoutCart;
    }

    public Chain getSelectedChain() {
        return selectedChain;
    }

    public void setSelectedChain(Chain chain) {
        this.selectedChain = chain;
    }

    /**
     * The menu of the selected chain's restaurant.
     */
    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public Session getSession() {
        return session;
    }

    public ObjectStore getObjectStore() {
        return objectStore;
    }

    public ApiConfig getApiConfig() {
        return apiConfig;
    }

    public DefaultSettings getDefaultSettings() {
        return defaultSettings;
    }

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public LocationHistory getLocationHistory() {
        return locationHistory;
    }

    public LocationState getLocationState() {
        return locationState;
    }

    public LocationService getLocationService() {
        return locationService;
    }

    public AddressConfig getAddressConfig() {
        // Builds a new wrapper on each call, but around the same address book and history objects,
        // so it reflects later changes to them.
        return new AddressConfig(addressBook, locationHistory);
    }

    public AddressStore getAddressStore() {
        return addressStore;
    }

    public HotelStore getHotelStore() {
        return hotelStore;
    }

    public ApiService getApiService() {
        return apiService;
    }

    public AddressService getAddressService() {
        return addressService;
    }

    public RecoveryService getRecoveryService() {
        return recoveryService;
    }

    public OrderService getOrderService() {
        return orderService;
    }

    public TableService getTableService() {
        return tableService;
    }

    public ChatService getChatService() {
        return chatService;
    }

    public PaymentManager getPaymentManager() {
        return paymentManager;
    }

    public BrandSession getBrandSession() {
        return brandSession;
    }

    public OrderManager getOrderManager() {
        return orderManager;
    }
}
