/*
 * Shows mood stickers in a fragment whose mood type the bottom navigation switches, and returns
 * the chosen mood id to the caller in the "mood" extra. A picked id's prefix gives its type, and
 * the type is locked unless the user holds one of its products. An unlocked pick finishes at once.
 * A locked pick is kept in selectedMood, which also survives recreation through the saved state,
 * and starts a purchase. The ownership listeners registered in onCreate then finish with that kept
 * id once its product is owned. While a PIN is set, leaving the screen records the closed time.
 */
package app.pointo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.pointo.Pointo;
import app.pointo.R;
import app.pointo.billing.PurchaseStore;
import app.pointo.db.MoodItem;
import app.pointo.fragments.edit.MoodStickersFragment;
import app.pointo.utils.Authentication;
import app.pointo.utils.PointoUtils;
import app.pointo.views.stickers.MoodSelectionListener;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;

/**
 * Shows a choice of moods
 */
public class MoodActivity extends LocalizedActivity implements MoodSelectionListener {

    /**
     * The mood ID set when unlocking
     */
    private String selectedMood = "";

    /**
     * Whether lock screen check should be enabled if user has pincode set
     */
    private boolean shouldLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring the kept id matters because the ownership listeners read selectedMood when
            // a purchase completes, which may happen after the activity was recreated.
            selectedMood = savedInstanceState.getString("mood", "");
        }
        // Layout
        setContentView(R.layout.activity_mood);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.title_action_bar_mood));
        }

        // Bottom navigation & fragment
        BottomNavigationView bottomNav = findViewById(R.id.stickerNavi);
        // Assigned once in either branch, so the lambda below can capture it.
        MoodStickersFragment fragment;
        // Display halloween stickers during the halloween period
        if (PointoUtils.isOctober()) {
            fragment = MoodStickersFragment.newInstance(MoodItem.MoodType.HALLOWEEN);
            // Load halloween menu for nav bottom
            bottomNav.inflateMenu(R.menu.menu_stickers_halloween_period);
        } else {
            fragment = MoodStickersFragment.newInstance(MoodItem.MoodType.SIMPLE);
            // Load default menu
            bottomNav.inflateMenu(R.menu.menu_stickers);
        }

        // This runs on every onCreate, so after recreation the fragment in the container is
        // replaced by a fresh one of the type chosen here.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_generic, fragment).commit();

        // Specific navigation handling
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Set sticker handler for bottom navigation
        // The listener keeps the fragment created above, and switching tabs changes that
        // fragment's mood type instead of replacing it.
        bottomNav.setOnNavigationItemSelectedListener(
                (item) -> handleStickerNavigation(fragment, item)
        );

        // Register restore callbacks
        Pointo.getDataManager().registerOwnershipCallback("moods_halloween_2019", new MoodActivity.MoodRestoreListener(this));
        // Each listener holds the activity weakly, so the data manager keeps no finished activity
        // alive. Both listeners check the product of the currently kept mood, not the product they
        // were registered for.
        Pointo.getDataManager().registerOwnershipCallback("moods_activities_2020", new MoodActivity.MoodRestoreListener(this));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mood", selectedMood);
        super.onSaveInstanceState(outState);
    }

    /**
     * Navigation for sticker types
     *
     * @param item nav item selected
     * @return boolean
     */
    private static boolean handleStickerNavigation(MoodStickersFragment fragment, MenuItem item) {
        // An unknown item id leaves the fragment's mood type unchanged.
        switch (item.getItemId()) {
            case R.id.stickers_halloween:
                fragment.applyMood(MoodItem.MoodType.HALLOWEEN);
                break;
            case R.id.stickers_main:
                fragment.applyMood(MoodItem.MoodType.SIMPLE);
                break;
            case R.id.stickers_personal:
                fragment.applyMood(MoodItem.MoodType.PERSONAL);
                break;
            default:
                break;
        }

        // Returning true for every item, including unknown ones, lets the navigation view show the
        // tapped item as selected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            final Intent res = new Intent();
            // The result carries no "mood" extra, so the caller can tell leaving from choosing by
            // the missing extra.
            setResult(Activity.RESULT_OK, res);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // shouldLock is read again in each onResume, so this follows whether a PIN is set at the
        // moment the screen was last resumed.
        if (shouldLock) {
            Authentication.recordClosedTime(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        shouldLock = Authentication.isPinSet(this);
        super.onResume();
    }

    // Events from sticker selection

    @Override
    public void onMoodSelected(String moodId) {
        // Example: "hw19_pumpkin" parses to HALLOWEEN and stays locked until the user holds one of
        // the three products checked in isMoodLocked.
        TMoodsType type = parseMoodType(moodId);

        if (isMoodLocked(type)) {
            // Proceed with unlocking flow
            selectedMood = moodId;
            // The id is kept before loadMood starts, so MoodRestoreListener can finish with it
            // when ownership is reported.
            loadMood(type);
        } else {
            finishWithMood(moodId);
        }

    }

    /**
     * Load mood products
     */
    private void loadMood(TMoodsType type) {
        // The event label is the type name plus "_interest", e.g. "ACTIVE_interest". It is logged
        // on every call, including the repeated call from MoodUnlockListener.
        ContentSelectTracker.logContentSelect(
                this,
                "MOOD",
                type.name() + "_interest"
        );
        // MoodUnlockListener.onDone runs when the product query ends and calls loadMood again if
        // the product is then loaded.
        Pointo.getDataManager().purchase(this, productIdFor(type), new MoodUnlockListener(this, type));
    }

    /**
     * Set intent extras and finish
     */
    private void finishWithMood(String moodId) {
        final Intent res = new Intent();
        res.putExtra("mood", moodId);

        setResult(Activity.RESULT_OK, res);
        finish();
    }

    /**
     * Parse mood ID
     *
     * @param moodId mood id
     * @return type
     */
    private TMoodsType parseMoodType(String moodId) {
        // The prefix test is case-sensitive. Any id with neither prefix counts as GENERIC, which
        // is never locked.
        if (moodId.startsWith("hw19_")) {
            return TMoodsType.HALLOWEEN;
        } else if (moodId.startsWith("act_")) {
            return TMoodsType.ACTIVE;
        } else {
            return TMoodsType.GENERIC;
        }
    }

    /**
     * Product ID for specific mood type
     * @param type Mood type
     * @return String
     */
    private String productIdFor(TMoodsType type) {
        String id = "";

        // GENERIC has no case, so its id stays at the initial value. isMoodLocked never reports
        // GENERIC as locked, so loadMood is not reached for it.
        switch (type) {
            case HALLOWEEN:
                id = "moods_halloween_2019";
                break;
            case ACTIVE:
                id = "moods_activities_2020";
                break;
        }

        return id;
    }

    /**
     * Is mood type locked
     * @param type mood type
     * @return bool
     */
    private boolean isMoodLocked(TMoodsType type) {
        boolean isLocked = false;

        if (type == TMoodsType.HALLOWEEN) {
            // Any one of the three products unlocks the Halloween moods. The all-stickers combo
            // also unlocks ACTIVE below.
            isLocked = !(Pointo.getDataManager().isEntitled("moods_halloween_2019")
                    || Pointo.getDataManager().isEntitled("combo_darktheme_halloweenmoods")
                    || Pointo.getDataManager().isEntitled("combo_darktheme_allstickers"));
        } else if (type == TMoodsType.ACTIVE) {
            isLocked = !(Pointo.getDataManager().isEntitled("moods_activities_2020")
                    || Pointo.getDataManager().isEntitled("combo_darktheme_personalstickers")
                    || Pointo.getDataManager().isEntitled("combo_darktheme_allstickers"));
        }

        // Only HALLOWEEN and ACTIVE can be locked; every other type returns false.
        return isLocked;
    }

    /**
     * Mood types
     */
    enum TMoodsType {
        GENERIC,
        HALLOWEEN,
        ACTIVE
    }

    /**
     * Callback after the product query; retries unlocking once the product is loaded
     */
    private static class MoodUnlockListener implements PurchaseStore.QueryCallback {

        /**
         * Held weakly because the query can finish after the activity is gone; onDone then does
         * nothing.
         */
        final WeakReference<MoodActivity> activityRef;
        final TMoodsType moodType;

        MoodUnlockListener(MoodActivity activity, TMoodsType type) {
            this.activityRef = new WeakReference<>(activity);
            moodType = type;
        }

        @Override
        public void onDone() {
            final MoodActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The product is looked up by the stored type, not by selectedMood, so it matches the
            // purchase that started this query.
            boolean loaded = Pointo.getDataManager().isSkuLoaded(activity.productIdFor(moodType));

            // Load purchase dialog
            if (loaded) {
                activity.loadMood(moodType);
            }
        }
    }

    /**
     * Restore listener
     */
    private static class MoodRestoreListener implements PurchaseStore.OwnershipCallback {
        final WeakReference<MoodActivity> activityRef;

        MoodRestoreListener(MoodActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onOwned() {

            final MoodActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Finish activity if owned
            if (Pointo.getDataManager().isOwned(activity.productIdFor(activity.parseMoodType(activity.selectedMood))) && !activity.selectedMood.isEmpty()) {
                // This finishes only when the product of the kept mood is owned and a mood is
                // kept. A callback for the other product therefore ends the screen only if that
                // mood's own product is also owned.
                activity.finishWithMood(activity.selectedMood);
            }
        }

    }

}
