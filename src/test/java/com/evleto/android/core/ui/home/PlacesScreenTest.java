/*
 * Tests the places panel of HomeActivity against the stub backend held by the Backend rule, with
 * Firebase Analytics replaced by a shadow. One test chooses a location and walks the flow: the
 * loading header, the shop list, tab switching, opening a shop, and going back to choosing a
 * location. Another reaches the list through the reservations button and through explore. A third
 * drives PlacesFilteredView directly: it checks the object filter, the analytics it reports, and
 * the error toast shown once the stub backend is stopped. Lists load off the main flow, so each
 * test polls with awaitUntil until the adapter has rows.
 */
package com.evleto.android.core.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evleto.android.core.App;
import com.evleto.android.core.Backend;
import com.evleto.android.core.R;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Filters;
import com.evleto.android.core.model.Shop;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.utils.analytics.SdkShadows;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.evleto.android.core.Backend.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SdkShadows.ShadowFirebaseAnalytics.class}, instrumentedPackages = {"com.google.firebase.analytics"})
public class PlacesScreenTest {

    // The rule owns the stub backend. The last test stops it and puts a new one in the rule's stub
    // field.
    @Rule
    public final Backend backend = new Backend();

    // One USER_ADDRESS location at Piata Sfatului, used both as the chosen location and as the
    // saved address.
    private final SearchLocation centre = new Gson().fromJson(
            "{\"street\":\"Piata Sfatului\",\"city\":\"Brasov\",\"latitude\":45.6427,\"longitude\":25.5887,\"source\":\"USER_ADDRESS\"}", SearchLocation.class);

    // The ListView is the first child of the home_places_list container; a different first child
    // makes this cast fail.
    private static ListView list(HomeActivity activity) {
        return (ListView) ((ViewGroup) activity.findViewById(R.id.home_places_list)).getChildAt(0);
    }

