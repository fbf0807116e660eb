/*
 * Builds a vertical form with a message, an address field, a check button and a hidden not-served
 * line, then waits for setup to supply the callback and the message text. Tapping check runs
 * checkAddress, which sets active, asks the callback and clears active when the task ends. A
 * served answer calls onResolved, and any other answer reveals the not-served line.
 * setDarkBackground may be called at any time and recolours only the background and the three text
 * views.
 */
package com.evleto.android.core.ui.home.limited;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.android.core.R;
import com.evleto.android.core.model.AddressLookup;
import com.evleto.android.core.model.ServiceArea;
import com.evleto.android.core.model.User;
import com.evleto.android.core.utils.analytics.AnalyticsTracker;
import com.evleto.android.core.utils.analytics.EventType;
import com.evleto.android.core.utils.analytics.LimitationsEvent;
import com.evleto.android.core.utils.analytics.PropertySource;
import com.lormevo.android.widgets.fonts.ScreenUtils;

import bolts.Continuation;
import bolts.Task;

/**
 * Tells that service is limited where the user is, and lets them check whether their address is
 * served. A served address resolves the limitation through the callback.
 */
public class LocationLimitedView extends LinearLayout {

    private final TextView message;
    private final EditText addressInput;
    private final TextView result;
    /**
     * Null until setup runs; checkAddress does nothing while it is null.
     */
    private LimitationCallback callback;
    /**
     * Set for the span of one check so that a second tap cannot start an overlapping one.
     */
    private boolean active;

    public LocationLimitedView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = ScreenUtils.INSTANCE.dpToPx(20);
        setPadding(padding, padding, padding, padding);

        message = new TextView(context);
        message.setTextSize(18);
        message.setTag("limited_view_message");
        addView(message);

        addressInput = new EditText(context);
        addressInput.setHint(R.string.limited_view_address_hint);
        addressInput.setSingleLine(true);
        addressInput.setTag("limited_view_address");
        addView(addressInput);

        Button check = new Button(context);
        check.setText(R.string.limited_view_check);
        check.setTag("limited_view_check");
        check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAddress();
            }
        });
        addView(check);

        result = new TextView(context);
        // The text is fixed here, so the line only toggles visibility and reads the same for every
        // failed check.
        result.setText(R.string.limited_view_not_served);
        result.setTag("limited_view_result");
        result.setVisibility(GONE);
        addView(result);
    }

    public void setDarkBackground(boolean dark) {
        // Dark mode uses an opaque near-black, and the button keeps its own colours in both modes.
        setBackgroundColor(dark ? 0xFF202124 : Color.WHITE);
        int text = dark ? Color.WHITE : Color.BLACK;
        message.setTextColor(text);
        addressInput.setTextColor(text);
        result.setTextColor(text);
    }

    /**
     * Shows the limits of the lookup's service area, greeting a signed-in user by first name, and
     * reports that they were shown. The last argument is not used.
     */
    public void setup(LimitationsEvent event, AddressLookup lookup, LimitationCallback callback, User user, boolean unused) {
        this.callback = callback;
        // Only a lookup whose service area NO_SERVICE matches gets the no-service text; every
        // other area gets the limited text.
        String limits = getContext().getString(ServiceArea.NO_SERVICE.matches(lookup.getServiceArea())
                ? R.string.limited_view_no_service : R.string.limited_view_limited);
        // The greeting needs a signed-in user with a non-empty first name. A null user, a user who
        // is not logged in or an empty name gets the limits text alone.
        boolean named = user != null && user.isLoggedIn() && !TextUtils.isEmpty(user.getFirstName());
        message.setText(named ? getContext().getString(R.string.limited_view_greeting, user.getFirstName(), limits) : limits);
        AnalyticsTracker.getInstance().track(EventType.LIMITATIONS_SHOWN, PropertySource.LIMITATIONS, event);
    }

    /**
     * True while a typed address is being checked.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Asks the callback about the typed address; a failed check reads as not served.
     */
    private void checkAddress() {
        String address = addressInput.getText().toString().trim();
        // Blank or whitespace-only input, a missing callback or a check already running makes the
        // tap do nothing.
        if (active || address.isEmpty() || callback == null) {
            return;
        }
        active = true;
        // Hiding the line first keeps an earlier not-served answer from showing while the new
        // check runs.
        result.setVisibility(GONE);
        callback.checkAddress(address).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                // Cleared before the outcome is handled, so a later tap can check again, including
                // after a failure.
                active = false;
                // Only a completed task whose result is TRUE counts as served. A fault, a
                // cancellation, false or a null result all show the not-served line.
                if (!task.isFaulted() && !task.isCancelled() && Boolean.TRUE.equals(task.getResult())) {
                    callback.onResolved();
                } else {
                    result.setVisibility(VISIBLE);
                }
                return null;
            }
        });
    }
}
