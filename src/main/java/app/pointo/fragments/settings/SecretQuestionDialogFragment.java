/*
 * Shows a dialog that asks for the answer to a secret question. Inside a PinActivity, the answer
 * and a PIN taken from the fragment arguments go to Authentication.resetPinWithSecret. A blank
 * answer shows an alert and keeps the dialog open. Closing the dialog by any path finishes the
 * hosting activity.
 */
package app.pointo.fragments.settings;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatEditText;

import app.pointo.R;
import app.pointo.activities.PinActivity;
import app.pointo.utils.Authentication;

public class SecretQuestionDialogFragment extends DialogFragment {

    /**
     * Read from the "pin" argument; it is null when there are no arguments or the key is absent,
     * and is passed on unchanged.
     */
    private String pin;

    private AppCompatEditText answerField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme);

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        pin = arguments.getString("pin", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        super.onCreateView(inflater, container, b);

        View view = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_secret_question, container, false);

        answerField = view.findViewById(R.id.secret_question_answer);
        View actionButton = view.findViewById(R.id.secret_question_action);
        actionButton.setOnClickListener(this::onSubmitClicked);

        return view;
    }

    private void onSubmitClicked(View view) {
        submitAnswer();
    }

    private void submitAnswer() {
        Activity activity = getActivity();

        CharSequence answer = answerField.getText();
        // Null text is always rejected. Whitespace-only text such as "  " trims to length 0 and is
        // rejected only while an activity is attached; without one it falls through, and the
        // PinActivity check below does nothing.
        if (answer == null || (answer.toString().trim().length() == 0 && activity != null)) {
            // Invalid answer
            new androidx.appcompat.app.AlertDialog.Builder(
                    new ContextThemeWrapper(
                            getContext(),
                            R.style.PointoAlertDialogTheme
                    )
            )
                    .setTitle(getResources().getString(R.string.dialog_title_secret_question_invalid))
                    .setMessage(getResources().getString(R.string.dialog_msg_secret_question_invalid))
                    .setNeutralButton(getResources().getString(R.string.button_ok), SecretQuestionDialogFragment::onInvalidDismiss)
                    .create()
                    .show();
            return;
        }

        // Reset the PIN
        if (activity instanceof PinActivity) {
            // Runs only when hosted by a PinActivity; otherwise the submit does nothing and the
            // dialog stays open. dismiss leads to onDismiss, which finishes the activity.
            Authentication.resetPinWithSecret(activity, pin, answer.toString());
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Finishing the host here means closing the dialog also leaves the activity behind it.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        super.onDismiss(dialog);
    }

    /**
     * The alert's OK button needs a listener, but the alert closes on click by itself, so this one
     * does nothing.
     */
    private static void onInvalidDismiss(DialogInterface dialogInterface, int i) {
    }
}
