/*
 * Shows one Recording read-only in a full-screen dialog: date parts, time, title, notes, mood
 * label and icon, and an optional image. onCreate copies the recording from the arguments and
 * dismisses when none is present; onCreateView fills a single layout from that copy; onStart
 * stretches the window; onDismiss finishes a SharedLinkPlayerActivity host.
 */
package app.pointo.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.pointo.R;
import app.pointo.activities.ContentSelectTracker;
import app.pointo.activities.SharedLinkPlayerActivity;
import app.pointo.db.Recording;
import app.pointo.utils.TimeFormat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class SharedEntryDialog extends DialogFragment {

    /**
     * Captured in onCreate before the arguments are checked; used only to inflate the layout.
     */
    private Activity activity;

    private Recording recording;
    View entryView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity=getActivity();
        Bundle arguments = getArguments();

        if (arguments != null) {
            Parcelable parcelableRecording=arguments.getParcelable("recordingItem");
            if(parcelableRecording instanceof Recording){
                // A copy is kept, and the style is applied only when a Recording arrived.
                recording = Recording.copy((Recording)parcelableRecording);
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme);
            }
        }

        // Exceptions from dismiss are swallowed; onCreateView then returns null since recording is
        // still null.
        if (recording == null) {
            try {
                dismiss();
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Closing was only scheduled in onCreate, so without a recording there is no view.
        if (recording == null)
            return null;
        entryView = activity.getLayoutInflater().inflate(R.layout.fragment_view_shared_entry, container, false);

        TextView tvLabel=entryView.findViewById(R.id.label_mood);
        TextView tvDay = entryView.findViewById(R.id.day);
        TextView tvMonthYear = entryView.findViewById(R.id.month_year);
        TextView tvWeekday = entryView.findViewById(R.id.weekday);
        TextView tvTime = entryView.findViewById(R.id.time);

        // The date is split into day, month-year and weekday labels, and the time comes from
        // recording.endTime.
        tvDay.setText(TimeFormat.recordingDayOfMonth(recording));
        tvMonthYear.setText(TimeFormat.recordingMonthYear(recording));
        tvWeekday.setText(TimeFormat.recordingWeekday(recording));
        tvTime.setText(TimeFormat.formatTimeText(recording.endTime));

        EditText recordingNameInfo=  entryView.findViewById(R.id.editcard_title_recordingname);
        // Disabled EditTexts make the title and notes display-only.
        recordingNameInfo.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        recordingNameInfo.setEnabled(false);

        // An empty title hides the field with INVISIBLE, so its layout space is kept.
        if (!recording.uid.isEmpty())
            recordingNameInfo.setText(recording.uid);
        else
            recordingNameInfo.setVisibility(View.INVISIBLE);

        EditText descriptionEditText= entryView.findViewById(R.id.editcard_title_location);
        descriptionEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        descriptionEditText.setEnabled(false);
        if (!recording.notes.isEmpty())
            descriptionEditText.setText(recording.notes);
        else
            descriptionEditText.setVisibility(View.INVISIBLE);


        // first is a drawable resource for the mood button, second is the label text.
        Pair<Integer,String> recordingMoodIcon= recording.getMoodIcon(getContext());
        tvLabel.setText(recordingMoodIcon.second);
        ImageButton moodButton= entryView.findViewById(R.id.button_mood);
        moodButton.setImageResource(recordingMoodIcon.first);


        ImageView imageView = entryView.findViewById(R.id.editcard_image);
        Context context = getContext();

        // The image is loaded only when a context is available and the recording has an image;
        // without one the layout's own image stays.
        if (context != null && recording.hasImage()) {
            Glide.with(context)
                    .load(recording.imageFile(context))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    )
                    .into(imageView);
        }

        return entryView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Makes the frameless dialog cover the whole screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity =getActivity();
        // Closing the dialog also finishes a SharedLinkPlayerActivity host.
        if(activity instanceof SharedLinkPlayerActivity){
            activity.finish();
        }
        super.onDismiss(dialog);
    }

    public static SharedEntryDialog newInstance(Recording recordingItem, Context context) {
        SharedEntryDialog dialog = new SharedEntryDialog();
        Bundle args = new Bundle();
        args.putParcelable("recordingItem",recordingItem);
        dialog.setArguments(args);
        if(context!=null) {
            // Logs the same "rec_play" event as PlaybackDialog.newInstance, and only when a
            // context is passed.
            ContentSelectTracker.logContentSelect(context, "PLAYBACK", "rec_play");
        }
        return dialog;
    }
}
