/*
 * Feeds a fixed list of day cells into a RecyclerView. Each row inflates item_challenge_cal
 * through data binding, takes one ChallengeCalendarData as its item variable and takes the detail
 * fragment as its click handler. ChallengeCalendarData moves a day between three states and swaps
 * its background drawable with each move. It notifies the binding so the cell redraws in place
 * without an adapter notification. The adapter stores the caller's list reference, so the caller
 * and the adapter see the same day objects.
 */
package app.pointo.fragments.challenges;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.pointo.BR;
import app.pointo.R;
import app.pointo.databinding.ChallengeDayBindingBase;

import java.util.List;

public class ChallengeCalendarAdapter extends RecyclerView.Adapter<ChallengeCalendarAdapter.CalendarDayHolder> {

    public static class CalendarDayHolder extends RecyclerView.ViewHolder {
        public ChallengeDayBindingBase binding;

        public CalendarDayHolder(ChallengeDayBindingBase binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * setVariable with BR.item lets the holder accept any object. executePendingBindings
         * applies the values at once, so a recycled row is not drawn with the previous day's
         * values until the next frame.
         */
        public void bind(Object obj) {
            binding.setVariable(BR.item, obj);
            binding.executePendingBindings();
        }
    }

    private final List<ChallengeCalendarData> days;
    private final ChallengeDetailFragment listener;

    public ChallengeCalendarAdapter(List<ChallengeCalendarData> days, ChallengeDetailFragment listener) {
        this.days = days;
        this.listener = listener;
    }

    @Override
    public ChallengeCalendarAdapter.CalendarDayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChallengeDayBindingBase binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.item_challenge_cal,
                parent,
                false);
        return new CalendarDayHolder(binding);
    }

    @Override
    public void onBindViewHolder(CalendarDayHolder holder, int position) {
        ChallengeCalendarData day = days.get(position);
        // The handler is set before bind, so the executePendingBindings call inside bind applies
        // the handler and the day in one pass.
        holder.binding.setHandler(listener);
        holder.bind(day);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public static class ChallengeCalendarData extends BaseObservable {
        /**
         * isUnlocked treats ENABLED and TAKEN alike, so only DISABLED keeps a day from opening.
         */
        private enum TState {
            DISABLED,
            ENABLED,
            TAKEN
        }

        private int dayNumber;
        private TState state;
        private int backgroundRes;

        /**
         * Every new day starts DISABLED with the plain background, and stays that way until enable
         * or markTaken is called.
         */
        public ChallengeCalendarData(int dayNumber) {
            this.dayNumber = dayNumber;
            state = TState.DISABLED;
            backgroundRes = R.drawable.shape_background_button_cal;
        }

        /**
         * Maps the layout attribute buttonBackground to a drawable resource id, for example the
         * value from getBackgroundRes, on an AppCompatButton.
         */
        @BindingAdapter("buttonBackground")
        public static void setButtonBackground(AppCompatButton button, int imageRes) {
            button.setBackgroundResource(imageRes);
        }

        @Bindable
        public int getBackgroundRes() {
            return backgroundRes;
        }

        public boolean isUnlocked() {
            return state == TState.ENABLED || state == TState.TAKEN;
        }

        /**
         * Neither transition checks the current state, so the last call wins: enable after
         * markTaken returns the cell to the checkable look.
         */
        public void enable() {
            state = TState.ENABLED;
            backgroundRes = R.drawable.shape_background_button_cal_checkable;
            notifyPropertyChanged(BR.backgroundRes);
        }

        public void markTaken() {
            state = TState.TAKEN;
            backgroundRes = R.drawable.shape_background_button_cal_checked;
            notifyPropertyChanged(BR.backgroundRes);
        }

        /**
         * Gives the day number as text, for example day 7 gives "7".
         */
        public String getLabel() {
            return String.valueOf(dayNumber);
        }

        public int getDay() {
            return dayNumber;
        }
    }
}
