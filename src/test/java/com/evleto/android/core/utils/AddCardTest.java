/*
 * Exercises AddCardManager, which starts AddCardActivity, reports each card-screen close to its
 * listeners and builds CVV views. startAddCardActivity stores the manager in the app's object
 * store, where tests fetch it to add listeners before the activity is built from the recorded
 * intent. Form submissions go to the stub backend, and every close is captured as a CloseContext
 * in the heard list. One test also reads Mixpanel's local database to confirm a close event was
 * queued. Another checks that createCvvView chooses the view from the card's provider.
 */
package com.evleto.android.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.evleto.android.core.App;
import com.evleto.android.core.Backend;
import com.evleto.android.core.model.PaymentCard;
import com.evleto.android.core.session.common.CheckoutUrls;
import com.evleto.android.core.ui.AddCardActivity;
import com.evleto.android.core.ui.checkout.hipwizard.payment.PaymentsCVVView;
import com.evleto.android.core.ui.checkout.hipwizard.payment.PaymentsCvvAdyenView;
import com.evleto.android.core.ui.widgets.card.CardCloseListener;
import com.evleto.android.core.ui.widgets.card.CloseContext;
import com.evleto.android.core.ui.widgets.card.CvvView;
import com.evleto.android.core.utils.analytics.AnalyticsTracker;
import com.google.gson.Gson;
import com.lormevo.android.widgets.fonts.TransitionUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backendstub.BackendStub;

