/*
 * Checks the app's services through the one AppState held by App.getInstance(), with the Backend
 * rule in place: shop search with a delivery check, service-area and postcode lookups, forward and
 * reverse geocoding, cancellation and error reporting, location updates, and what survives a
 * rebuilt AppState. Each service call returns a bolts Task. The tests block on it with
 * Backend.await, or poll with Backend.awaitUntil, so assertions run only once the asynchronous
 * work has ended. The geography rests on two points, one inside the served centre and one in no
 * area, and every test picks its expectation from which of the two it asks about.
 */
package com.evleto.android.core.state;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Pair;

import com.evleto.android.connectivity.ApiError;
import com.evleto.android.core.App;
import com.evleto.android.core.Backend;
import com.evleto.android.core.data.ShopListItem;
import com.evleto.android.core.filter.DeliveryCheck;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.AddressLookup;
import com.evleto.android.core.model.DeliveryZone;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.model.ServiceArea;
import com.evleto.android.core.state.location.LocationPermission;
import com.lormevo.android.widgets.util.Geocoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import bolts.CancellationTokenSource;
import bolts.Task;

import static com.evleto.android.core.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    // Inside the centre of Brasov, which the stand-in's shops deliver to, and a point in no area.
    private static final double CENTRE_LAT = 45.6427, CENTRE_LON = 25.5887;
    /**
     * A point in no service area, so a search there counts zero shops and an area lookup there
     * answers NO_SERVICE.
     */
    private static final double OUTSIDE_LAT = 45.60, OUTSIDE_LON = 25.70;

    /**
     * JUnit applies the Backend rule around every test; the other tests reach the same server as
     * backend.stub, stopping and restarting it.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Services are reached only through this AppState; the restart test builds a second one to
     * read back what this one saved.
     */
    private final AppState appState = App.getInstance().getAppState();

    @Test
    public void shopSearchKeepsShopsDeliveringToThePointAndReportsTheTotal() throws Exception {
        SearchLocation centre = new SearchLocation(CENTRE_LAT, CENTRE_LON, Address.Source.NEAR_ME);
        final List<String> checked = new ArrayList<>();
        // Records every shop id it is asked about and accepts shops whose zones contain the
        // centre, except the first shop checked. The total must equal the number of checks, which
        // shows the filter saw every counted shop, and the list must be one shorter; with 3 shops,
        // for example, the result is 3 checks and 2 items.
        DeliveryCheck<Shop> check = new DeliveryCheck<Shop>() {
            @Override
            public boolean matches(Shop shop) {
                checked.add(shop.getId());
                // On the first call checked.get(0) is the id just added, so the first shop is
                // always refused; later calls compare against that same first id.
                return DeliveryZone.findForLocation(shop.getDeliveryZones(), CENTRE_LAT, CENTRE_LON) != null
                        && !shop.getId().equals(checked.get(0));
            }
        };
        Pair<List<ShopListItem>, Integer> result = await(appState.getOrderService()
                .searchShops(ExpeditionType.DELIVERY, centre, check, null)).getResult();
        // At least two, so that one shop is still listed after the first is dropped.
        assertTrue(result.second >= 2);
        assertEquals((int) result.second, checked.size());
        assertEquals(result.second - 1, result.first.size());
        for (ShopListItem shop : result.first) {
            assertTrue(DeliveryZone.findForLocation(shop.getDeliveryZones(), CENTRE_LAT, CENTRE_LON) != null);
        }

        // A null check and a null cancellation token are accepted. For the point outside every
        // area the total is zero.
        Task<Pair<List<ShopListItem>, Integer>> outside = await(appState.getOrderService()
                .searchShops(ExpeditionType.DELIVERY, new SearchLocation(OUTSIDE_LAT, OUTSIDE_LON, Address.Source.NEAR_ME), null, null));
        assertEquals(0, (int) outside.getResult().second);
    }

    @Test
    public void areaLookupsAndPostcodesAnswerByTheAreaOfThePoint() throws Exception {
        AddressLookup centre = await(appState.getApiService().lookupServiceArea(CENTRE_LAT, CENTRE_LON)).getResult();
        // A lookup inside the centre is valid and names a real area; outside, it is invalid and
        // matches NO_SERVICE.
        assertTrue(centre.isValid());
        assertFalse(ServiceArea.NO_SERVICE.matches(centre.getServiceArea()));
        AddressLookup outside = await(appState.getApiService().lookupServiceArea(OUTSIDE_LAT, OUTSIDE_LON)).getResult();
        assertFalse(outside.isValid());
        assertTrue(ServiceArea.NO_SERVICE.matches(outside.getServiceArea()));

        Address address = new Address();
        // The padded postcode is trimmed and written into the given Address when it is accepted
        // for the centre; a postcode not served there returns false.
        assertTrue(await(appState.getApiService().verifyPostcode(" 500030 ", CENTRE_LAT, CENTRE_LON, address)).getResult());
        assertEquals("500030", address.getPostcode());
        assertFalse(await(appState.getApiService().verifyPostcode("900000", CENTRE_LAT, CENTRE_LON, address)).getResult());
    }

    @Test
    public void geocodingFindsAnAddressLineAndReportsNothingAsZero() throws Exception {
        // Each Geocoder reports through its callback; an address it cannot find is reported as
        // latitude and longitude 0.
        final List<double[]> points = new ArrayList<>();
        new Geocoder((latitude, longitude) -> points.add(new double[]{latitude, longitude}), "local-maps-key")
                .execute("Strada Republicii 10, Brasov");
        new Geocoder((latitude, longitude) -> points.add(new double[]{latitude, longitude}), "local-maps-key")
                .execute("Nowhere Street 1, Atlantis");
        // The two lookups finish in any order, so the test waits for both and then tells them
        // apart by a non-zero latitude.
        Backend.awaitUntil(() -> points.size() == 2);
        double[] found = points.get(0)[0] != 0 ? points.get(0) : points.get(1);
        double[] missing = points.get(0)[0] != 0 ? points.get(1) : points.get(0);
        // Allows 0.05 degrees around the centre's latitude.
        assertEquals(45.64, found[0], 0.05);
        assertEquals(0, missing[0], 0);
        assertEquals(0, missing[1], 0);

        // Reverse geocoding the found point gives back the city; the point outside every area
        // gives a null result rather than an error.
        Address reversed = await(appState.getLocationProvider().reverseGeocode(found[0], found[1], null)).getResult();
        assertEquals("Brasov", reversed.getCity());
        assertNull(await(appState.getLocationProvider().reverseGeocode(OUTSIDE_LAT, OUTSIDE_LON, null)).getResult());
    }

    @Test
    public void cancelledRequestsEndCancelledAndFailuresCarryTheApiError() throws Exception {
        CancellationTokenSource source = new CancellationTokenSource();
        Task<?> search = appState.getOrderService().searchShops(ExpeditionType.PICKUP,
                new SearchLocation(CENTRE_LAT, CENTRE_LON, Address.Source.NEAR_ME), null, source.getToken());
        // Cancelling after the search has started still ends the Task as cancelled, not faulted.
        source.cancel();
        assertTrue(await(search).isCancelled());

        // A failed request faults its Task with an ApiError whose type tells why, here NOT_FOUND
        // for an unknown address.
        Task<?> missing = await(appState.getHotelStore().loadHotel("no-such-address", null));
        assertEquals(ApiError.ErrorType.NOT_FOUND, ((ApiError) missing.getError()).getErrorType());
    }

    @Test
    public void locationProviderDeliversFixesUntilStopped() {
        // No location permission is granted at the start of a test, and isBlocked follows the
        // shadow app's grants.
        assertTrue(LocationPermission.isBlocked());
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(LocationPermission.isBlocked());

        LocationManager manager = (LocationManager) App.getInstance().getSystemService(App.LOCATION_SERVICE);
        // With the GPS provider enabled, the provider's request is registered, so simulateLocation
        // reaches the listener.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final List<Location> fixes = new ArrayList<>();
        appState.getLocationProvider().requestLocation(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                fixes.add(location);
            }
        });
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(CENTRE_LAT);
        fix.setLongitude(CENTRE_LON);
        shadowOf(manager).simulateLocation(fix);
        // Listener callbacks are posted to the main looper; idling it delivers them before the
        // count is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
        assertEquals(CENTRE_LAT, fixes.get(0).getLatitude(), 0);

        // After stopLocationUpdates the same simulated location is sent again, and the count must
        // stay at 1.
        appState.getLocationProvider().stopLocationUpdates();
        shadowOf(manager).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
    }

    @Test
    public void locationHistoryAndCurrentAddressSurviveARestart() {
        SearchLocation first = new SearchLocation("Strada Lunga 3", "Brasov", "500035", Address.Source.USER_ADDRESS);
        SearchLocation second = new SearchLocation("Strada Republicii 10", "Brasov", "500030", Address.Source.USER_ADDRESS);
        // Saving first, second, then first again leaves two recent entries, so a repeated location
        // is not added twice, and the last one saved becomes the last location.
        appState.getLocationHistory().saveLocation(first, "Splash");
        appState.getLocationHistory().saveLocation(second, "Splash");
        appState.getLocationHistory().saveLocation(first, "Splash");
        appState.getAddressStore().saveAddress(second);

        // A fresh AppState over the same App reads only what was persisted, so every assertion
        // below checks storage, not memory.
        AppState restarted = new AppState(App.getInstance());
        assertEquals(first.getAddressLine(), restarted.getLocationHistory().getLastLocation().getAddressLine());
        assertEquals(2, restarted.getLocationHistory().getRecentLocations().size());
        assertEquals("Strada Republicii 10", restarted.getAddressStore().getCurrentAddress().getStreet());
        // The user id is stored too, so the rebuilt state has the same user.
        assertEquals(appState.getUser().getId(), restarted.getUser().getId());
    }
}
