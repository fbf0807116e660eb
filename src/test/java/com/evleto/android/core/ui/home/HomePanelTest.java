/*
 * Tests HomeActivity's order type panel under Robolectric with the Backend rule: loading, error
 * and retry at startup, the order type buttons and the host calls they make, address picking
 * checked against service areas with the limited picker, and the review sheet with the order in
 * which back closes layers. Static helpers save the centre address and find the button row, and
 * overlay() finds pickers that were added over the content view. Addresses go through AppState's
 * stores before the activity is built, because the panel reads them as it starts.
 */
package com.evleto.android.core.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evleto.android.core.App;
import com.evleto.android.core.Backend;
import com.evleto.android.core.R;
import com.evleto.android.core.data.OrderSelection;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.utils.AppSettings;
import com.evleto.android.core.ui.home.limited.LimitedPicker;
import com.evleto.android.core.ui.reviews.ReviewSheet;
import com.evleto.android.core.ui.widgets.address.AddressPicker;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

import backendstub.BackendStub;

import static com.evleto.android.core.Backend.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePanelTest {

    private static final Gson GSON = new Gson();

    @Rule
    public final Backend backend = new Backend();

    /**
     * A saved address in the centre of Brasov, where every order type is on offer.
     */
    static void saveCentreAddress() {
        // Saved before the activity is built, so the panel starts with this address and asks for
        // its order types.
        App.getInstance().getAppState().getAddressStore().saveAddress(GSON.fromJson(
                "{\"street\":\"Strada Republicii\",\"city\":\"Brasov\",\"latitude\":45.6452,\"longitude\":25.5921}", Address.class));
    }

    static ViewGroup buttons(HomeActivity activity) {
        // The buttons sit in the first child of the branded order type container.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.st_branded_order_type)).getChildAt(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void startShowsTheLoaderThenTheErrorAndRetryBringsTheAddressTypes() throws Exception {
        saveCentreAddress();
        backend.stub.stop();
        // The silent socket takes the stub's port, so the app's API requests reach it.
        int port = Uri.parse(AppSettings.getSettings().getString("app.api.url")).getPort();
        // A platform that takes the request and does not answer yet.
        ServerSocket silent = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // accept() blocks until the activity's request connects, which holds that request with no
        // answer.
        Socket request = silent.accept();
        assertEquals("Strada Republicii, Brasov", ((TextView) activity.findViewById(R.id.st_address)).getText().toString());
        // The loader waits 100 ms, so a quick answer never shows it.
        assertEquals(View.GONE, activity.findViewById(R.id.st_loading).getVisibility());
        // After 100 ms with no answer the loader shows and the buttons stay hidden.
        idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.st_loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.st_branded_order_type).getVisibility());

        // Closing the connection without an answer fails the request, and the panel swaps the
        // loader for the error view.
        request.close();
        silent.close();
        awaitUntil(() -> activity.findViewById(R.id.st_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.st_loading).getVisibility());

        // A new stub on the same port lets the retry succeed.
        backend.stub = new BackendStub().start(port);
        activity.findViewById(R.id.st_error_retry).performClick();
        // The centre offers every type, and the settings' landing page keeps them all.
        awaitUntil(() -> buttons(activity).getChildCount() == 5 && buttons(activity).getChildAt(0).isLaidOut());
        int[] titles = {R.string.home_delivery_title, R.string.home_pickup_title, R.string.home_table_title,
                R.string.home_reserve_title, R.string.home_browse_title};
        for (int i = 0; i < 5; i++) {
            assertEquals(activity.getString(titles[i]), ((TextView) buttons(activity).getChildAt(i).findViewById(R.id.ha_title)).getText().toString());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.st_branded_order_type).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.st_error).getVisibility());
        // Started without an order to review, the panel shows no review sheet.
        assertNull(activity.findViewById(R.id.home_content).findViewWithTag("reviews_body"));

        // The address pill stands clear of the buttons, and a tap on it opens the address picker.
        View pill = activity.findViewById(R.id.st_address_container);
        int[] at = new int[2];
        int[] button = new int[2];
        pill.getLocationInWindow(at);
        buttons(activity).getChildAt(0).getLocationInWindow(button);
        // The bottom of the pill must be at or above the top of the first button.
        assertTrue(at[1] + pill.getHeight() <= button[1]);
        View window = activity.getWindow().getDecorView();
        // The tap is sent through the window's touch dispatch at the pill's centre rather than by
        // performClick, so it reaches the pill only if no other view at that point takes it.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + pill.getWidth() / 2f, at[1] + pill.getHeight() / 2f, 0));
        }
        idle(10);
        assertNotNull(overlay(activity, AddressPicker.class));
    }

    @Test
    public void eachOrderTypeButtonCallsItsHostMethod() throws Exception {
        saveCentreAddress();
        RecordingHome activity = Robolectric.buildActivity(RecordingHome.class).setup().get();
        awaitUntil(() -> buttons(activity).getChildCount() == 5);
        ViewGroup row = buttons(activity);
        for (int i = 0; i < 5; i++) {
            // Each first click gets through; the click on the next button straight after it is
            // dropped, and the 500 ms idle lets the next round's click through. Five recorded
            // calls, not ten, show this.
            row.getChildAt(i).performClick();
            // One click per half second gets through.
            row.getChildAt((i + 1) % 5).performClick();
            idle(500);
        }
        // The delivery call carries the shop chosen for it; the other types record only their
        // names.
        assertEquals(Arrays.asList("delivery:s-pizza-centru", "pickup", "table", "reservations", "explore"), activity.chosen);
    }

    /**
     * Scans the content view from its last child down, so the topmost overlay of the type is
     * found; null when there is none.
     */
    private static <T extends View> T overlay(HomeActivity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Guests are accepted anywhere; a signed-in user's addresses are checked.
     */
    private static void signIn() {
        // A user with an id counts as signed in, so picked addresses are checked against service
        // areas.
        App.getInstance().getAppState().setUser(GSON.fromJson("{\"id\":\"u1\"}", com.evleto.android.core.model.User.class));
    }

    @Test
    public void pickedAddressesAreCheckedByServiceAreaAndTheAcceptedOneIsSaved() throws Exception {
        signIn();
        SearchLocation poiana = GSON.fromJson("{\"street\":\"Strada Poiana Soarelui\",\"city\":\"Brasov\",\"latitude\":45.595,\"longitude\":25.555}", SearchLocation.class);
        SearchLocation tractorul = GSON.fromJson("{\"street\":\"Strada Carpatilor\",\"city\":\"Brasov\",\"latitude\":45.67,\"longitude\":25.605}", SearchLocation.class);
        App.getInstance().getAppState().getLocationHistory().saveLocation(poiana, "test");
        App.getInstance().getAppState().getLocationHistory().saveLocation(tractorul, "test");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The signed-in panel starts with one order type button.
        awaitUntil(() -> buttons(activity).getChildCount() == 1);

        activity.findViewById(R.id.st_address_container).performClick();
        AddressPicker picker = overlay(activity, AddressPicker.class);
        // The entry at index 1 is refused: the picker stays open showing its message, and a
        // limited picker opens over it, which is closed before the next pick.
        picker.findViewWithTag(App.getInstance().getAppState().getLocationHistory().getRecentLocations().get(1)).performClick();
        awaitUntil(() -> picker.findViewWithTag("address_picker_message").getVisibility() == View.VISIBLE);
        assertNotNull(picker.getParent());
        overlay(activity, LimitedPicker.class).close();

        // The entry at index 0, Strada Carpatilor as the saved street shows, is accepted: the
        // picker closes, it becomes the current address, and its area offers two order types.
        picker.findViewWithTag(App.getInstance().getAppState().getLocationHistory().getRecentLocations().get(0)).performClick();
        awaitUntil(() -> picker.getParent() == null);
        assertEquals("Strada Carpatilor", App.getInstance().getAppState().getAddressStore().getCurrentAddress().getStreet());
        awaitUntil(() -> buttons(activity).getChildCount() == 2);
        assertEquals("Strada Carpatilor, Brasov", ((TextView) activity.findViewById(R.id.st_address)).getText().toString());

        // The area's limits: its postcode check goes to the platform.
        LimitedPicker limits = overlay(activity, LimitedPicker.class);
        // Opening the postcode form and checking a postcode gets its answer from the server.
        limits.findViewWithTag("limited_picker_check_postcode").performClick();
        ((EditText) limits.findViewWithTag("limited_picker_postcode")).setText("500053");
        limits.findViewWithTag("limited_picker_check").performClick();
        awaitUntil(() -> ((TextView) limits.findViewWithTag("limited_picker_result")).getText().length() > 0);
        assertEquals(activity.getString(R.string.limited_picker_served), ((TextView) limits.findViewWithTag("limited_picker_result")).getText().toString());
    }

    @Test
    public void reviewSheetShowsTheRecoveredOrderAndBackWalksThePanelsInOrder() throws Exception {
        signIn();
        // Starting with an order selection makes the panel recover that order and show the review
        // sheet over it, with the action bar hidden.
        Intent start = new Intent(App.getInstance(), HomeActivity.class).putExtra(HomeActivity.EXTRA_ORDER_SELECTION,
                new OrderSelection("s-pizza-centru", "sess-7f3a21", null, null, "ch-pizza", null));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        ButtonOrderTypeFragment panel = (ButtonOrderTypeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_content);
        assertFalse(activity.getActionBar().isShowing());
        ViewGroup root = (ViewGroup) panel.getView();
        // The sheet is the last child of the panel's root view.
        ReviewSheet sheet = (ReviewSheet) root.getChildAt(root.getChildCount() - 1);
        awaitUntil(() -> ((ViewGroup) sheet.findViewWithTag("reviews_items")).getChildCount() == 2);
        // The server saw exactly one recovery, and it succeeded.
        assertEquals(1, backend.stub.getRecoveries().size());
        assertTrue(backend.stub.getRecoveries().get(0).recovered());

        // Back goes to the limited picker, then the address picker, then the sheet, then the host,
        // the pickers' forms open or not.
        activity.findViewById(R.id.st_address_container).performClick();
        AddressPicker picker = overlay(activity, AddressPicker.class);
        picker.findViewWithTag("address_picker_enter").performClick();
        // Saving a new location and passing the history to setData puts a row tagged with that
        // location object into the picker, and clicking it opens the limited picker.
        App.getInstance().getAppState().getLocationHistory().saveLocation(GSON.fromJson(
                "{\"street\":\"Strada Carpatilor\",\"latitude\":45.67,\"longitude\":25.605}", SearchLocation.class), "test");
        picker.setData(null, App.getInstance().getAppState().getLocationHistory().getRecentLocations());
        picker.findViewWithTag(App.getInstance().getAppState().getLocationHistory().getLastLocation()).performClick();
        awaitUntil(() -> overlay(activity, LimitedPicker.class) != null);
        overlay(activity, LimitedPicker.class).findViewWithTag("limited_picker_check_postcode").performClick();
        idle(10);
        // Each back closes one layer: the limited picker, then the address picker, then the
        // sheet's body, then the sheet itself.
        activity.onBackPressed();
        assertNull(overlay(activity, LimitedPicker.class));
        activity.onBackPressed();
        assertNull(overlay(activity, AddressPicker.class));
        activity.onBackPressed();
        assertEquals(View.GONE, sheet.findViewWithTag("reviews_body").getVisibility());
        activity.onBackPressed();
        // 300 ms lets the sheet's removal finish; the action bar is then shown and the activity is
        // still running.
        idle(300);
        assertNull(sheet.getParent());
        assertTrue(activity.getActionBar().isShowing());
        assertFalse(activity.isFinishing());
        // With every layer gone, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
