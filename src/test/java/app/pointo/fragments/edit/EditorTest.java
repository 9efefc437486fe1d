package app.pointo.fragments.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.pointo.R;
import app.pointo.TestSupport;
import app.pointo.activities.MoodActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    @After
    public void tearDown() {
        TestSupport.resetApp();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the sticker at the position of the grid's current set. */
    private static void tapSticker(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.mood_recycler_view);
        idle();
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void moodPickerReturnsAFreeStickerAndKeepsAPremiumOneLocked() {
        MoodActivity activity = Robolectric.buildActivity(MoodActivity.class).setup().get();
        BottomNavigationView tabs = activity.findViewById(R.id.stickerNavi);

        // Activity stickers (act_*) belong to a product nobody owns here: the tap asks for the
        // purchase and picks nothing.
        tabs.setSelectedItemId(R.id.stickers_personal);
        tapSticker(activity, 0);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());

        tabs.setSelectedItemId(R.id.stickers_main);
        tapSticker(activity, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("calm", shadowOf(activity).getResultIntent().getStringExtra("mood"));
    }
}
