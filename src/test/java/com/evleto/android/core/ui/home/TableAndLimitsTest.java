/*
 * Drives the home screen through its location-limitation, news and join-table screens with
 * Robolectric, against the stub backend that the Backend rule supplies. Each test starts a
 * RecordingHome on a saved centre address. It then calls the activity's callbacks or clicks views
 * found by tag. After each step it reads the fragment in the home_content container once the main
 * looper has been idled, and it reads the activity's recorded lists. The join tests also check
 * what the stub received: table joins and chat messages. They check the shared AppState too,
 * through its session, its order manager and its cart.
 */
package com.evleto.android.core.ui.home;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evleto.android.connectivity.ApiError;
import com.evleto.android.core.App;
import com.evleto.android.core.Backend;
import com.evleto.android.core.R;
import com.evleto.android.core.data.JoinData;
import com.evleto.android.core.model.AddressLookup;
import com.evleto.android.core.model.ExpeditionType;
import com.evleto.android.core.model.SearchLocation;
import com.evleto.android.core.model.User;
import com.evleto.android.core.state.AppState;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backendstub.BackendStub;
import bolts.Task;

import static com.evleto.android.core.Backend.await;
import static com.evleto.android.core.Backend.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TableAndLimitsTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * AppState is taken from the App singleton, so every test here works on the same state object
     * that the activity uses.
     */
    private final AppState state = App.getInstance().getAppState();
    private RecordingHome activity;

    @Before
    public void startHome() {
        HomePanelTest.saveCentreAddress();
        // The centre address must be saved before setup(), because the activity is created with
        // that address already in place.
        activity = Robolectric.buildActivity(RecordingHome.class).setup().get();
    }

    private Fragment screen() {
        // Pending fragment transactions and posted work run only when the main looper is idled, so
        // the container's fragment is read only after that.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    private static String text(View root, String tag) {
        return ((TextView) root.findViewWithTag(tag)).getText().toString();
    }

    private static void type(View root, String tag, String text) {
        ((TextView) root.findViewWithTag(tag)).setText(text);
    }

    private AddressLookup lookup(SearchLocation at) throws Exception {
        // Asks the stub's service-area lookup about the point and blocks until it answers, so
        // tests can pass a real lookup to onLocationChosen.
        return await(state.getApiService().lookupServiceArea(at.getLatitude(), at.getLongitude())).getResult();
    }

    @Test
    public void limitedLocationChecksAddressesAndResolvesToTheOrderType() throws Exception {
        // The greeting is built from the user's firstName, so a user named Ana gives "Hi Ana! "
        // followed by the limited-view text.
        state.setUser(new Gson().fromJson("{\"id\":\"u1\",\"firstName\":\"Ana\"}", User.class));
        SearchLocation tractorul = new SearchLocation(45.672, 25.61, SearchLocation.Source.NEAR_ME);
        activity.onLocationChosen(ExpeditionType.PICKUP, tractorul, lookup(tractorul));
        LocationLimitationsFragment limits = (LocationLimitationsFragment) screen();
        View view = limits.getView();
        assertEquals("Hi Ana! " + activity.getString(R.string.limited_view_limited), text(view, "limited_view_message"));

        // The centre is served, but it is not where the user is.
        type(view, "limited_view_address", "Strada Republicii 10, Brasov");
        view.findViewWithTag("limited_view_check").performClick();
        // The check is in progress right after the click, and awaitUntil then waits until it is
        // over.
        assertTrue(limits.isLimitedViewActive());
        awaitUntil(() -> !limits.isLimitedViewActive());
        assertEquals(View.VISIBLE, view.findViewWithTag("limited_view_result").getVisibility());
        // The first address only shows the result view and does not open the order type.
        assertTrue(activity.opened.isEmpty());

        type(view, "limited_view_address", "Strada Carpatilor 60, Brasov");
        view.findViewWithTag("limited_view_check").performClick();
        // A checked address that is served opens the order type asynchronously, so the test waits
        // for exactly one entry.
        awaitUntil(() -> activity.opened.size() == 1);
        assertEquals(ExpeditionType.PICKUP, activity.opened.get(0)[0]);
        // The location moved to the checked address.
        assertEquals(45.67, ((SearchLocation) activity.opened.get(0)[1]).getLatitude(), 0.0001);
    }

    @Test
    public void newsIsBoundForAListenerHostOnlyAndOtherLocationsOpenTheOrderType() throws Exception {
        SearchLocation centre = new SearchLocation(45.6425, 25.5884, SearchLocation.Source.NEAR_ME);
        AddressLookup lookup = lookup(centre);
        activity.onLocationChosen(ExpeditionType.DELIVERY, centre, lookup);
        View view = screen().getView();
        // The lookup for the centre carries news, so delivery there goes through the news screen
        // first.
        assertEquals("New in the centre", text(view, "news_title"));
        assertEquals("Pizza Roma now delivers until midnight.", text(view, "news_message"));
        view.findViewWithTag("news_continue").performClick();
        assertEquals(ExpeditionType.DELIVERY, activity.opened.get(0)[0]);
        assertEquals(centre, activity.opened.get(0)[1]);

        // When the lookup is null the news screen is skipped, and pickup is opened directly as the
        // second entry.
        activity.onLocationChosen(ExpeditionType.PICKUP, centre, null);
        assertEquals(ExpeditionType.PICKUP, activity.opened.get(1)[0]);

        FragmentActivity plain = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsFragment news = NewsFragment.newInstance(ExpeditionType.DELIVERY, centre, lookup.getNews());
        // A plain FragmentActivity does not implement the home listener, so the news fragment
        // leaves its title empty there.
        plain.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
        assertEquals("", text(news.getView(), "news_title"));
    }

    private JoinTableFragment openJoin() {
        // The join screen's arguments carry a JoinData that the test changes in place before
        // submitting.
        activity.onOrderToTableSelected();
        return (JoinTableFragment) screen();
    }

    @Test
    public void submitJoinCompletesWithTheTableServiceAnswerAndANewSubmitCancelsTheLast() throws Exception {
        JoinTableFragment join = openJoin();
        JoinData data = (JoinData) join.getArguments().getSerializable("join_data");
        data.setTableId("tbl-roma-8");
        data.setPartySize(9);
        // The stub answers STALE_DATA for a party of nine at this table, and NOT_FOUND for a table
        // it does not know.
        assertEquals(ApiError.ErrorType.STALE_DATA, ((ApiError) await(join.submitJoin()).getError()).getErrorType());
        data.setTableId("tbl-unknown");
        data.setPartySize(2);
        assertEquals(ApiError.ErrorType.NOT_FOUND, ((ApiError) await(join.submitJoin()).getError()).getErrorType());

        data.setTableId("tbl-roma-8");
        data.setGuestName("Ana");
        data.setDetails("Two pizzas");
        Task<Boolean> first = join.submitJoin();
        Task<Boolean> second = join.submitJoin();
        assertTrue(await(second).getResult());
        // The second submit cancels the first one, so the first task ends false while the second
        // ends true.
        assertFalse(await(first).getResult());
        // The last recorded join is checked. Its own voucher code is reused in the expected value,
        // so that field always matches.
        BackendStub.TableJoin sent = backend.stub.getTableJoins().get(backend.stub.getTableJoins().size() - 1);
        assertEquals(new BackendStub.TableJoin("tbl-roma-8", "s-pizza-centru", 2, "Two pizzas", "Ana", null, "home",
                sent.voucherCode()), sent);
    }

    /**
     * Joins through the panel's "Order to table" button.
     */
    private JoinTableFragment join(String party, String note) throws Exception {
        // Lets the home panel's delayed work run for 500 ms before waiting until it shows five
        // buttons.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        awaitUntil(() -> HomePanelTest.buttons(activity).getChildCount() == 5);
        // The third button is "Order to table".
        HomePanelTest.buttons(activity).getChildAt(2).performClick();
        JoinTableFragment join = (JoinTableFragment) screen();
        View view = join.getView();
        type(view, "join_table", "tbl-roma-8");
        type(view, "join_party", party);
        type(view, "join_name", "Ana");
        type(view, "join_note", note);
        view.findViewWithTag("join_submit").performClick();
        return join;
    }

    @Test
    public void joiningStoresTheNoteSeatsTheCustomerAndPostsTheNote() throws Exception {
        // A party of 20 is refused, and the error view is shown in place of closing the screen.
        JoinTableFragment refusedJoin = join("20", "Too many");
        View refused = refusedJoin.getView();
        awaitUntil(() -> refused.findViewWithTag("join_error").getVisibility() == View.VISIBLE);
        assertFalse(state.getOrderManager().isSeated());
        // A refusal leaves the screen open with what was typed.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(refusedJoin, screen());
        assertEquals("20", text(refused, "join_party"));
        // Leaves the refused screen so the next join starts from the panel again.
        activity.onBackPressed();

        JoinTableFragment join = join("4", "By the window");
        // The submit button stays disabled for as long as the join is in progress.
        assertTrue(join.isJoinInProgress());
        assertFalse(join.getView().findViewWithTag("join_submit").isEnabled());
        // Hiding the progress closes the screen.
        awaitUntil(() -> screen() instanceof ButtonOrderTypeFragment);
        assertEquals("By the window", state.getSession().getNote());
        assertTrue(state.getOrderManager().isSeated());
        // A successful join clears the cart and posts the typed note as the first chat message for
        // the session.
        assertNull(state.getCart());
        awaitUntil(() -> backend.stub.getChatMessages().size() == 1);
        assertEquals(new BackendStub.ChatMessage(state.getSession().getId(), "ro", "By the window", true),
                backend.stub.getChatMessages().get(0));

        // A second success call with its last flag true creates a cart again.
        join.onJoinSuccess("Again", true);
        assertNotNull(state.getCart());
    }

    @Test
    public void abortResetsHomeWhileBackAndClosingFinishTheJoinScreen() throws Exception {
        activity.onPickupSelected();
        JoinTableFragment join = openJoin();
        // Cancel clears the back stack and returns to the button panel.
        join.getView().findViewWithTag("join_cancel").performClick();
        assertTrue(screen() instanceof ButtonOrderTypeFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.onPickupSelected();
        openJoin();
        // Back from the join screen returns to the location chooser that pickup opened.
        activity.onBackPressed();
        assertTrue(screen() instanceof ChooseLocationFragment);
        openJoin().getView().findViewWithTag("join_close").performClick();
        assertTrue(screen() instanceof ChooseLocationFragment);
        openJoin().onJoinHideProgress();
        assertTrue(screen() instanceof ChooseLocationFragment);
        // Only the back press (true) and the close button (false) go through finish, so cancel and
        // hiding the progress add nothing here.
        assertEquals(Arrays.asList(true, false), activity.finished);
    }
}
