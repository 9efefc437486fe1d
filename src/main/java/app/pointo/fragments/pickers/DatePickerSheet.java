/*
 * Bottom-sheet dialog showing a title, a confirm button labelled with the subtitle, and a
 * DatePicker set to the given date. Confirming passes the picker's current year, month and day to
 * the listener, then dismisses. The picked date is saved in the dialog's instance state and put
 * back into the picker on restore.
 */
package app.pointo.fragments.pickers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import app.pointo.R;
import app.pointo.databinding.DatePickerDialogBinding;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DatePickerSheet extends BottomSheetDialog {

    private final OnDateSetListener listener;
    private final String title;
    private final String subtitle;
    /**
     * Initial date, overwritten on restore; month uses DatePicker's 0-based convention, so 0 is
     * January.
     */
    private int year, day;
    private int month;
    private DatePickerDialogBinding binding;

    public DatePickerSheet(@NonNull Context context, OnDateSetListener listener, String title, String subtitle, int year, int month, int dayOfMonth) {
        super(context, R.style.PointoDatePickerBottomSheet);

        this.listener = listener;
        this.title = title;
        this.subtitle = subtitle;
        this.year = year;
        this.month = month;
        this.day = dayOfMonth;

        // The layout is inflated without a parent and set as content before the sheet behavior is
        // configured.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.dialog_date_picker, null, false);
        setContentView(binding.getRoot());

        binding.title.setText(title);
        binding.action.setText(subtitle);

        // configure bottom sheet
        BottomSheetBehavior<FrameLayout> behavior = getBehavior();

        // The sheet opens expanded, skips the collapsed state and cannot be dragged away; the peek
        // height equals the full display height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
        behavior.setFitToContents(true);
        behavior.setHideable(false);
        behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

        // init date picker
        binding.datePicker.init(year, this.month, this.day, (view, pickedYear, monthOfYear, dayOfMonth1) -> onDateChanged(view, pickedYear, monthOfYear, dayOfMonth1));

        // The confirm button reads the picker's values.
        binding.action.setOnClickListener(this::onConfirmClick);

    }

    private void onConfirmClick(View view) {
        confirm();
    }

    private void confirm() {
        // Reads the picker's current values, not the constructor fields, so changes made by the
        // user are reported.
        listener.onDateSet(binding.datePicker.getYear(), binding.datePicker.getMonth(), binding.datePicker.getDayOfMonth());
        dismiss();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();

        // Adds the picker's date to the bundle from the superclass under three keys that
        // onRestoreInstanceState reads back.
        state.putInt("year", binding.datePicker.getYear());
        state.putInt("month", binding.datePicker.getMonth());
        state.putInt("day", binding.datePicker.getDayOfMonth());

        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        year = savedInstanceState.getInt("year");
        month = savedInstanceState.getInt("month");
        day = savedInstanceState.getInt("day");

        // The picker is re-initialised with the saved date; its change listener is empty.
        binding.datePicker.init(year, month, day, (view, year, monthOfYear, dayOfMonth) -> onInitialDateChanged(view, year, monthOfYear, dayOfMonth));
    }

    /**
     * Empty change listeners; the date is read only on confirm.
     */
    private static void onInitialDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    private static void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }
}
