/*
 * Rebuilds a bottom-sheet dialog on each show call: any previous dialog is dismissed with errors
 * ignored, a fresh layout is inflated, the sheet is forced expanded and non-hideable, and the time
 * picker is set to the given hour and minute. Confirming reports the picker's hour and minute to
 * the listener and dismisses.
 */
package app.pointo.fragments.pickers;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import app.pointo.R;
import app.pointo.databinding.TimePickerDialogBinding;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class TimePickerSheet {

    private final OnTimeSetListener listener;
    private final String title;
    private final String subtitle;
    /**
     * The dialog and binding are both replaced on each show, and confirm reads the latest ones.
     */
    private BottomSheetDialog dialog;
    private Activity activity;
    private TimePickerDialogBinding binding;

    public TimePickerSheet(Activity activity, OnTimeSetListener listener, String title, String subtitle) {
        this.activity = activity;

        this.listener = listener;
        this.title = title;
        this.subtitle = subtitle;
    }

    public void show(int hour, int minute) {

        // Dismisses the previous sheet so that only one stays open.
        if (dialog != null) try {
            dialog.dismiss();
        } catch (Exception e) {
            // ignored
        }

        dialog = new BottomSheetDialog(activity);

        binding = DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.dialog_time_picker, null, false);
        dialog.setContentView(binding.getRoot());

        binding.title.setText(title);
        binding.action.setText(subtitle);

        // configure bottom sheet
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();

        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
        behavior.setFitToContents(true);
        behavior.setHideable(false);
        behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

        // setHour takes a 24-hour value, 0 to 23.
        binding.picker.setHour(hour);
        binding.picker.setMinute(minute);
        binding.action.setOnClickListener(this::onConfirmClick);

        dialog.show();
    }

    private void onConfirmClick(View view) {
        confirm();
    }

    private void confirm() {
        // Reports the picker's current values, not the ones passed to show.
        listener.onTimeSet(binding.picker.getHour(), binding.picker.getMinute());
        dialog.dismiss();
    }

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }
}
