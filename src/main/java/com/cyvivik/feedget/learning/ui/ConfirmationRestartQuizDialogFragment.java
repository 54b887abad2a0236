/*
 * Asks whether a finished quiz should be started again and sends the answer back to the fragment
 * that opened the dialog. show stores the caller's quiz bundle in the arguments and sets the
 * caller as target fragment, so both survive a recreation of the dialog. onClick then hands that
 * same bundle to the target's confirm or cancel callback.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.cyvivik.feedget.learning.R;

/**
 * Asks whether a finished quiz should be started again. The answer goes to the target fragment,
 * which implements {@link ConfirmationRestartQuizDialogFragmentContract}, with the bundle it gave.
 */
public class ConfirmationRestartQuizDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = ConfirmationRestartQuizDialogFragment.class.getSimpleName();
    protected static final String ARG_QUIZ = "com.cyvivik.feedget.learning.EXTRA_QUIZ_BUNDLE";

    public interface ConfirmationRestartQuizDialogFragmentContract {
        /** A new attempt of the quiz described by quizBundle must start. */
        void onRestartQuizConfirmed(Bundle quizBundle);

        /** The user keeps the finished attempt. */
        void onRestartQuizCancelled(Bundle quizBundle);
    }

    /**
     * The target must be attached, because its fragment manager is used to show the dialog.
     */
    public static void show(Fragment target, Bundle quizBundle) {
        ConfirmationRestartQuizDialogFragment dialog = new ConfirmationRestartQuizDialogFragment();
        Bundle args = new Bundle();
        args.putBundle(ARG_QUIZ, quizBundle);
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 0);
        dialog.show(target.getFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.learning_quiz_restart_title)
                .setMessage(R.string.learning_quiz_restart_message)
                .setPositiveButton(R.string.learning_quiz_restart_yes, this)
                .setNegativeButton(R.string.learning_quiz_restart_no, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The target is looked up at click time, so after a recreation the restored target
        // receives the answer. A target that does not implement the contract gets no call.
        if (getTargetFragment() instanceof ConfirmationRestartQuizDialogFragmentContract) {
            ConfirmationRestartQuizDialogFragmentContract contract = (ConfirmationRestartQuizDialogFragmentContract) getTargetFragment();
            Bundle quizBundle = getArguments().getBundle(ARG_QUIZ);
            // Only the positive button confirms; the negative button and any other value go to
            // cancel. Dismissing with Back does not go through onClick, so then neither callback
            // runs.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                contract.onRestartQuizConfirmed(quizBundle);
            } else {
                contract.onRestartQuizCancelled(quizBundle);
            }
        }
    }
}
