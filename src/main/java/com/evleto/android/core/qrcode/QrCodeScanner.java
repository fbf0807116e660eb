package com.evleto.android.core.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evleto.android.core.App;
import com.evleto.android.core.R;
import com.evleto.android.core.model.Hotel;
import com.evleto.android.core.scan.ScanType;
import com.lormevo.android.widgets.overlay.OverlayView;

import bolts.Continuation;
import bolts.Task;
import camera.QrCamera;

/**
 * Reads a QR code with the camera and looks up what it names. The result is an Intent carrying
 * the hotel in its "Hotel" extra, as a scanning activity would return it.
 */
public class QrCodeScanner {

    private final OverlayView overlay;

    public QrCodeScanner(Activity activity) {
        overlay = new OverlayView(activity);
        overlay.setBackgroundColor(Color.BLACK);
        TextView hint = new TextView(activity);
        hint.setText(R.string.scan_hint);
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        overlay.addView(hint);
    }

    /**
     * Shows the camera's view over the parent until the scan ends.
     */
    public void show(ViewGroup parent) {
        overlay.show(parent);
    }

    public Task<Intent> scan(ScanType type) {
        String code = QrCamera.read();
        Task<Hotel> hotel = code == null
                ? Task.<Hotel>forError(new Exception(overlay.getContext().getString(R.string.scan_no_code)))
                : App.getInstance().getAppState().getHotelStore().findHotel(code);
        return hotel.continueWithTask(new Continuation<Hotel, Task<Intent>>() {
            @Override
            public Task<Intent> then(Task<Hotel> task) {
                overlay.close();
                if (task.isFaulted()) {
                    return Task.forError(task.getError());
                }
                return Task.forResult(new Intent().putExtra("Hotel", task.getResult()));
            }
        });
    }
}
