/*
 * Drives MainActivity under Robolectric through first start and onboarding, its tabs, shortcut
 * cards, search and menu items, and the PIN lock on resume. Each test starts from a cleared
 * database and folder state. Navigation is checked by reading the intents an activity started
 * rather than by following them. offMain carries the database writes, and waitFor covers results
 * the timeline delivers later.
 */
package app.pointo.activities;

import static app.pointo.TestSupport.idle;
import static app.pointo.TestSupport.offMain;
import static app.pointo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.pointo.R;
import app.pointo.TestSupport;
import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.db.RecordingItem;
import app.pointo.fragments.AwardsFragment;
import app.pointo.fragments.ChallengesFragment;
import app.pointo.fragments.RecorderFragment;
import app.pointo.fragments.RecordingsFragment;
import app.pointo.fragments.edit.EntryEditorFragment;
import app.pointo.fragments.settings.AboutFragment;
import app.pointo.utils.Authentication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Context context;

    @Before
    public void setUp() {
        // The database and folder paths live in static fields that outlive a test, so each test
        // reopens them in its own new folders.
        TestSupport.resetApp();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.resetApp();
    }

    /** The next screen of the app that the activity started (permission requests aside), or null. */
    private static Intent nextScreen(android.app.Activity activity) {
        Intent next;
        // The condition both fetches and tests, so the loop body stays empty. Intents without a
        // component are skipped; the method returns null once nothing more was started.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        return next;
    }

    private static void assertScreen(Class<?> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    /** Opens the main screen as a start after onboarding does. */
    private ActivityController<MainActivity> startMain() {
        // commit, not apply, so the value is written before MainActivity's setup reads it.
        context.getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit().putBoolean("onboarding_status", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    @Test
    public void firstStartShowsOnboardingWhoseLastPageOpensTheMainScreenAndLaterStartsGoStraightThere() {
        // With no onboarding value stored, MainActivity starts OnboardingActivity and finishes
        // itself.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertScreen(OnboardingActivity.class, nextScreen(first));
        assertTrue(first.isFinishing());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            idle();
            assertEquals(page, pager.getCurrentItem());
            // Each page's fragment is found under the tag android:switcher:<pager id>:<position>.
            // The current-item check before each tap means every button press must advance exactly
            // one page; the fourth press leaves onboarding.
            Fragment shown = onboarding.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
            shown.getView().findViewById(R.id.button).performClick();
        }
        assertScreen(MainActivity.class, nextScreen(onboarding));
        assertTrue(onboarding.isFinishing());

        // Onboarding has now stored its state, so a new MainActivity starts nothing and stays
        // open.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(nextScreen(again));
        assertFalse(again.isFinishing());
    }

    @Test
    public void tabsShowTheirFragmentsShortcutCardsSwitchTabsSearchFiltersAndSettingsAndAboutOpen() {
        MainActivity main = startMain().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // Position order matters: the shortcut-card targets below are these same indexes.
        Class<?>[] tabs = {RecordingsFragment.class, RecorderFragment.class, EntryEditorFragment.class,
                ChallengesFragment.class, AwardsFragment.class};
        assertEquals(tabs.length, pager.getAdapter().getCount());
        for (int i = 0; i < tabs.length; i++) {
            pager.setCurrentItem(i);
            idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertEquals(tabs[i], shown.getClass());
            // The fragment must be resumed and attached, not merely created, for its tab to count
            // as shown.
            assertTrue(shown.isResumed() && shown.getView().isAttachedToWindow());
        }

        // The empty timeline's cards
        int[] cards = {R.id.start_card_record_title, R.id.start_card_write_title, R.id.start_card_challenge_title};
        int[] targets = {1, 2, 3};
        for (int i = 0; i < cards.length; i++) {
            // Back to the timeline before each tap, since the previous tap moved the pager away.
            pager.setCurrentItem(0);
            idle();
            main.findViewById(cards[i]).performClick();
            assertEquals(targets[i], pager.getCurrentItem());
        }

        // Search filters the timeline
        pager.setCurrentItem(0);
        AppDatabase db = AppDatabase.getInstance(context);
        // Two entries, tagged beach and rain, are written with their search items on the worker
        // thread.
        offMain(() -> {
            for (String tag : new String[]{"beach", "rain"}) {
                Recording recording = new Recording(tag + " walk", null, 1000, 1000, 1000);
                recording.storageType = (int) db.getRecordingDao().insert(recording);
                db.getSearchDao().addItem(new RecordingItem(recording, tag));
            }
        });
        RecyclerView list = main.findViewById(R.id.recordingsRecyclerView);
        // The timeline fills from the database asynchronously, so the test polls first for both
        // items in the adapter, then for both cards laid out as children.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // A card without a photo offers to add one
        waitFor(() -> list.getChildCount() == 2);
        View photo = list.getChildAt(0).findViewById(R.id.card_action_photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The gallery option in the newest dialog shows that the tap opened the add-photo choice.
        photo.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.add_photo_gallery));
        MenuItem searchItem = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();
        // Only the beach entry matches. false means the query is not submitted, so filtering must
        // follow the text change alone.
        search.setQuery("beach", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        shadowOf(main).clickMenuItem(R.id.menuitem_settings);
        assertScreen(PreferenceActivity.class, nextScreen(main));
        shadowOf(main).clickMenuItem(R.id.menuitem_about);
        // The about intent targets GenericActivity, which must host AboutFragment in
        // container_generic.
        GenericActivity about = Robolectric.buildActivity(GenericActivity.class, nextScreen(main)).setup().get();
        assertTrue(about.getSupportFragmentManager().findFragmentById(R.id.container_generic) instanceof AboutFragment);
    }

    @Test
    public void resumingAfterTheLockTimeWithAPinSetShowsThePinScreen() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        assertNull(nextScreen(main));

        // Sets PIN 1234 with its secret; from here on a resume may demand the PIN.
        Authentication.resetPinWithSecret(main, "1234", "blue");
        // A stop-and-resume cycle right away falls within the lock time, so no screen is started.
        controller.pause().stop().restart().start().resume();
        assertNull("within the lock time", nextScreen(main));

        controller.pause().stop();
        // Written between stop and restart: the resume then sees a closing time twice
        // LOCK_TIMEOUT_MS in the past.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("pin_closed_time", System.currentTimeMillis() - 2 * Authentication.LOCK_TIMEOUT_MS).commit();
        controller.restart().start().resume();
        Intent pin = nextScreen(main);
        assertScreen(PinActivity.class, pin);
        // The default 0 makes a missing type extra fail the check for 1.
        assertEquals(1, pin.getIntExtra("type", 0));
    }
}
