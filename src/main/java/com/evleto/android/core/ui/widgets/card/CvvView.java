/*
 * Subclasses implement onCvv to receive the entered text, and may call prepare first with a token.
 * showError puts a message on the field itself. Before prepare, or with a null token, every
 * confirm tap passes the CVC on; once the token is cancelled, taps do nothing.
 */
package com.evleto.android.core.ui.widgets.card;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evleto.android.core.R;

import bolts.CancellationToken;

/**
 * A saved card's CVC field and confirm button. A confirm hands the CVC to onCvv unless the token
 * given to prepare was cancelled.
 */
public abstract class CvvView extends LinearLayout {

    private final EditText cvvField;
    private CancellationToken cancellationToken;

    protected CvvView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        cvvField = new EditText(context);
        cvvField.setTag("cvv_field");
        cvvField.setHint(R.string.card_cvc);
        addView(cvvField);
        Button confirm = new Button(context);
        confirm.setTag("cvv_confirm");
        confirm.setText(R.string.card_cvv_confirm);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the token is checked here, so an empty field still reaches onCvv as an
                // empty string, and a repeated tap calls onCvv again.
                if (cancellationToken == null || !cancellationToken.isCancellationRequested()) {
                    onCvv(cvvField.getText().toString().trim());
                }
            }
        });
        addView(confirm);
    }

    public void showAnimated() {
        // The view starts fully transparent and fades in to opaque over the animator's default
        // duration.
        setAlpha(0f);
        animate().alpha(1f);
    }

    protected void prepare(CancellationToken token) {
        // A later call replaces the earlier token; only the latest token decides whether confirms
        // go through.
        this.cancellationToken = token;
    }

    protected void showError(String message) {
        cvvField.setError(message);
    }

    protected abstract void onCvv(String cvv);
}
