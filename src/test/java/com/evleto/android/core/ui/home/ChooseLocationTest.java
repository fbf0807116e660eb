/*
 * Drives the location chooser of a RecordingHome activity under Robolectric, with the location
 * providers and the location permission set by hand. start() builds the activity and opens the
 * delivery chooser, answerPermission() plays out Android's permission round trip, fix() sends a
 * GPS location through the shadow LocationManager, and text(), title() and awaitTitle() read the
 * chooser's views. RecordingHome's located list records each location handed to the host as an
 * array of order type, location and a third value. The tests cover current location with granted,
 * interrupted and refused permission, saved addresses with their hotel's fee, manual entry through
 * the picker and the dialog, location services off with the no-result timeout, and scanned hotels
 * with back navigation.
 */
package com.evleto.android.core.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evleto.android.core.App;
import com.evleto.android.core.Backend;
import com.evleto.android.core.R;
import com.evleto.android.core.model.AddressLookup;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.Hotel;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.ui.widgets.address.AddressPicker;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import camera.QrCamera;

import static com.evleto.android.core.Backend.await;
import static com.evleto.android.core.Backend.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseLocationTest {

    @Rule
    public final Backend backend = new Backend();

    private static final String FINE = android.Manifest.permission.ACCESS_FINE_LOCATION;
    private final Gson gson = new Gson();
    /**
     * The shadow of this manager controls which providers are enabled and which locations arrive.
     */
    private final LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(App.LOCATION_SERVICE);
    private ActivityController<RecordingHome> controller;
    private RecordingHome activity;

    /**
     * Grants the fine permission, sets GPS as asked and turns the network provider off, so a
     * location can come only from a simulated GPS one. setup() then takes the activity through
     * create, start and resume, and onDeliverySelected opens the chooser; idling the main looper
     * runs what that posted.
     */
    private void start(boolean gps) {
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        controller = Robolectric.buildActivity(RecordingHome.class).setup();
        activity = controller.get();
        activity.onDeliverySelected(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String title(int button) {
        // Each chooser button holds its own ha_title view, so the title is looked up inside the
        // given button.
        return ((TextView) activity.findViewById(button).findViewById(R.id.ha_title)).getText().toString();
    }

    private void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(locationManager).simulateLocation(fix);
    }

    /**
     * Polls until the chooser's title is the given string, for screens reached after asynchronous
     * work.
     */
    private void awaitTitle(int title) throws Exception {
        awaitUntil(() -> text(R.id.cls_title).equals(activity.getString(title)));
    }

    /**
     * Answers the app's last request for the location permission as Android does: the request
     * pauses the activity, the answer comes, then the activity resumes. No answer is an
     * interrupted request, which hands empty arrays.
     */
    private ShadowActivity.PermissionsRequest answerPermission(int... answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The app must ask for fine then coarse location, in that order, in one request.
        assertEquals(Arrays.asList(FINE, android.Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(request.requestedPermissions));
        // The permission request starts an activity for a result; taking its intent here lets
        // receiveResult hand the answer back to that same request.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        controller.pause();
        // The grant is applied before the answer arrives, so a permission check made on the answer
        // agrees with it.
        if (answer.length > 0 && answer[0] == PackageManager.PERMISSION_GRANTED) {
            shadowOf(App.getInstance()).grantPermissions(FINE);
        }
        // With no answer the result data is null, which reaches the app as an interrupted request
        // with empty arrays.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer.length == 0 ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answer));
        controller.resume();
        return request;
    }

    @Test
    public void currentLocationReachesTheHostAndNoDeliveryOffersAnAddress() throws Exception {
        start(true);
        assertEquals(activity.getString(R.string.home_find_restaurants_delivery_title), text(R.id.cls_title));
        // Not granted yet: the permission is asked for, and granting it goes on to the fix.
        shadowOf(App.getInstance()).denyPermissions(FINE);
        // The second button asks for the current location.
        activity.findViewById(R.id.cls_second_button).performClick();
        // Fine granted, coarse denied: fine alone is enough to go on to a location.
        answerPermission(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        fix(45.6427, 25.5887);
        awaitUntil(() -> activity.located.size() == 1);
        SearchLocation location = (SearchLocation) activity.located.get(0)[1];
        assertEquals(ExpeditionType.DELIVERY, activity.located.get(0)[0]);
        assertEquals("Piata Sfatului", location.getStreet());
        assertEquals(SearchLocation.Source.NEAR_ME, location.getSource());
        // The third recorded value, turned into JSON, names the area the point lies in.
        assertEquals("bv-centru", gson.toJsonTree(activity.located.get(0)[2]).getAsJsonObject().get("areaId").getAsString());
        // The location found is also saved as the last one in the history.
        assertEquals("Piata Sfatului", App.getInstance().getAppState().getLocationHistory().getLastLocation().getStreet());
        // Back on the chooser, left untouched, no stale timeout says the location was not found.
        activity.onBackPressed();
        // 11 s is past the 10 s no-result timeout that the location-services test waits out, so a
        // timeout left running would have changed the title.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(activity.getString(R.string.home_find_restaurants_delivery_title), text(R.id.cls_title));

        // An interrupted request is no answer: the button asks again.
        shadowOf(App.getInstance()).denyPermissions(FINE);
        // Reopens the chooser after the host was reached.
        activity.onDeliverySelected(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.cls_second_button).performClick();
        ShadowActivity.PermissionsRequest interrupted = answerPermission();
        // Lets 500 ms of main-looper time pass before the next click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.cls_second_button).performClick();
        // A new request object shows the button asked again after the interrupted one.
        assertNotSame(interrupted, shadowOf(activity).getLastRequestedPermission());

        // A refusal leaves the screen as it was, and the button does not ask again.
        ShadowActivity.PermissionsRequest refused = answerPermission(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.cls_second_button).performClick();
        assertSame(refused, shadowOf(activity).getLastRequestedPermission());
        assertEquals(activity.getString(R.string.home_find_restaurants_delivery_title), text(R.id.cls_title));

        // Nobody delivers to Poiana.
        shadowOf(App.getInstance()).grantPermissions(FINE);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.cls_second_button).performClick();
        // A point with no delivery: the chooser shows the sorry screen and turns its first button
        // into choosing an address.
        fix(45.595, 25.555);
        awaitTitle(R.string.home_chosen_address_sorry_title_1);
        assertEquals(activity.getString(R.string.home_chosen_address_nodelivery_location), text(R.id.cls_message));
        assertEquals(activity.getString(R.string.home_find_restaurants_choose_address), title(R.id.cls_first_button));
        activity.findViewById(R.id.cls_first_button).performClick();
        // The address picker opens as a second child of the content view, over the chooser.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1) instanceof AddressPicker);
    }

    /**
     * Unlike start(), no permission is granted here, so the picker's current-location row has to
     * ask for it first.
     */
    @Test
    public void thePanelPickersCurrentLocationRowAsksForThePermissionAndPicksTheAddressOnceGranted() throws Exception {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller = Robolectric.buildActivity(RecordingHome.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.st_address_container).performClick();
        // Overlays are added to android.R.id.content after the activity's own view, so the picker
        // is child 1.
        AddressPicker picker = (AddressPicker) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        picker.findViewWithTag("address_picker_current").performClick();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        fix(45.6427, 25.5887);
        // The picker removes itself once an address is picked.
        awaitUntil(() -> picker.getParent() == null);
        assertEquals("Piata Sfatului", App.getInstance().getAppState().getAddressStore().getCurrentAddress().getStreet());

        // Refused, the row leaves the picker as it was and does not ask again.
        shadowOf(App.getInstance()).denyPermissions(FINE);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.st_address_container).performClick();
        AddressPicker again = (AddressPicker) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        again.findViewWithTag("address_picker_current").performClick();
        // A single denied answer for fine; the picker stays open, the row's text is unchanged, and
        // a second tap raises no new request.
        ShadowActivity.PermissionsRequest refused = answerPermission(PackageManager.PERMISSION_DENIED);
        again.findViewWithTag("address_picker_current").performClick();
        assertSame(refused, shadowOf(activity).getLastRequestedPermission());
        assertTrue(again.isOpen());
        assertEquals(activity.getString(R.string.home_chosen_address_current_location),
                ((TextView) again.findViewWithTag("address_picker_current")).getText().toString());
    }

    @Test
    public void savedAddressIsConfirmedWithTheHotelFeeAndContinues() throws Exception {
        // A saved location with an addressId, which is what ties it to a hotel.
        SearchLocation eroilor = gson.fromJson("{\"street\":\"Bulevardul Eroilor\",\"city\":\"Brasov\",\"latitude\":45.6438,\"longitude\":25.596,"
                + "\"addressId\":\"a-eroilor\",\"source\":\"USER_ADDRESS\"}", SearchLocation.class);
        App.getInstance().getAppState().getLocationHistory().saveLocation(eroilor, "test");
        // GPS off, so nothing starts looking for the current location.
        start(false);
        // The saved address's hotel brings its own fee.
        awaitUntil(() -> text(R.id.cls_message).contains("10%"));
        assertEquals("Bulevardul Eroilor, Brasov", text(R.id.cls_subtitle));

        // The first button confirms the saved address and hands it to the host unchanged.
        activity.findViewById(R.id.cls_first_button).performClick();
        awaitUntil(() -> activity.located.size() == 1);
        assertEquals("a-eroilor", ((SearchLocation) activity.located.get(0)[1]).getAddressId());

        // A current hotel at another address is not the saved address's: its hotel is loaded.
        await(App.getInstance().getAppState().getHotelStore().loadHotel("a-republicii", null));
        activity.onDeliverySelected(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        awaitUntil(() -> text(R.id.cls_message).contains("10%"));

        // The current hotel at the saved address shows its fee without loading.
        await(App.getInstance().getAppState().getHotelStore().loadHotel("a-republicii", null));
        App.getInstance().getAppState().getLocationHistory().saveLocation(gson.fromJson("{\"street\":\"Strada Republicii\",\"city\":\"Brasov\","
                + "\"latitude\":45.6452,\"longitude\":25.5921,\"addressId\":\"a-republicii\",\"source\":\"USER_ADDRESS\"}", SearchLocation.class), "test");
        // With the saved address now at a-republicii and the server stopped, the 8% fee can only
        // come from the hotel already held, not from a request.
        backend.stub.stop();
        activity.onDeliverySelected(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(text(R.id.cls_message).contains("8%"));
    }

    @Test
    public void manualAddressesAreGeocodedThenSearchedAndUnknownOnesAskForAnother() throws Exception {
        start(false);
        // The first button opens the address picker; entering text and pressing search geocodes it
        // and hands the point to the host.
        activity.findViewById(R.id.cls_first_button).performClick();
        AddressPicker picker = (AddressPicker) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        picker.findViewWithTag("address_picker_enter").performClick();
        ((EditText) picker.findViewWithTag("address_picker_input")).setText("Strada Republicii 10, Brasov");
        picker.findViewWithTag("address_picker_search").performClick();
        awaitUntil(() -> activity.located.size() == 1);
        assertEquals(45.6452, ((SearchLocation) activity.located.get(0)[1]).getLatitude(), 0.0001);

        // With the new picker off, the dialog asks; the address is geocoded, then reverse-geocoded.
        App.putBoolean("new_picker", false);
        chooseAgainAfterTheNews();
        enterInDialog("Bulevardul 15 Noiembrie", "Brasov");
        awaitUntil(() -> activity.located.size() == 2);
        SearchLocation entered = (SearchLocation) activity.located.get(1)[1];
        // The entered address is geocoded for its coordinates, then reverse-geocoded, which
        // supplies the country.
        assertEquals(45.6495, entered.getLatitude(), 0.0001);
        assertEquals("Romania", entered.getCountry());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        chooseAgainAfterTheNews();
        // An address the geocoder cannot find ends on the sorry screen, whose first button asks
        // for another address.
        enterInDialog("Nowhere Street", "Atlantis");
        awaitTitle(R.string.home_chosen_address_sorry_title);
        assertEquals(activity.getString(R.string.home_chooseLocation_another), title(R.id.cls_first_button));
    }

    /**
     * The centre's news opened over the screen: back shows the address just chosen, and the second
     * button chooses another.
     */
    private void chooseAgainAfterTheNews() {
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.cls_second_button).performClick();
    }

    /**
     * The dialog's form holds the street field first and the city field second; the positive
     * button submits both.
     */
    private void enterInDialog(String street, String city) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(street);
        ((EditText) form.getChildAt(1)).setText(city);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void locationServicesOffOfferSettingsAndNoFixTimesOut() throws Exception {
        // With GPS and network both off, asking for the current location shows the services-off
        // message and turns the second button into the settings link.
        start(false);
        activity.findViewById(R.id.cls_second_button).performClick();
        awaitUntil(() -> text(R.id.cls_message).equals(activity.getString(R.string.location_services_off_android)));
        assertEquals(activity.getString(R.string.settings_locationServices), title(R.id.cls_second_button));
        activity.findViewById(R.id.cls_second_button).performClick();
        // The settings button opens the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Back from the settings with GPS on, the location is asked again; no fix comes in 10 s.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming stands for the return from settings; with GPS now on, the location
        // is asked again.
        controller.pause().resume();
        // At 9.9 s nothing has been handed on; one more second passes 10 s, and the no-result
        // timeout shows the sorry title.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(activity.located.isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        awaitTitle(R.string.home_chosen_address_sorry_title);
    }

    @Test
    public void scannedHotelsAreConfirmedAndBackClosesAPickerFirst() throws Exception {
        start(false);
        // A scan that returns no code shows a toast instead of moving on.
        QrCamera.present(null);
        activity.findViewById(R.id.cls_scan_address).performClick();
        awaitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.scan_no_code), ShadowToast.getTextOfLatestToast());

        QrCamera.present("HOTEL-ARO");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.cls_scan_address).performClick();
        awaitTitle(R.string.home_chosen_address_delivery_title);
        // A scanned hotel's address fills the subtitle, postcode included.
        assertEquals("Bulevardul Eroilor, 500007 Brasov", text(R.id.cls_subtitle));

        Hotel corona = await(App.getInstance().getAppState().getHotelStore().findHotel("HOTEL-CORONA")).getResult();
        // Hands the fragment a hotel under the "Hotel" extra as an activity result, the way a
        // chosen hotel comes back to it.
        activity.getSupportFragmentManager().findFragmentById(R.id.home_content)
                .onActivityResult(1025, Activity.RESULT_OK, new Intent().putExtra("Hotel", corona));
        awaitUntil(() -> text(R.id.cls_subtitle).startsWith("Strada Republicii"));
        // A hotel whose address is not found asks for another.
        Hotel nowhere = gson.fromJson("{\"address\":{\"street\":\"Nowhere Street\",\"city\":\"Atlantis\"}}", Hotel.class);
        activity.getSupportFragmentManager().findFragmentById(R.id.home_content)
                .onActivityResult(1025, Activity.RESULT_OK, new Intent().putExtra("Hotel", nowhere));
        awaitTitle(R.string.home_chosen_address_sorry_title);

        activity.findViewById(R.id.cls_second_button).performClick();
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1) instanceof AddressPicker);
        // Back closes an open picker before anything else, leaving only the activity's own view in
        // content.
        activity.onBackPressed();
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof ChooseLocationFragment);
        // A second back leaves the chooser for the order type panel.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof ButtonOrderTypeFragment);
    }
}