import static com.evleto.android.core.Backend.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCardTest {

    @Rule
    public final Backend backend = new Backend();

    private final List<CloseContext> heard = new ArrayList<>();
    /**
     * A method reference, so every close the manager reports is appended to heard.
     */
    private final CardCloseListener listener = heard::add;

    private AddCardManager registered() {
        // startAddCardActivity stores the manager under this object-store key, and the test reads
        // it back from there.
        return (AddCardManager) App.getInstance().getAppState().getObjectStore().get("payment.addCardManager");
    }

    /** Starts AddCardActivity as startAddCardActivity asks, this test's listener registered twice. */
    private AddCardActivity startActivity() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddCardManager.startAddCardActivity(host, false);
        // The same listener is added twice, and each close then reaches heard twice, so the
        // manager keeps duplicates.
        registered().addCloseListener(listener);
        registered().addCloseListener(listener);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The intent the host tried to start is used to build the real AddCardActivity.
        return Robolectric.buildActivity(AddCardActivity.class, intent).setup().get();
    }

    /** Waits for the form, fills it and submits it; expiry is December of next year. */
    private void submit(Activity activity, String number, String cvc) throws Exception {
        final View root = activity.getWindow().getDecorView();
        // The form becomes usable only once the add button's parent is visible.
        awaitUntil(() -> ((View) root.findViewWithTag("card_add").getParent()).getVisibility() == View.VISIBLE);
        ((EditText) root.findViewWithTag("card_number")).setText(number);
        ((EditText) root.findViewWithTag("card_expiry")).setText(String.format("12/%02d", (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100));
        ((EditText) root.findViewWithTag("card_cvc")).setText(cvc);
        root.findViewWithTag("card_add").performClick();
    }

    private static boolean mixpanelQueued(String name) throws Exception {
        File db = App.getInstance().getDatabasePath("mixpanel");
        if (!db.exists()) {
            return false;
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // LIKE matches the JSON text "event":"<name>" anywhere in a stored event row. The cursor
        // is closed by try-with-resources.
        try (Cursor cursor = database.rawQuery("SELECT _id FROM events WHERE data LIKE ?", new String[]{"%\"event\":\"" + name + "\"%"})) {
            return cursor.getCount() > 0;
        } catch (SQLiteException notCreatedYet) {
            // Querying before the events table exists throws SQLiteException, which counts as
            // nothing queued.
            return false;
        } finally {
            // The database is closed on every path, including after the early return from the try
            // block.
            database.close();
        }
    }

    @Test
    public void startAddCardActivityRegistersTheManagerAndStartsTheActivityUpDown() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddCardManager.startAddCardActivity(host, true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AddCardActivity.class.getName(), intent.getComponent().getClassName());
        // The boolean passed in arrives as the HasCards extra, and the transition extra is
        // UP_DOWN.
        assertTrue(intent.getBooleanExtra("HasCards", false));
        assertEquals("UP_DOWN", intent.getStringExtra(TransitionUtils.EXTRA_TRANSITION));
        assertNotNull(registered());
    }

    @Test
    public void aValidCardIsStoredAndClosesWithSuccessForEveryRegistrationAndIsTracked() throws Exception {
        // The tracker is a process singleton; this test starts one on its own application.
        Field instance = AnalyticsTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field lets the next use create a fresh tracker that reads the
        // analytics flags set just below.
        instance.set(null, null);
        // Analytics has to be switched on before the activity starts, so the close event gets
        // tracked.
        App.putBoolean("analytics_override", true);
        App.putBoolean("analytics_level_1", true);
        AddCardActivity activity = startActivity();
        submit(activity, "4111 1111 1111 1111", "737");
        awaitUntil(() -> heard.size() == 2);
        // Both registrations get the very same CloseContext object.
        assertSame(heard.get(0), heard.get(1));
        assertFalse(heard.get(0).isBackPressed());
        assertTrue(heard.get(0).isCardAdded() && heard.get(0).isSuccess());
        assertTrue(activity.isFinishing());

        BackendStub.StoredCard card = backend.stub.getStoredCards().get(0);
        // The stub must store the card under the current user's id with the first token it issued,
        // brand visa, last four digits 1111 and provider ADYEN.
        assertEquals(new BackendStub.StoredCard(App.getInstance().getAppState().getUser().getId(),
                backend.stub.getCardTokens().get(0).token(), "visa", "1111", "ADYEN"), card);
        // Tracking is written to Mixpanel's database in the background, so the test polls it.
        awaitUntil(() -> mixpanelQueued("Add Card Closed"));

        // A branded app keeps the card under its branded user id.
        AppSettings.getAppConfig().setBrandedEnabled(true);
        try {
            submit(startActivity(), "5555 5555 5555 4444", "123");
            awaitUntil(() -> backend.stub.getStoredCards().size() == 2);
            assertEquals(App.getInstance().getBrandedUserId(), backend.stub.getStoredCards().get(1).userId());
        } finally {
            // Branded mode goes through shared app config, so it is switched back off even when an
            // assertion fails.
            AppSettings.getAppConfig().setBrandedEnabled(false);
        }
    }

    @Test
    public void aRefusedCardShowsTheProvidersMessageAndClosesWithoutSuccess() throws Exception {
        AddCardActivity activity = startActivity();
        submit(activity, "4111 1111 1111 1112", "737");
        // The toast and the two close callbacks are checked straight after submit, without
        // awaitUntil.
        assertEquals("Invalid card number", ShadowToast.getTextOfLatestToast());
        assertEquals(2, heard.size());
        // A refused card counts as added but not successful, and the stub stores nothing.
        assertTrue(heard.get(0).isCardAdded() && !heard.get(0).isSuccess());
        assertTrue(activity.isFinishing());
        assertTrue(backend.stub.getStoredCards().isEmpty());
    }

    @Test
    public void dismissCardClosesOnceWithAllFlagsFalse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AddCardManager manager = AddCardManager.createAndAttach(activity, root);
        manager.addCloseListener(listener);
        manager.addCard(activity, false, false);
        // The first dismiss closes the card and returns true. The second returns false and
        // notifies no one.
        assertTrue(manager.dismissCard());
        assertFalse(manager.dismissCard());
        // The listener was added once here, so it hears exactly one close.
        assertEquals(1, heard.size());
        assertFalse(heard.get(0).isBackPressed() || heard.get(0).isCardAdded() || heard.get(0).isSuccess());

        // Back on the card screen dismisses its card: each registration hears one close.
        heard.clear();
        AddCardActivity screen = startActivity();
        screen.onBackPressed();
        assertEquals(2, heard.size());
        // Back on the card screen reports neither an added card nor success to either
        // registration.
        assertFalse(heard.get(1).isCardAdded() || heard.get(1).isSuccess());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void createCvvViewPicksTheCvvViewByProvider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        final List<String> passed = new ArrayList<>();
        PaymentsCVVView.CVVNonceInterface nonce = value -> passed.add("nonce " + value);
        PaymentsCvvAdyenView.CvvEncryptedInterface encrypted = value -> passed.add("sealed " + value);
        Gson gson = new Gson();
        for (String provider : new String[]{"{\"brand\":\"visa\",\"provider\":\"ADYEN\"}", "{\"brand\":\"visa\"}"}) {
            PaymentCard card = gson.fromJson(provider, PaymentCard.class);
            // Each call adds the new view as the last child of parent, so the two loop passes
            // leave two children.
            CvvView view = AddCardManager.createCvvView(activity, parent, activity, new CheckoutUrls(), "", card, nonce, encrypted, false, null);
            assertSame(view, parent.getChildAt(parent.getChildCount() - 1));
            ((EditText) view.findViewWithTag("cvv_field")).setText("737");
            view.findViewWithTag("cvv_confirm").performClick();
        }
        // A card whose provider is ADYEN gets the Adyen view. A card with no provider gets
        // PaymentsCVVView.
        assertTrue(parent.getChildAt(0) instanceof PaymentsCvvAdyenView);
        assertTrue(parent.getChildAt(1) instanceof PaymentsCVVView);
        assertTrue(passed.get(0).startsWith("sealed "));
        // The Adyen view passes on a value that differs from the typed 737, while the other view
        // passes the raw CVV to the nonce callback.
        assertNotEquals("sealed 737", passed.get(0));
        assertEquals("nonce 737", passed.get(1));
    }
}
