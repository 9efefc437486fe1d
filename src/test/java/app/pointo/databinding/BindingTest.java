/*
 * Checks that the app's data-binding layouts inflate to their generated bindings under
 * Robolectric. It also checks that the challenge card and the date picker sheet show what they are
 * given and pass it on. Views are built in a Material Components theme wrapper, and bindings that
 * follow later data changes are checked after the main looper has run.
 */
package app.pointo.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.pointo.R;
import app.pointo.fragments.challenges.ChallengeCardAdapter;
import app.pointo.fragments.challenges.content.ChallengeHeadlineFactory;
import app.pointo.fragments.pickers.DatePickerSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    /**
     * The Material Components theme lets layouts that use Material widgets or theme attributes
     * inflate outside any activity.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            R.style.Theme_MaterialComponents_Light_NoActionBar);

    @Test
    public void everyMappedLayoutInflatesToItsBindingWithItsViews() {
        int[] layouts = {R.layout.activity_main, R.layout.activity_onboarding, R.layout.card_challenge,
                R.layout.dialog_challenge_nopremission, R.layout.dialog_challenge_start, R.layout.dialog_date_picker,
                R.layout.dialog_stars_awarded, R.layout.dialog_time_picker, R.layout.fragment_challenge_day,
                R.layout.fragment_challenge_detail, R.layout.fragment_challenge_detail_old, R.layout.fragment_challenges,
                R.layout.fragment_onboarding, R.layout.fragment_stars, R.layout.fragment_writer, R.layout.item_challenge_cal};
        // One parent gathers every inflated layout.
        FrameLayout parent = new FrameLayout(context);
        for (int layout : layouts) {
            // With attachToParent true, the binding's root must be the child just added to the
            // parent.
            ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), layout, parent, true);
            assertSame(parent.getChildAt(parent.getChildCount() - 1), binding.getRoot());
        }
        // fragment_challenge_detail binds to ChallengeListBinding and fragment_challenge_day to
        // ChallengeCompletedBinding; the checks confirm that their id fields are filled.
        ChallengeListBinding detail = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.fragment_challenge_detail, null, false);
        assertNotNull(detail.list);
        assertNotNull(detail.closeButton);
        ChallengeCompletedBinding day = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.fragment_challenge_day, null, false);
        assertNotNull(day.scratchText);
        assertNotNull(day.revealPrompt);
    }

    @Test
    public void challengeCardShowsItsCardAndFollowsTheDescription() {
        ChallengeCardAdapter.ChallengeCard card = ChallengeHeadlineFactory.gratitudesHeadline(context);
        ChallengeCardAdapter adapter = new ChallengeCardAdapter(Collections.singletonList(card), null);
        // View type 0 and a throwaway FrameLayout are enough to create the holder.
        ChallengeCardAdapter.ChallengeCardHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);

        assertEquals(card.title, holder.binding.cardTitle.getText().toString());
        assertEquals(card.subtitle, holder.binding.cardSubtitle.getText().toString());
        // A card that has not been started shows the start text as its description.
        assertEquals(context.getString(R.string.challenge_headline_meta_start), holder.binding.cardDescription.getText().toString());

        // Changing the card's description after binding must reach the bound text view once the
        // main looper runs the update.
        card.setDescription("3/21");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/21", holder.binding.cardDescription.getText().toString());
    }

    @Test
    public void datePickerSheetShowsItsTitleAndAction() {
        int[] picked = new int[3];
        // The callback copies year, month and day into the array so the test can check them after
        // the click.
        DatePickerSheet sheet = new DatePickerSheet(context, (y, m, d) -> { picked[0] = y; picked[1] = m; picked[2] = d; },
                "Entry date", "Set date", 2024, 1, 29);
        TextView action = sheet.findViewById(R.id.action);

        assertEquals("Entry date", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        assertEquals("Set date", action.getText().toString());
        // Clicking the action without touching the picker returns the initial date unchanged:
        // 2024, 1, 29.
        action.performClick();
        assertEquals(2024, picked[0]);
        assertEquals(1, picked[1]);
        assertEquals(29, picked[2]);
    }
}
