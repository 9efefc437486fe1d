package app.pointo.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import app.pointo.R;
import app.pointo.fragments.settings.SecretQuestionDialogFragment;
import app.pointo.utils.Authentication;
import app.pointo.views.CustomCheckableImageButton;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pin code input
 */
public class PinActivity extends LocalizedActivity {


    /**
     * List of pressed digits
     */
    private List<Integer> enteredDigits = new ArrayList<>();

    /**
     * Each digit fills one indicator, so pinIndicators must hold at least pinLength entries;
     * onCreate collects four.
     */
    private final int pinLength = 4;

    /**
     * Setup or verify?
     */
    private int pinType = -1;

    /**
     * Pin input indicators
     */
    private List<CustomCheckableImageButton> pinIndicators = new ArrayList<>();

    /**
     * Reset button (visible only after a wrong verification attempt)
     */
    private AppCompatButton resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout
        setContentView(R.layout.activity_pin_input);

        // Initialize button callbacks
        resetButton = findViewById(R.id.pin_reset_button);
        // Hide initially -- will appear after wrong verification attempt
        resetButton.setVisibility(View.GONE);
        // Only a failed verification shows this button; setup never does.
        resetButton.setOnClickListener(this::onResetClicked);
        // Collect pin indicators
        pinIndicators.add(findViewById(R.id.int_0));
        pinIndicators.add(findViewById(R.id.int_1));
        pinIndicators.add(findViewById(R.id.int_2));
        pinIndicators.add(findViewById(R.id.int_3));
        findViewById(R.id.pin_backspace).setOnClickListener(this::onBackspaceClicked);

