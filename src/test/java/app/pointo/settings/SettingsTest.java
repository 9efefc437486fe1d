package app.pointo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.pointo.R;
import app.pointo.activities.PinActivity;
import app.pointo.utils.Authentication;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the keypad buttons of the PIN screen, as the user taps them. */
    private static void typePin(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            findButton(activity.getWindow().getDecorView(), String.valueOf(digit)).performClick();
            idle();
        }
    }

    private static View findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static PinActivity startPin(Intent intent) {
        return Robolectric.buildActivity(PinActivity.class, intent).setup().get();
    }

    @Test
    public void pinLock() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PinActivity.startPinSetup(host);
        PinActivity setup = startPin(shadowOf(host).getNextStartedActivity());

        // Four digits open the secret question; its answer is stored with the PIN
        typePin(setup, "1234");
        DialogFragment question = (DialogFragment) setup.getFragmentManager().findFragmentByTag("secret_question");
        View questionView = question.getView();
        ((EditText) questionView.findViewById(R.id.secret_question_answer)).setText("Rex");
        questionView.findViewById(R.id.secret_question_action).performClick();
        idle();
        assertTrue(setup.isFinishing());
        assertTrue(Authentication.isPinSet(setup));

        // Verify: a wrong PIN is refused and offers the reset, the right one lets the user in
        PinActivity.startPinVerify(host);
        PinActivity verify = startPin(shadowOf(host).getNextStartedActivity());
        typePin(verify, "4321");
        assertFalse(verify.isFinishing());
        assertEquals(View.VISIBLE, verify.findViewById(R.id.pin_reset_button).getVisibility());
        typePin(verify, "1234");
        assertTrue(verify.isFinishing());

        // Forgotten PIN: a wrong answer shows the error, the right one clears the PIN
        PinActivity.startPinVerify(host);
        PinActivity reset = startPin(shadowOf(host).getNextStartedActivity());
        typePin(reset, "0000");
        reset.findViewById(R.id.pin_reset_button).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText answer = dialog.findViewById(R.id.input);
        answer.setText("Max");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(((TextInputLayout) dialog.findViewById(R.id.input_layout)).getError());
        assertTrue(Authentication.isPinSet(reset));
        answer.setText("rex ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(Authentication.isPinSet(reset));
        assertTrue(reset.isFinishing());
    }
}
