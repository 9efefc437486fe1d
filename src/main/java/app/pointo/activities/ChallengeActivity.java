package app.pointo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.pointo.R;
import app.pointo.fragments.RecorderFragment;
import app.pointo.fragments.challenges.ChallengeDayFragment;
import app.pointo.fragments.challenges.ChallengeDetailFragment;
import app.pointo.fragments.challenges.ChallengeHelper;
import app.pointo.fragments.edit.EntryEditorFragment;

/**
 * Hosts one challenge: its calendar first, then a day's card, and the recorder or writer for that
 * day, each on the back stack. The editor finishes it with result 9999 once a day is completed.
 */
public class ChallengeActivity extends LocalizedActivity {

    /**
     * Opens the calendar of challengeKey with days up to day unlocked.
     */
    public static void start(Activity activity, String challengeKey, int day) {
        Intent intent = new Intent(activity, ChallengeActivity.class);
        intent.putExtra("challenge_type", challengeKey);
        intent.putExtra("challenge_day", day);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the fragment manager restores the shown fragment and its back stack.
        if (savedInstanceState == null) {
            Fragment fragment = new ChallengeDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        }
    }

    public void showDay(String challengeType, int day) {
        Bundle args = new Bundle();
        args.putString("name", challengeType);
        args.putInt("day", day);
        show(new ChallengeDayFragment(), args);
    }

    public void showRecorder(String challengeName, int day) {
        Bundle args = new Bundle();
        args.putString(ChallengeHelper.NAME_KEY, challengeName);
        args.putInt(ChallengeHelper.DAY_KEY, day);
        show(new RecorderFragment(), args);
    }

    public void showWriter(String challengeName, int day) {
        Bundle args = new Bundle();
        args.putString(ChallengeHelper.NAME_KEY, challengeName);
        args.putInt(ChallengeHelper.DAY_KEY, day);
        args.putInt(ChallengeHelper.WRITE_KEY, 1);
        show(new EntryEditorFragment(), args);
    }

    /**
     * Opens the editor on a saved recording. The day is left out, since with a day the editor
     * makes a new entry instead of loading this one.
     */
    public void showEditRecording(int recordingId) {
        Bundle args = new Bundle();
        args.putInt("editItemId", recordingId);
        show(new EntryEditorFragment(), args);
    }

    private void show(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
