package com.evleto.android.core.ui.home.limited;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.android.core.R;
import com.evleto.android.core.model.AddressLookup;
import com.evleto.android.core.model.Region;
import com.evleto.android.core.utils.analytics.AnalyticsTracker;
import com.evleto.android.core.utils.analytics.EventType;
import com.evleto.android.core.utils.analytics.LimitationsEvent;
import com.evleto.android.core.utils.analytics.PropertySource;
import com.lormevo.android.widgets.fonts.ScreenUtils;
import com.lormevo.android.widgets.overlay.OverlayView;

import bolts.Continuation;
import bolts.Task;

/**
 * Warns that service is limited where the user is, and lets them check whether their postcode is
 * served. Unlike OverlayView's, isOpen() here tells whether the picker is still opening.
 */
public class LimitedPicker extends OverlayView {

    // Tags of the card's controls, besides their texts.
    private static final String TAG_CHECK_POSTCODE = "limited_picker_check_postcode";
    private static final String TAG_POSTCODE = "limited_picker_postcode";
    private static final String TAG_CHECK = "limited_picker_check";
    private static final String TAG_CLOSE = "limited_picker_close";
    private static final String TAG_RESULT = "limited_picker_result";

    private final TextView message;
    private final LinearLayout postcodeForm;
    private final EditText postcodeInput;
    private final TextView result;
    private LimitedPickerListener listener;

    /**
     * The one handler of the card's buttons, told apart by their tags.
     */
    private final OnClickListener buttonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TAG_CHECK_POSTCODE.equals(v.getTag())) {
                postcodeForm.setVisibility(VISIBLE);
                postcodeInput.requestFocus();
            } else if (TAG_CHECK.equals(v.getTag())) {
                checkPostcode();
            } else if (TAG_CLOSE.equals(v.getTag()) && listener != null) {
                listener.onCloseRequested();
            }
        }
    };

    public LimitedPicker(Context context) {
        super(context);
        setBackgroundColor(0x99000000);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(dp(20), dp(16), dp(20), dp(16));

        message = new TextView(context);
        message.setTextSize(16);
        card.addView(message);
        addButton(card, R.string.limited_picker_check_postcode, TAG_CHECK_POSTCODE);

        // The postcode form, shown once "Check my postcode" is tapped.
        postcodeForm = new LinearLayout(context);
        postcodeForm.setVisibility(GONE);
        postcodeInput = new EditText(context);
        postcodeInput.setHint(R.string.limited_picker_postcode_hint);
        postcodeInput.setSingleLine(true);
        postcodeInput.setTag(TAG_POSTCODE);
        postcodeForm.addView(postcodeInput, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addButton(postcodeForm, R.string.limited_picker_check, TAG_CHECK);
        card.addView(postcodeForm);

        result = new TextView(context);
        result.setTag(TAG_RESULT);
        result.setVisibility(GONE);
        card.addView(result);
        addButton(card, R.string.limited_picker_close, TAG_CLOSE);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.setMargins(dp(24), dp(24), dp(24), dp(24));
        addView(card, params);
    }

    /**
     * Fills the warning for the region and reports that it was shown. The lookup is the area
     * found at the address; the warning reads the same for every area.
     */
    public void open(LimitationsEvent event, AddressLookup lookup, LimitedPickerListener listener, Region region) {
        this.listener = listener;
        message.setText(getContext().getString(R.string.limited_picker_message, region.getName()));
        AnalyticsTracker.getInstance().track(EventType.LIMITATIONS_SHOWN, PropertySource.LIMITATIONS, event);
    }

    /**
     * True while the picker is still opening.
     */
    @Override
    public boolean isOpen() {
        return isOpening();
    }

    @Override
    public void close() {
        super.close();
        // A closed picker has no form open.
        postcodeForm.setVisibility(GONE);
    }

    /**
     * Asks the listener about the typed postcode; a failed check reads as not served.
     */
    private void checkPostcode() {
        String postcode = postcodeInput.getText().toString().trim();
        if (postcode.isEmpty() || listener == null) {
            return;
        }
        result.setVisibility(GONE);
        listener.validate(postcode).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                boolean served = !task.isFaulted() && !task.isCancelled() && Boolean.TRUE.equals(task.getResult());
                result.setText(served ? R.string.limited_picker_served : R.string.limited_picker_not_served);
                result.setVisibility(VISIBLE);
                return null;
            }
        });
    }

    private void addButton(LinearLayout parent, int text, String tag) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(buttonClick);
        parent.addView(button);
    }

    private static int dp(float value) {
        return ScreenUtils.INSTANCE.dpToPx(value);
    }
}
