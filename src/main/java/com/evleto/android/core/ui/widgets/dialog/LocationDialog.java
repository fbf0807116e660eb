/*
 * Builds an AlertDialog around three text fields once, in the constructor; show only displays it.
 * The positive button sends the field texts to onAddressEntered. The neutral and negative buttons,
 * when added, call onUseCurrentLocation and onScanRequested. The fields are filled from
 * listener.getCurrentAddress once that task succeeds, which can overwrite text the user has
 * already typed.
 */
package com.evleto.android.core.ui.widgets.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.model.Address;
import com.evleto.android.core.state.location.LocationProvider;

import bolts.Continuation;
import bolts.Task;

/**
 * Asks for an address by hand: street, city and postcode. With options 1 it also offers the
 * current location, and with the hotel scan enabled it offers a scan.
 */
public class LocationDialog {

    private final AlertDialog dialog;

    public LocationDialog(Activity activity, final LocationDialogListener listener, LocationProvider provider, int options) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        // Fields are stacked in call order, so street comes first, then city, then postcode.
        final EditText street = field(activity, form, R.string.location_dialog_street);
        final EditText city = field(activity, form, R.string.location_dialog_city);
        final EditText postcode = field(activity, form, R.string.location_dialog_postcode);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.home_find_restaurants_choose_address)
                .setView(form)
                .setPositiveButton(R.string.misc_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The texts go as typed, neither trimmed nor checked, so empty strings are
                        // possible. requireUpdate is always true from this dialog.
                        listener.onAddressEntered(street.getText().toString(), city.getText().toString(),
                                postcode.getText().toString(), true);
                    }
                });
        // This is an exact match, not a flag test: options 0 or 3 add no current-location button.
        if (options == 1) {
            builder.setNeutralButton(R.string.home_find_restaurants_current_location, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onUseCurrentLocation();
                }
            });
        }
        // The setting is read once, when the dialog is built, and counts as false when it is
        // absent.
        if (App.getBooleanSetting("enable_hotel_scan", false)) {
            builder.setNegativeButton(R.string.scan_hotel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onScanRequested();
                }
            });
        }
        dialog = builder.create();

        // The fields start from the address the listener has, when it has one.
        Task<Address> current = listener.getCurrentAddress();
        if (current != null) {
            // onSuccess skips failed or cancelled tasks, so in those cases the fields stay empty.
            current.onSuccess(new Continuation<Address, Void>() {
                @Override
                public Void then(Task<Address> task) {
                    if (task.getResult() != null) {
                        street.setText(task.getResult().getStreet());
                        city.setText(task.getResult().getCity());
                        postcode.setText(task.getResult().getPostcode());
                    }
                    return null;
                }
            });
        }
    }

    private static EditText field(Activity activity, LinearLayout form, int hint) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        form.addView(field);
        return field;
    }

    /**
     * Every call shows the same dialog instance, keeping whatever the fields held when it was last
     * closed.
     */
    public void show() {
        dialog.show();
    }
}
