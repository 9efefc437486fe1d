/*
 * Sends first-time users to onboarding; everyone else gets the five-tab main screen. It also
 * reopens a recording the system cut off and passes search text to the timeline fragment. Each
 * resume checks the PIN lock, and pause records the closed time only if a PIN was set at that
 * resume, so shouldLock links the two. Fragments switch tabs through onTabsReady and the show
 * methods, using the positions below.
 */
package app.pointo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.pointo.R;
import app.pointo.adapters.FragmentListPagerAdapter;
import app.pointo.databinding.ActivityMainBinding;
import app.pointo.fragments.AwardsFragment;
import app.pointo.fragments.ChallengesFragment;
import app.pointo.fragments.RecorderFragment;
import app.pointo.fragments.RecordingsFragment;
import app.pointo.fragments.edit.EntryEditorFragment;
import app.pointo.recorder.RecordingController;
import app.pointo.utils.Authentication;

import com.garnelia.apprate.AppRate;

/**
 * The main screen: tabs for the timeline, the recorder, the writer, the challenges and the stars
 */
public class MainActivity extends LocalizedActivity {

    // Tab positions, in the order the fragments are added
    private static final int TAB_TIMELINE = 0;
    private static final int TAB_RECORD = 1;
    private static final int TAB_WRITE = 2;
    private static final int TAB_CHALLENGES = 3;
    private static final int TAB_STARS = 4;

    private ActivityMainBinding binding;

    /**
     * Whether onPause records the closed time for the PIN lock
     */
    private boolean shouldLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First start: onboarding ends in a new main screen
        if (OnboardingActivity.shouldShowOnboarding(this)) {
            // The return matters: without it, this finishing instance would still inflate its tabs
            // and run the rate check.
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
            return;
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        setSupportActionBar(binding.toolbar);

        final FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new RecordingsFragment());
        adapter.addFragment(new RecorderFragment());
        adapter.addFragment(new EntryEditorFragment());
        adapter.addFragment(new ChallengesFragment());
        adapter.addFragment(new AwardsFragment());
        binding.pager.setAdapter(adapter);
        // The limit equals the tab count (5), so every fragment stays alive off screen. The search
        // listener finds RecordingsFragment in the fragment manager even while another tab shows.
        binding.pager.setOffscreenPageLimit(adapter.getCount());
        binding.tabs.setupWithViewPager(binding.pager);
        // titles must follow the addFragment order. getTabAt(i) relies on setupWithViewPager
        // making one tab per page, five here.
        final int[] titles = {R.string.tab_timeline, R.string.tab_record, R.string.tab_write,
                R.string.tab_challenges, R.string.tab_stars};
        for (int i = 0; i < titles.length; i++) {
            binding.tabs.getTabAt(i).setText(titles[i]);
        }

        // A recording cut off by the system opens in the editor
        if (savedInstanceState == null && RecordingController.hasLastRecording(this)) {
            GenericScrollableActivity.start(this, (int) RecordingController.getLastRecording(this));
            RecordingController.clearLastRecording(this);
        }

        final AppRate appRate = new AppRate(this)
                .setDaysUntilPrompt(7)
                .setReminderIntervalDays(7)
                .setShowIfCrashed(false);
        appRate.checkLaunch(R.layout.dialog_rate_app, R.id.rate_button, R.id.rate_later_button);
        appRate.showIfNeeded();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is handled like a change, so the filter applies either way.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every RecordingsFragment in the manager gets the query; if none is present, the
                // text filters nothing.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof RecordingsFragment) {
                        ((RecordingsFragment) fragment).filterRecordings(query);
                    }
                }
                // Returning true marks the query as handled, so SearchView does not run its
                // default action.
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.stars) {
            binding.pager.setCurrentItem(TAB_STARS);
            return true;
        } else if (id == R.id.menuitem_settings) {
            startActivity(new Intent(this, PreferenceActivity.class));
            return true;
        } else if (id == R.id.menuitem_about) {
            // Index 1 makes GenericActivity show AboutFragment.
            startActivity(new Intent(this, GenericActivity.class).putExtra("Fragment", 1));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a PIN set or removed in the settings takes effect on
        // return.
        shouldLock = Authentication.isPinSet(this);
        if (shouldLock && Authentication.isLockDue(this)) {
            PinActivity.startPinVerify(this);
        }
    }

    @Override
    public void onPause() {
        // Uses the value from the last resume, so the closed time is written only when a PIN was
        // set then.
        if (shouldLock) {
            Authentication.recordClosedTime(this);
        }
        super.onPause();
    }

    /**
     * An entry was saved in the record or write tab: show it on the timeline
     */
    public void onTabsReady(boolean showTimeline) {
        // false leaves the current tab as it is.
        if (showTimeline) {
            binding.pager.setCurrentItem(TAB_TIMELINE);
        }
    }

    public void showChallengesTab() {
        binding.pager.setCurrentItem(TAB_CHALLENGES);
    }

    public void showRecordTab() {
        binding.pager.setCurrentItem(TAB_RECORD);
    }

    public void showWriteTab() {
        binding.pager.setCurrentItem(TAB_WRITE);
    }
}