        final Bundle extras = getIntent().getExtras();
        // Without a "type" extra pinType stays -1, and a full entry then does nothing (see
        // submitPin).
        if (extras != null) {
            // Read pin type (set or verify)
            pinType = extras.getInt("type", -1);
        }

    }

    /**
     * Reset (clear) PIN
     */
    private void onResetClicked(View v) {
        showResetDialog();
    }

    /**
     * Del/backspace button (remove last digit)
     */
    private void onBackspaceClicked(View v) {
        removeLastDigit();
    }

    /**
     * Digit button pressed: append its digit to the entry
     */
    public void onPinButtonClicked(View v) {
        final int size = enteredDigits.size();
        // The entry is full: more presses are ignored until backspace or clearEntry.
        if (size >= pinLength) {
            return;
        }
        final CharSequence inputText = ((AppCompatButton) v).getText();

        if (inputText == null) {
            return;
        }
        try {
            // Only the first character of the button label counts. A non-digit throws
            // NumberFormatException, which is swallowed, so nothing is added.
            final int num = Integer.parseInt(String.valueOf(inputText.charAt(0)));
            enteredDigits.add(num);
            // size is the index of the new digit, so the indicator at that position gets checked.
            pinIndicators.get(size).setChecked(true);
            // Submits on its own at the fourth digit; there is no confirm button.
            if (enteredDigits.size() == pinLength) {
                submitPin();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Mark last entered digit as unchecked
     */
    private void removeLastDigit() {
        final int size = enteredDigits.size();
        // Does nothing on an empty entry.
        if (size > 0) {
            enteredDigits.remove(size - 1);
            pinIndicators.get(size - 1).setChecked(false);
        }
    }

    /**
     * Handle a complete PIN entry: set it up or verify it
     */
    private void submitPin() {
        final String pin = joinDigits();
        // 0 is setup through the secret question and 1 is verify. Any other value leaves the full
        // entry in place, so the keypad stays blocked until backspace.
        switch (pinType) {
            case 0:
                showSecretQuestion(pin);
                break;
            case 1:
                verifyPin(pin);
                break;
        }

    }

    /**
     * Check entered pin against saved value
     */
    private void verifyPin(String pin) {
        // On success the closed time is recorded before finishing. On failure the entry is cleared
        // for a new attempt and the reset button appears.
        if (Authentication.verifyPin(this, pin)) {
            // User has been verified, record time and finish
            Authentication.recordClosedTime(this);
            finish();
        } else {
            clearEntry();
            resetButton.setVisibility(View.VISIBLE);
            new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.PointoAlertDialogTheme))
                    .setTitle(getResources().getString(R.string.dialog_title_wrong_pin))
                    .setMessage(getResources().getString(R.string.dialog_msg_wrong_pin))
                    .setPositiveButton(getResources().getString(R.string.dialog_positive_button_wrong_pin), PinActivity::ignoreClick)
                    .create()
                    .show();
        }
    }

    /**
     * Clear entry and checked inputs
     */
    private void clearEntry() {
        enteredDigits.clear();
        for (CustomCheckableImageButton button : pinIndicators) {
            button.setChecked(false);
        }
    }

    private String joinDigits() {
        final StringBuilder joined = new StringBuilder();
        // Digits are appended one by one, so leading zeros stay: [0, 4, 2, 7] gives "0427".
        for (Integer digit : enteredDigits) {
            joined.append(digit);
        }
        return joined.toString();
    }

    /**
     * Start pin intent for setup with correct params
     */
    public static void startPinSetup(Context context) {
        final Intent intent = new Intent(context, PinActivity.class);
        final Bundle extras = new Bundle();
        // 0 matches the setup case in submitPin; startPinVerify's 1 matches verify.
        extras.putInt("type", 0);
        intent.putExtras(extras);

        context.startActivity(intent);
    }

    /**
     * Start pin verify intent with correct parameters
     */
    public static void startPinVerify(Activity context) {
        final Intent intent = new Intent(context, PinActivity.class);
        final Bundle extras = new Bundle();
        extras.putInt("type", 1);
        intent.putExtras(extras);

        context.startActivity(intent);
    }

    /**
     * Ask user for secret answer
     *
     * @param pin String
     */
    void showSecretQuestion(String pin) {
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Removing an earlier dialog with the same tag keeps only one secret question open; the
        // back stack entry lets back close it.
        final Fragment previous = getFragmentManager().findFragmentByTag("secret_question");
        if (previous != null) {
            fragmentTransaction.remove(previous);
        }
        fragmentTransaction.addToBackStack(null);

        // Create dialog
        final DialogFragment dialogFragment = new SecretQuestionDialogFragment();
        // Set arguments
        final Bundle args = new Bundle();
        // The PIN is handed on to the dialog; nothing here saves it.
        args.putString("pin", pin);
        dialogFragment.setArguments(args);

        // Show dialog
        dialogFragment.show(fragmentTransaction, "secret_question");
    }

    // --------------- PIN Reset ---------------------

    /**
     * Show reset PIN dialog
     */
    private void showResetDialog() {
        final View viewInflated = getLayoutInflater().inflate(R.layout.dialog_reset_pin, null);
        final TextInputLayout inputEditTextLayout = viewInflated.findViewById(R.id.input_layout);
        final AppCompatEditText inputEditText = viewInflated.findViewById(R.id.input);

        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.PointoAlertDialogTheme))
                .setView(viewInflated)
                .setTitle(getResources().getString(R.string.dialog_title_reset_pin))
                .setMessage(getResources().getString(R.string.dialog_msg_reset_pin))
                .setPositiveButton(getResources().getString(R.string.dialog_positive_button_reset_pin),
                        (dialog1, which) -> onResetConfirmed(inputEditText, dialog1, which))
                .setNegativeButton(getResources().getString(R.string.dialog_negative_button_reset_pin), PinActivity::onResetCancelled)
                .create();

        // Runs once the dialog is shown, because the positive button is only reachable then.
        dialog.setOnShowListener((dialogInterface) -> attachAnswerCheck(dialog, inputEditText, inputEditTextLayout, dialogInterface));

        dialog.show();
    }

    /**
     * Handle positive reset button click
     */
    private void onResetConfirmed(AppCompatEditText editText, DialogInterface dialog, int which) {
        Authentication.resetPinWithSecret(this, editText.getText().toString());
    }

    /**
     * Dismiss dialog on cancel
     */
    private static void onResetCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Replace the positive button's click listener with an answer check.
     *
     * @param dialog               dialog that contains the view.
     * @param inputEditText        edit text field holding the answer.
     * @param inputEditTextLayout  layout in which the edit text is located.
     * @param dialogInterface      the dialog that was shown.
     */
    private void attachAnswerCheck(androidx.appcompat.app.AlertDialog dialog,
                                   final AppCompatEditText inputEditText,
                                   TextInputLayout inputEditTextLayout,
                                   DialogInterface dialogInterface) {
        // Replaces the builder's positive listener, so checkAnswer runs instead of
        // onResetConfirmed. Only a right answer dismisses the dialog, so a wrong one can be retried.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        button.setOnClickListener(v -> checkAnswer(inputEditText, inputEditTextLayout, dialogInterface));
    }

    private void checkAnswer(AppCompatEditText inputEditText, TextInputLayout inputEditTextLayout, DialogInterface dialog) {
        // false means the answer did not match; the layout shows the error under the input.
        if (!Authentication.resetPinWithSecret(this, inputEditText.getText().toString())) {
            inputEditTextLayout.setError(getString(R.string.dialog_wrong_answer));
        } else {
            dialog.dismiss();
        }
    }

    private static void ignoreClick(DialogInterface dialog, int which) {
    }

}
