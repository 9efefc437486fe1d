package app.pointo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.pointo.R;
import app.pointo.fragments.edit.EntryEditorFragment;

/**
 * Generic activity holding EntryEditorFragment, which edits the recording given by "editItemId"
 */
public class GenericScrollableActivity extends LocalizedActivity {

    public static void start(Activity activity, int recordingId) {
        activity.startActivity(newIntent(activity, recordingId));
    }

    /**
     * Started through the fragment, so its onActivityResult gets the result.
     */
    public static void startForResult(Fragment fragment, int recordingId, int requestCode) {
        fragment.startActivityForResult(newIntent(fragment.requireContext(), recordingId), requestCode);
    }

    private static Intent newIntent(Context context, int recordingId) {
        Intent intent = new Intent(context, GenericScrollableActivity.class);
        intent.putExtra("editItemId", recordingId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout (linear & scrollable)
        setContentView(R.layout.activity_generic_scrollable);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();

        // After recreation the fragment manager restores the editor itself.
        if (savedInstanceState == null) {
            final EntryEditorFragment fragment = new EntryEditorFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_generic, fragment).commit();
        }

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
