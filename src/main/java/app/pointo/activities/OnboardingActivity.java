/*
 * Runs a four-page onboarding in a ViewPager whose tabs act as page dots. Each page fragment
 * receives its position and resources as arguments. Its button calls back into the host's
 * goToPage, or on the last page records completion and opens MainActivity. Completion is a boolean
 * in the "onboarding" preferences: shouldShowOnboarding reads it as true until markOnboardingDone
 * writes false.
 */
package app.pointo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.pointo.R;
import app.pointo.databinding.OnboardingBinding;
import app.pointo.databinding.PagerLayoutBindingBase;

import com.google.android.material.tabs.TabLayout;

/**
 * Shows onboarding pages
 */
public class OnboardingActivity extends AppCompatActivity {

    // Binding
    private PagerLayoutBindingBase binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding is kept in a field because goToPage, called from the page fragments, needs
        // its pager and tabs.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_onboarding);

        // Fragments
        final OnboardingActivity.OnboardingPagerAdapter pagerAdapter
                = new OnboardingPagerAdapter(getSupportFragmentManager());

        final ViewPager pager = binding.pager;
        final TabLayout tabs = binding.tabs;

        // Configure view
        pager.setAdapter(pagerAdapter);
        // With autoRefresh true, the tabs are rebuilt whenever the adapter reports a data change,
        // so the tab count follows getCount.
        tabs.setupWithViewPager(pager, true);

    }

    /**
     * Go to page position
     *
     * @param pos position
     */
    void goToPage(int pos) {
        // getTabAt returns null for a position without a tab, and the null check skips the select
        // in that case.
        final TabLayout.Tab tab = binding.tabs.getTabAt(pos);
        if (tab != null) {
            tab.select();
        }
        // Scroll to next page
        binding.pager.setCurrentItem(pos);
    }


    /**
     * Should show onboarding screens
     *
     * @return boolean
     */
    public static boolean shouldShowOnboarding(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("onboarding", MODE_PRIVATE);
        // The default of true makes onboarding show on any install where markOnboardingDone has
        // never run.
        return preferences.getBoolean("onboarding_status", true);
    }

    /**
     * Set onboarding status to 'Done'
     */
    private static void markOnboardingDone(Context context) {
        // Using the application context reaches the same "onboarding" preferences file that
        // shouldShowOnboarding reads.
        final Context appContext = context.getApplicationContext();
        final SharedPreferences preferences = appContext.getSharedPreferences("onboarding", MODE_PRIVATE);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // later shouldShowOnboarding in this process already sees false.
        preferences.edit().putBoolean("onboarding_status", false).apply();
    }


    /**
     * Fragment
     */
    public static class OnboardingPageFragment extends Fragment {

        /**
         * Create instance
         */
        static OnboardingPageFragment newInstance(int pos, int imageId, int titleResId, int messageResId) {
            // Values go into the arguments bundle because the framework recreates fragments with
            // the no-argument constructor and restores only the arguments.
            final OnboardingPageFragment fragment = new OnboardingPageFragment();
            final Bundle args = new Bundle();
            args.putInt("pos", pos);
            args.putInt("image_id", imageId);
            args.putInt("title_id", titleResId);
            args.putInt("msg_id", messageResId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Inflate binding
            final OnboardingBinding binding = DataBindingUtil.inflate(inflater,
                    R.layout.fragment_onboarding, container, false);

            final OnboardingActivity host = (OnboardingActivity) getActivity();
            final Bundle args = getArguments();
            // A fragment that is detached or has no arguments gets the inflated layout without
            // images, texts or a button listener.
            if (args == null || host == null) {
                return binding.getRoot();
            }

            final int imageId = args.getInt("image_id");
            final int titleId = args.getInt("title_id");
            final int messageId = args.getInt("msg_id");
            final int pos = args.getInt("pos");

            // Populate fields
            binding.image.setImageResource(imageId);
            binding.title.setText(titleId);
            binding.message.setText(messageId);
            // The 3 is the index of the last page and must agree with getCount's 4. For example,
            // pos 2 shows "next" and pos 3 shows "end".
            binding.button.setText(pos < 3 ? R.string.onboarding_button_next : R.string.onboarding_button_end);
            // Button listener
            binding.button.setOnClickListener((v) -> onNextClicked(pos, host, v));

            return binding.getRoot();
        }

        /**
         * Go to next page, or finish onboarding and open the main screen
         */
        private void onNextClicked(int pos, OnboardingActivity host, View v) {
            // Scroll to next page if not on last page
            if (pos < 3) {
                host.goToPage(pos + 1);
            } else {
                // The flag is saved before MainActivity starts. Finishing the host removes
                // onboarding from the back stack.
                markOnboardingDone(host);
                final Intent target = new Intent(host, MainActivity.class);
                startActivity(target);
                host.finish();
            }
        }

    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment for that position already exists in
     * the FragmentManager.
     */
    public class OnboardingPagerAdapter extends FragmentPagerAdapter {

        OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // Position 0 goes through the default case, which always builds page 0 with position
            // 0.
            switch (position) {
                case 1:
                    fragment = OnboardingPageFragment.newInstance(
                            position,
                            R.drawable.onboard_mindfulness_16_9,
                            R.string.onboarding_title_2,
                            R.string.onboarding_msg_2);
                    break;
                case 2:
                    fragment = OnboardingPageFragment.newInstance(
                            position,
                            R.drawable.onboard_journey_16_9,
                            R.string.onboarding_title_3,
                            R.string.onboarding_msg_3);
                    break;
                case 3:
                    fragment = OnboardingPageFragment.newInstance(
                            position,
                            R.drawable.onboard_relationships_16_9,
                            R.string.onboarding_title_4,
                            R.string.onboarding_msg_4);
                    break;
                default:
                    fragment = OnboardingPageFragment.newInstance(
                            0,
                            R.drawable.onboard_freevoice_16_9,
                            R.string.onboarding_title_1,
                            R.string.onboarding_msg_1);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Four pages are the reason the last page index is 3 in onCreateView and
            // onNextClicked.
            return 4;
        }

    }

}
