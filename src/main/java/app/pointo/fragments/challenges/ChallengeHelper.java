/*
 * Reads challenge arguments from a Bundle under three shared keys, records progress for a day and
 * shows a "stars awarded" bottom sheet. recordDayProgress is the write path. It saves progress on
 * a background thread through ChallengeProgressUpdater, then logs two content selections: one for
 * the day and one for the mode. showStarsDialog keeps one sheet per helper instance and dismisses
 * the previous sheet before it builds a new one.
 */
package app.pointo.fragments.challenges;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.pointo.R;
import app.pointo.activities.ContentSelectTracker;
import app.pointo.db.AppDatabase;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ChallengeHelper {
    private BottomSheetDialog dialog;

    public static String NAME_KEY = "challenge_name";
    public static String DAY_KEY = "challenge_day";
    public static String WRITE_KEY = "challenge_is_write";

    /**
     * A missing key reads as 0, so hasDay is true only when the stored day is positive.
     */
    public static boolean hasDay(Bundle args) {
        if (args == null)
            return false;
        int day = args.getInt(DAY_KEY, 0);
        return day > 0;
    }

    /**
     * The mode is stored as an int. A positive value means writing; a missing or zero value counts
     * as voice.
     */
    public static boolean isWriteMode(Bundle args) {
        if (args == null)
            return false;
        int writeMode = args.getInt(WRITE_KEY, 0);
        return writeMode > 0;
    }

    public static void recordDayProgress(Bundle args, Activity activity) {
        if (args == null)
            return;

        int day = args.getInt(DAY_KEY, 0);
        // Only 0, which includes a missing key, is skipped here. A negative day still goes
        // through, unlike in hasDay.
        if (day == 0)
            return;

        // If the name key is absent, getString returns null, and that null is passed on as is.
        String name = args.getString(NAME_KEY);

        AppDatabase database = AppDatabase.getInstance(activity);
        ChallengeProgressUpdater.saveAsync(database, name, day);

        // Each call logs exactly two selections: the name with the day, then the mode.
        ContentSelectTracker.logContentSelect(activity, name, String.valueOf(day));
        boolean isWrite = isWriteMode(args);
        if (isWrite) {
            ContentSelectTracker.logContentSelect(activity, "CHALLENGE", "write");
        }
        else {
            ContentSelectTracker.logContentSelect(activity, "CHALLENGE", "voice");
        }
    }

    public void showStarsDialog(Fragment fragment, Runnable callback) {
        Context context = fragment.getContext();
        if (context == null)
            return;

        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
            }
        }

        dialog = new BottomSheetDialog(context);
        // Not cancelable, so back presses and outside taps do not close the sheet. The positive
        // button runs the callback.
        dialog.setCancelable(false);

        app.pointo.databinding.ChallengeStartLayoutBinding dialogBinding =
                DataBindingUtil.inflate(fragment.getLayoutInflater(), R.layout.dialog_stars_awarded, null, false);
        dialog.setContentView(dialogBinding.getRoot());
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
        behavior.setFitToContents(true);
        behavior.setHideable(false);

        // The star count 2 is formatted into the title.
        String title = context.getString(R.string.dialog_title_stars_awarded, 2);
        dialogBinding.title.setText(title);
        dialogBinding.actionPositive.setOnClickListener(view -> onDialogConfirm(callback, view));

        dialog.show();
    }

    private static void onDialogConfirm(Runnable callback, View view) {
        callback.run();
    }
}
