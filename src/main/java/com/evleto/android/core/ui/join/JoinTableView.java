/*
 * Builds a form of four single-line fields, a hidden error line and three buttons, stacked in the
 * order they are added. The form reads and writes a JoinData that setJoinData replaces; without
 * that call, a fresh JoinData is used. Tapping join runs join, which copies the fields into the
 * data, disables the join button and asks the interface to submit. On a TRUE result it sends the
 * note and reports success; otherwise it shows the error. Cancel and close only forward to the
 * interface.
 */
package com.evleto.android.core.ui.join;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.android.core.R;
import com.evleto.android.core.data.JoinData;
import com.lormevo.android.widgets.fonts.ScreenUtils;

import bolts.Continuation;
import bolts.Task;

/**
 * The join-a-table form: table, party size, name and an optional note for the restaurant. Joining
 * writes the fields into the JoinData and submits through the JoinInterface.
 */
public class JoinTableView extends LinearLayout {

    /**
     * Does the work of the form: submitting the join, sending the note and leaving the screen.
     */
    public interface JoinInterface {
        void onBackPressed();

        void onJoinSuccess(String note, Boolean openNewOrder);

        void onJoinAborted();

        void onJoinClosed();

        void onJoinHideProgress();

        /**
         * Its task decides the outcome: only a completed TRUE result counts as success.
         */
        Task<Boolean> submitJoin();

        void sendNote(String note);
    }

    private final EditText tableInput;
    private final EditText partyInput;
    private final EditText nameInput;
    private final EditText noteInput;
    private final TextView error;
    private final Button joinButton;
    private JoinInterface joinInterface;
    /**
     * A fresh instance lets join work even when setJoinData is never called.
     */
    private JoinData joinData = new JoinData();
    /**
     * True from the start of a submit until its task ends; it blocks a second submit and disables
     * the join button.
     */
    private boolean inProgress;

    public JoinTableView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = ScreenUtils.INSTANCE.dpToPx(20);
        setPadding(padding, padding, padding, padding);

        tableInput = addInput(R.string.join_table_hint, "join_table");
        partyInput = addInput(R.string.join_party_hint, "join_party");
        partyInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        nameInput = addInput(R.string.join_name_hint, "join_name");
        noteInput = addInput(R.string.join_note_hint, "join_note");

        error = new TextView(context);
        error.setText(R.string.join_failed);
        error.setTag("join_error");
        error.setVisibility(GONE);
        addView(error);

        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing goes by tag, so the tags given to addButton must stay in step with these
                // checks. join checks the interface itself, so only the other branches test it
                // here. Any tag besides submit and cancel, which here is only close, ends in
                // onJoinClosed.
                if ("join_submit".equals(v.getTag())) {
                    join();
                } else if (joinInterface != null && "join_cancel".equals(v.getTag())) {
                    joinInterface.onJoinAborted();
                } else if (joinInterface != null) {
                    joinInterface.onJoinClosed();
                }
            }
        };
        joinButton = addButton(R.string.join_submit, "join_submit", click);
        addButton(R.string.join_cancel, "join_cancel", click);
        addButton(R.string.join_close, "join_close", click);
    }

    public void setJoinInterface(JoinInterface joinInterface) {
        this.joinInterface = joinInterface;
    }

    /**
     * Fills the form from the data, which the form then edits in place.
     */
    public void setJoinData(JoinData joinData) {
        this.joinData = joinData;
        tableInput.setText(joinData.getTableId());
        // A party size of 0 or less leaves the field empty instead of showing the number. The note
        // field is not filled from the data.
        partyInput.setText(joinData.getPartySize() > 0 ? String.valueOf(joinData.getPartySize()) : "");
        nameInput.setText(joinData.getGuestName());
    }

    /**
     * True while a join is being submitted.
     */
    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Submits the form; on success the typed note is sent and stored and the screen left, otherwise
     * an error shows.
     */
    private void join() {
        // Without an interface there is nowhere to submit, so the tap is dropped, just as it is
        // while a submit is running.
        if (inProgress || joinInterface == null) {
            return;
        }
        joinData.setTableId(tableInput.getText().toString().trim());
        joinData.setGuestName(nameInput.getText().toString().trim());
        try {
            // Empty text, non-numeric text or a number too large for an int, e.g. "", "two" or
            // "9999999999", all store 0, while "4" stores 4.
            joinData.setPartySize(Integer.parseInt(partyInput.getText().toString().trim()));
        } catch (NumberFormatException e) {
            joinData.setPartySize(0);
        }
        // The note is read now, so edits made while the submit runs do not change what is sent.
        final String note = noteInput.getText().toString().trim();
        setInProgress(true);
        error.setVisibility(GONE);
        joinInterface.submitJoin().continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                // Cleared before the outcome, so the join button is enabled again whether the join
                // succeeded or failed.
                setInProgress(false);
                if (!task.isFaulted() && !task.isCancelled() && Boolean.TRUE.equals(task.getResult())) {
                    // An empty note is not sent, but onJoinSuccess still receives it as an empty
                    // string.
                    if (!note.isEmpty()) {
                        joinInterface.sendNote(note);
                    }
                    joinInterface.onJoinSuccess(note, false);
                    // Hiding the progress leaves the screen, so a refusal stays to show its error.
                    joinInterface.onJoinHideProgress();
                } else {
                    // The error text is fixed, so the line only toggles; it is hidden again when
                    // the next join starts.
                    error.setVisibility(VISIBLE);
                }
                return null;
            }
        });
    }

    private void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
        joinButton.setEnabled(!inProgress);
    }

    private EditText addInput(int hint, String tag) {
        EditText input = new EditText(getContext());
        input.setHint(hint);
        input.setSingleLine(true);
        input.setTag(tag);
        addView(input);
        return input;
    }

    private Button addButton(int text, String tag, OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(click);
        addView(button);
        return button;
    }
}
