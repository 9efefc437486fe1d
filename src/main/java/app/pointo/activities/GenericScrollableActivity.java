/*
 * Shows EntryEditorFragment in a scrollable layout, whatever the "Fragment" extra says. The intent
 * carries only the recording id under "editItemId", and GenericActivity hands the extras to the
 * editor as its arguments.
 */
package app.pointo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.pointo.R;
import app.pointo.fragments.edit.EntryEditorFragment;

/**
 * Generic activity holding EntryEditorFragment, which edits the recording given by "editItemId"
 */
public class GenericScrollableActivity extends GenericActivity {

    public static void start(Activity activity, int recordingId) {
        activity.startActivity(newIntent(activity, recordingId));
    }

    /**
     * Started through the fragment, so its onActivityResult gets the result.
     */
    public static void startForResult(Fragment fragment, int recordingId, int requestCode) {
        // requireContext throws if the fragment is not attached, so call this only from an
        // attached fragment.
        fragment.startActivityForResult(newIntent(fragment.requireContext(), recordingId), requestCode);
    }

    private static Intent newIntent(Context context, int recordingId) {
        Intent intent = new Intent(context, GenericScrollableActivity.class);
        intent.putExtra("editItemId", recordingId);
        return intent;
    }

    /**
     * Layout (linear & scrollable)
     */
    @Override
    protected int layoutId() {
        return R.layout.activity_generic_scrollable;
    }

    @Override
    protected Fragment newFragment() {
        // Never null, so GenericActivity's finish-on-unknown-index path is not taken here.
        return new EntryEditorFragment();
    }
}