    @Test
    public void chosenLocationListsItsShopsUnderTheTabsAndATapOpensTheShop() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Choosing a pickup location shows the places panel at once. Its empty header reads the
        // loading text until shops arrive.
        activity.onLocationChosen(ExpeditionType.PICKUP, centre, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_places).getVisibility());
        assertEquals(activity.getString(R.string.misc_loading), ((TextView) activity.findViewById(R.id.pv_empty_header)
                .findViewById(R.id.pv_header_title)).getText().toString());
        // Shops come from the stub backend, so the test waits for a non-empty adapter.
        awaitUntil(() -> list(activity).getAdapter() != null && !list(activity).getAdapter().isEmpty());
        assertEquals(activity.getString(R.string.locationlist_pickup), ((TextView) activity.findViewById(R.id.pv_header)
                .findViewById(R.id.pv_header_title)).getText().toString());
        assertEquals("Piata Sfatului", ((TextView) activity.findViewById(R.id.pv_header).findViewById(R.id.pv_header_link)).getText().toString());

        // A tab tap moves the highlight at once and calls its listener after.
        activity.findViewById(R.id.hb_favorites).performClick();
        assertTrue(activity.findViewById(R.id.hb_favorites).isSelected());
        assertFalse(activity.findViewById(R.id.hb_nearby).isSelected());
        // Right after the tap the old adapter is still set. The favourites content appears only
        // once the looper idles.
        assertFalse(list(activity).getAdapter() == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) activity.findViewById(R.id.pv_empty_container)).getChildAt(0) instanceof EmptyStateView);
        // Going back to nearby loads the list again, so the test waits for rows once more.
        activity.findViewById(R.id.hb_nearby).performClick();
        awaitUntil(() -> list(activity).getAdapter() != null && !list(activity).getAdapter().isEmpty());

        View row = null;
        // Some list children are not shop rows, so the first child tagged with a Shop is chosen.
        // If none is found, row stays null and the click below throws.
        for (int i = 0; i < list(activity).getChildCount() && row == null; i++) {
            row = list(activity).getChildAt(i).getTag() instanceof Shop ? list(activity).getChildAt(i) : null;
        }
        row.performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        // The started link names the tapped shop's id and the pickup type chosen at the start.
        assertTrue(shop.getDataString().contains("/shops/" + ((Shop) row.getTag()).getId()));
        assertTrue(shop.getDataString().contains("type=pickup"));

        // The header link chooses the location again; back leaves the list.
        activity.findViewById(R.id.pv_header).findViewById(R.id.pv_header_link).performClick();
        // Idling lets the fragment transaction for ChooseLocationFragment run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof ChooseLocationFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.home_places).getVisibility());
    }

    @Test
    public void exploreAndReservationsListAroundTheCurrentAddress() throws Exception {
        // Saving the address before the activity starts gives the home panel a current address to
        // list around.
        App.getInstance().getAppState().getAddressStore().saveAddress(centre);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The panel fills its buttons after start-up, so the test waits for all five. The fourth
        // is the one whose list header reads as reservations.
        awaitUntil(() -> HomePanelTest.buttons(activity).getChildCount() == 5);
        HomePanelTest.buttons(activity).getChildAt(3).performClick();
        awaitUntil(() -> list(activity).getAdapter() != null && !list(activity).getAdapter().isEmpty());
        assertEquals(activity.getString(R.string.locationList_locationCount_reservations_choose), ((TextView) activity
                .findViewById(R.id.pv_header).findViewById(R.id.pv_header_title)).getText().toString());
        // Back closes the places panel, so explore opens it again from a hidden state.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.home_places).getVisibility());
        activity.onExploreSelected();
        awaitUntil(() -> list(activity).getAdapter() != null && !list(activity).getAdapter().isEmpty());
        assertEquals(activity.getString(R.string.locationlist_pickup), ((TextView) activity
                .findViewById(R.id.pv_header).findViewById(R.id.pv_header_title)).getText().toString());
    }

    @Test
    public void filteredViewFillsWithTheFilteredShopsAndReportsTheList() throws Exception {
        // The app is granted INTERNET for the analytics code, and captureAdjust is called before
        // any list loads.
        org.robolectric.Shadows.shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.INTERNET);
        SdkShadows.captureAdjust();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // PlacesFilteredView is built by hand. It needs a ListView and an empty view under it,
        // whose ids are passed to bindViews.
        PlacesFilteredView view = new PlacesFilteredView(activity, null);
        ListView listView = new ListView(activity);
        listView.setId(android.R.id.list);
        View empty = new View(activity);
        empty.setId(android.R.id.empty);
        view.addView(listView);
        view.addView(empty);
        view.bindViews(android.R.id.list, android.R.id.empty);
        // Only shops named with a "Pizza" prefix may pass, and every adapter item is checked
        // against that.
        view.setObjectFilter(shop -> shop.getName().startsWith("Pizza"));
        view.loadPlaces(ExpeditionType.PICKUP, centre, new Filters(), PlacesState.NEARBY, "pizza", "channels", activity);
        awaitUntil(() -> listView.getAdapter() != null);
        assertTrue(listView.getAdapter().getCount() > 0);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            assertTrue(((Shop) listView.getAdapter().getItem(i)).getName().startsWith("Pizza"));
        }
        // The shop_list_updated event carries the trigger passed as loadPlaces' last string
        // ("channels") and the number of shops left after filtering.
        Bundle updated = SdkShadows.lastFirebaseEvent("shop_list_updated");
        assertNotNull(updated);
        assertEquals("channels", updated.getString("shopListTrigger"));
        assertEquals(listView.getAdapter().getCount(), updated.getInt("shopQuantityShown"));
        assertEquals(2, SdkShadows.adjustEvents(2).size());

        // The port is kept so that, after the failed load shows its error toast, a new stub can
        // start on the same port and the rule's backend is running again.
        int port = backend.stub.getPort();
        backend.stub.stop();
        view.loadPlaces(ExpeditionType.PICKUP, centre, new Filters(), PlacesState.NEARBY, "pizza", "channels", activity);
        awaitUntil(() -> "Error detecting locations!".equals(ShadowToast.getTextOfLatestToast()));
        backend.stub = new backendstub.BackendStub().start(port);
    }
}
