/*
 * Drives the challenge screens end to end on Robolectric against the app's real database. It
 * covers starting a challenge from the main screen's card, the reminder alarm, locked days,
 * scratching a day open, finishing a day by writing or by recording, the level update, and the
 * stars tab. Each test starts from a reset app with onboarding marked off. Database reads and
 * writes go through TestSupport.offMain, and waitFor polls, because the app saves and loads on
 * background threads. Private helpers build a challenge screen open on day 1, with or without a
 * stored reveal, and check the save dialog and the activity's result.
 */
package app.pointo.challenges;

import static app.pointo.TestSupport.field;
import static app.pointo.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;
import app.pointo.TestSupport;
import app.pointo.activities.ChallengeActivity;
import app.pointo.activities.MainActivity;
import app.pointo.db.AppDatabase;
import app.pointo.db.ChallengeStatus;
import app.pointo.db.Entry;
import app.pointo.fragments.RecorderFragment;
import app.pointo.fragments.challenges.ChallengeDayFragment;
import app.pointo.fragments.challenges.ChallengeHelper;
import app.pointo.fragments.edit.EntryEditorFragment;
import app.pointo.views.stars.AnimatedStarsView;

import com.cooltechworks.views.ScratchTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {
    /**
     * Name of the challenge under test, used as the key for both its status row and its day
     * entries.
     */
    private static final String KEY = "positive_affirmations";

    private Context app;
    private AppDatabase db;

    @Before
    public void setUp() {
        // Reset first, so the preference written next and the database fetched below belong to
        // this test's fresh app.
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        // commit() rather than apply(), so the flag is on disk before any activity reads it.
        app.getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_status", false).commit();
        db = AppDatabase.getInstance(app);
    }

    @Test
    public void startFromTheChallengesTabOpensDayOneWithLaterDaysLocked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showChallengesTab();
        RecyclerView cards = main.findViewById(R.id.challenges_recycler_view);
        // The card list fills after layout, so the test waits until position 0 has a holder before
        // clicking it.
        TestSupport.waitFor(() -> cards.findViewHolderForAdapterPosition(0) != null);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();

        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.start_button).performClick();
        // A one-element array lets the polling lambda keep the intent it finds.
        Intent[] started = new Intent[1];
        // The record tab's permission request comes first
        TestSupport.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && started[0].getComponent() != null);

        ChallengeStatus status = TestSupport.offMain(() -> db.getChallengeStatusDao().findByName(KEY));
        // Pressing start stored a status row whose maximum level is 21, matching the 21 day cells
        // checked below.
        assertEquals(21, status.maxLevel);
        assertEquals(ChallengeActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(1, started[0].getIntExtra("challenge_day", 0));

        ChallengeActivity challenge = Robolectric.buildActivity(ChallengeActivity.class, started[0]).setup().get();
        RecyclerView days = challenge.findViewById(R.id.list);
        assertEquals(21, days.getAdapter().getItemCount());
        // The calendar's reminder button sets the daily alarm, and a second time replaces the first
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sets 7:45 and then 9:15; after each, the next scheduled alarm, converted back to local
        // hour and minute, must match the time just picked.
        for (int[] time : new int[][] {{7, 45}, {9, 15}}) {
            // The button with id close_button opens the time picker dialog on this screen.
            challenge.findViewById(R.id.close_button).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            ((TimePicker) picker.findViewById(R.id.picker)).setHour(time[0]);
            ((TimePicker) picker.findViewById(R.id.picker)).setMinute(time[1]);
            picker.findViewById(R.id.action).performClick();
            // Calendar turns the trigger time back into local hour and minute, so the check holds
            // whichever day the alarm falls on.
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
            assertEquals(List.of(time[0], time[1]), List.of(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        }
        // Day 2 is locked on a challenge started today, so tapping it shows the no-permission
        // dialog, whose message is formatted with the day number 2.
        clickDay(days, 2);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(app.getString(R.string.dialog_msg_challenge_nopermission, 2), message.getText().toString());

        // Day 1 is open and shows the day fragment in the activity's container.
        clickDay(days, 1);
        assertTrue(shownFragment(challenge) instanceof ChallengeDayFragment);
    }

    @Test
    public void scratchingRevealsTheDayAndItsActions() {
        ChallengeActivity challenge = openDayOne();
        ScratchTextView scratch = challenge.findViewById(R.id.scratch_text);
        assertEquals(View.GONE, challenge.findViewById(R.id.write_action).getVisibility());

        // All the events share one timestamp; only their positions matter to the scratch view.
        long now = SystemClock.uptimeMillis();
        scratch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Zigzags down the view in 20 px bands so the strokes cover the whole surface: the band at
        // y=0 ends at x=width, y=20 at x=0, y=40 at x=width, and so on, going 20 px past the
        // bottom edge.
        for (int y = 0; y <= scratch.getHeight() + 20; y += 20) {
            float x = (y / 20) % 2 == 0 ? scratch.getWidth() : 0;
            scratch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
            scratch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y + 20, 0));
        }

        // The reveal is saved on another thread, so the test waits for day 1's entry before
        // checking it was stored as enabled.
        TestSupport.waitFor(() -> TestSupport.offMain(() -> db.getAcceptedChallengeDao().findEntry(KEY, 1)) != null);
        assertEquals(1, TestSupport.offMain(() -> db.getAcceptedChallengeDao().findEntry(KEY, 1)).enabled);
        // Once revealed, both action buttons show and the prompt to scratch is hidden.
        assertEquals(View.VISIBLE, challenge.findViewById(R.id.write_action).getVisibility());
        assertEquals(View.VISIBLE, challenge.findViewById(R.id.share_action).getVisibility());
        assertEquals(View.GONE, challenge.findViewById(R.id.reveal_prompt).getVisibility());

        // Back on the same day later, the stored entry lifts the layer at once
        ChallengeActivity again = openDayOne();
        // A stored enabled entry for the day makes a fresh screen reveal the layer without any
        // scratching.
        TestSupport.waitFor(() -> ((ScratchTextView) again.findViewById(R.id.scratch_text)).isRevealed());
        assertEquals(View.VISIBLE, again.findViewById(R.id.share_action).getVisibility());
    }

    @Test
    public void aStartedCardOpensTheStreakDayAcrossAClockChange() {
        // Summer time ended three days ago: since a start five days ago, midnight to midnight is 5 x 24 h + 1 h
        TimeZone zone = TimeZone.getDefault();
        // The clock change is set three dates back and its start ten dates back, so the start five
        // days ago falls in summer time and today does not.
        Calendar ended = Calendar.getInstance();
        ended.add(Calendar.DATE, -3);
        Calendar began = Calendar.getInstance();
        began.add(Calendar.DATE, -10);
        // Raw offset 0 with the default one-hour saving; the day-of-week arguments are 0, so the
        // given dates are exact, and summer time runs from 02:00 on the start date to 03:00 on the
        // end date.
        TimeZone.setDefault(new SimpleTimeZone(0, "Summer time", began.get(Calendar.MONTH), began.get(Calendar.DATE), 0,
                7200000, ended.get(Calendar.MONTH), ended.get(Calendar.DATE), 0, 10800000));
        try {
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DATE, -5);
            // Noon keeps the start time well away from the changeover hours.
            start.set(Calendar.HOUR_OF_DAY, 12);
            // Current level 4 of 21, which the card shows as "4/21" once it has loaded.
            ChallengeStatus status = new ChallengeStatus(KEY, 4, 21);
            status.timeStarted = start.getTimeInMillis();
            TestSupport.offMain(() -> db.getChallengeStatusDao().insert(status));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.showChallengesTab();
            RecyclerView cards = main.findViewById(R.id.challenges_recycler_view);
            // Waits for the card to show the stored progress, so the click below acts on the
            // loaded status rather than the default card.
            TestSupport.waitFor(() -> cards.findViewHolderForAdapterPosition(0) != null && "4/21".equals(
                    ((TextView) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_description)).getText().toString()));
            cards.findViewHolderForAdapterPosition(0).itemView.performClick();

            Intent[] started = new Intent[1];
            TestSupport.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                    && started[0].getComponent() != null);
            // The start date counts as day 1 and each date since adds one, so five dates later
            // gives day 6; the extra hour of the clock change must not pull this down to 5.
            assertEquals(6, started[0].getIntExtra("challenge_day", 0));
        } finally {
            // Restores the default zone, since the change is JVM-wide and would leak into later
            // tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void writingCompletesTheDayAwardsStarsAndFinishes() {
        ChallengeActivity challenge = openRevealedDayOne();
        // On this screen share_action leads to the text editor.
        challenge.findViewById(R.id.share_action).performClick();
        idle();
        assertTrue(shownFragment(challenge) instanceof EntryEditorFragment);

        saveAndCollectStars(challenge);
    }

    @Test
    public void recordingCompletesTheDayAwardsStarsAndFinishes() throws Exception {
        ChallengeActivity challenge = openRevealedDayOne();
        // On this screen write_action leads to the recorder.
        challenge.findViewById(R.id.write_action).performClick();
        idle();
        RecorderFragment recorder = (RecorderFragment) shownFragment(challenge);

        View button = challenge.findViewById(R.id.record_button);
        button.performClick();
        // Robolectric only records the permission request, so the test grants the permission and
        // delivers the result to the activity itself, with the request's own code.
        ShadowActivity.PermissionsRequest request = shadowOf(challenge).getLastRequestedPermission();
        shadowOf(challenge).grantPermissions(Manifest.permission.RECORD_AUDIO);
        challenge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The microphone's part: sound at the recorder's output path
        MediaRecorder mic = (MediaRecorder) field(field(recorder, "recorder"), "mediaRecorder");
        // Writes 64 bytes where the recorder would have written, so the file it hands on when
        // stopped is not empty.
        try (FileOutputStream out = new FileOutputStream(shadowOf(mic).getOutputPath())) {
            out.write(new byte[64]);
        }
        // The second click stops recording, after which the editor is shown for the new entry.
        button.performClick();
        TestSupport.waitFor(() -> shownFragment(challenge) instanceof EntryEditorFragment);

        saveAndCollectStars(challenge);
    }

    /** Saves the open editor, checks the day's stars and the 9999 finish. */
    private void saveAndCollectStars(ChallengeActivity challenge) {
        // Choosing done saves the entry; the stars dialog appears and the level rises on other
        // threads, so both are polled.
        shadowOf(challenge).clickMenuItem(R.id.action_menu_done);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.action_positive) != null);
        TestSupport.waitFor(() -> TestSupport.offMain(() -> db.getChallengeStatusDao().findByName(KEY)).currentLevel == 1);
        // One save counts day 1 once.
        assertEquals(1, TestSupport.offMain(() -> db.getAcceptedChallengeDao().findEntry(KEY, 1)).count);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        // The title is formatted with 2, the stars given for the day.
        assertEquals(app.getString(R.string.dialog_title_stars_awarded, 2), title.getText().toString());

        // Confirming the dialog finishes the challenge screen with result code 9999.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_positive).performClick();
        assertTrue(challenge.isFinishing());
        assertEquals(9999, shadowOf(challenge).getResultCode());
    }

    @Test
    public void aDayRaisesTheLevelOnceAndOnlyForAStartedChallenge() throws Exception {
        // Both challenges get an enabled day-1 entry, but only KEY gets a status row, so only KEY
        // counts as started.
        TestSupport.offMain(() -> db.getAcceptedChallengeDao().insert(new Entry(KEY, 1, true)));
        TestSupport.offMain(() -> db.getAcceptedChallengeDao().insert(new Entry("gratitude", 1, true)));
        TestSupport.offMain(() -> db.getChallengeStatusDao().insert(new ChallengeStatus(KEY, 0, 21)));
        ChallengeActivity host = Robolectric.buildActivity(ChallengeActivity.class, dayIntent()).setup().get();

        Bundle day = new Bundle();
        day.putString(ChallengeHelper.NAME_KEY, KEY);
        day.putInt(ChallengeHelper.DAY_KEY, 1);
        // The first call raises KEY's level; the wait makes sure that update is done before the
        // second call.
        ChallengeHelper.recordDayProgress(day, host);
        TestSupport.waitFor(() -> TestSupport.offMain(() -> db.getAcceptedChallengeDao().findEntry(KEY, 1)).count == 1);
        // The second call for the same day must not raise the level again, and the call for
        // "gratitude" must change nothing.
        ChallengeHelper.recordDayProgress(day, host);
        Bundle notStarted = new Bundle();
        notStarted.putString(ChallengeHelper.NAME_KEY, "gratitude");
        notStarted.putInt(ChallengeHelper.DAY_KEY, 1);
        ChallengeHelper.recordDayProgress(notStarted, host);
        Thread.sleep(500); // the updates run on their own threads

        // Level 1 after two calls shows the day counted once; "gratitude" gets no status row and
        // its day entry keeps count 0.
        assertEquals(1, TestSupport.offMain(() -> db.getChallengeStatusDao().findByName(KEY)).currentLevel);
        assertNull(TestSupport.offMain(() -> db.getChallengeStatusDao().findByName("gratitude")));
        assertEquals(0, TestSupport.offMain(() -> db.getAcceptedChallengeDao().findEntry("gratitude", 1)).count);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theStarsTabShowsTwiceTheSumOfTheLevels() throws Exception {
        // Levels 3 and 2, so the stars tab should show 2 × (3 + 2) = 10 stars.
        TestSupport.offMain(() -> db.getChallengeStatusDao().insert(new ChallengeStatus(KEY, 3, 21)));
        TestSupport.offMain(() -> db.getChallengeStatusDao().insert(new ChallengeStatus("gratitude", 2, 21)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.stars);

        AnimatedStarsView stars = main.findViewById(R.id.stars_view);
        // starCount is read by reflection from the view's private field, polled until the levels
        // have loaded.
        TestSupport.waitFor(() -> (int) field(stars, "starCount") == 10);
        // Shown, the stars twinkle: each frame drawn, as the display would, asks for the next one
        View window = main.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager's scroll to the tab
        // Picture taken before the animation frames, to compare with the last one.
        Bitmap first = TestSupport.drawFrame(window);
        // Each pass clears the invalidation flag, draws a frame, lets about one 60 Hz frame of
        // time pass, and waits until the view has asked to be drawn again; this fails if any frame
        // does not schedule the next.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(stars).clearWasInvalidated();
            TestSupport.drawFrame(window);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            TestSupport.waitFor(() -> shadowOf(stars).wasInvalidated());
        }
        // After 100 frames the window must look different from the first picture.
        assertFalse(TestSupport.drawFrame(window).sameAs(first));

        // The view in a layout that names no star colours
        new AnimatedStarsView(main).setStarCount(10);
    }

    /**
     * Opens the challenge screen for KEY with day 1 in its extras.
     */
    private Intent dayIntent() {
        return new Intent(app, ChallengeActivity.class)
                .putExtra("challenge_type", KEY).putExtra("challenge_day", 1);
    }

    /** A started challenge whose day 1 was revealed before, open on that day. */
    private ChallengeActivity openRevealedDayOne() {
        // Level 0 with an enabled day-1 entry: started, and day 1 already scratched open.
        TestSupport.offMain(() -> db.getChallengeStatusDao().insert(new ChallengeStatus(KEY, 0, 21)));
        TestSupport.offMain(() -> db.getAcceptedChallengeDao().insert(new Entry(KEY, 1, true)));
        ChallengeActivity challenge = openDayOne();
        // The stored reveal shows the actions after a load on another thread, so the helper waits
        // for share_action to become visible.
        TestSupport.waitFor(() -> challenge.findViewById(R.id.share_action).getVisibility() == View.VISIBLE);
        return challenge;
    }

    /** Opens the challenge's calendar on day 1 and taps that day. */
    private ChallengeActivity openDayOne() {
        ChallengeActivity challenge = Robolectric.buildActivity(ChallengeActivity.class, dayIntent()).setup().get();
        clickDay(challenge.findViewById(R.id.list), 1);
        // The scratch view exists only once the day fragment is shown, so this confirms the tap
        // opened day 1.
        assertNotNull(challenge.findViewById(R.id.scratch_text));
        return challenge;
    }

    private static void clickDay(RecyclerView days, int day) {
        // Days are numbered from 1 and adapter positions from 0, so day 1 is position 0.
        TestSupport.waitFor(() -> days.findViewHolderForAdapterPosition(day - 1) != null);
        days.findViewHolderForAdapterPosition(day - 1).itemView.performClick();
        // idle() runs the click's queued main-thread work before the caller inspects the screen.
        idle();
    }

    private static Object shownFragment(ChallengeActivity activity) {
        // Whatever fragment currently fills the activity's container, or null if there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
