/*
 * Builds three fixed catalogs of mood entries, each pairing a drawable resource ID, a label string
 * resolved through the given Context, and a text key. The catalogs live in three static lists
 * shared by every caller. loadAll fills all three, while each per-catalog getter refills its own
 * list just before returning it, so its labels come from the Context passed to that call. getMoods
 * picks one catalog by MoodType and delegates to the matching getter. Callers receive the shared
 * list object itself, so a later load or get call clears and refills the same list that earlier
 * callers still hold.
 */
package app.pointo.db;

import android.content.Context;

import app.pointo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable value object whose constructor is private, so the three load methods are the only
 * places entries are created.
 */
public class MoodItem {

    /**
     * Chooses which of the three static catalogs getMoods returns.
     */
    public enum MoodType {
        SIMPLE, 
        HALLOWEEN, 
        PERSONAL
    };
    
    /**
     * Shared process-wide and empty until a load or get call fills it; each reload clears it
     * first, so entries never pile up across calls.
     */
    private static List<MoodItem> simpleMoods = new ArrayList<>();
    private static List<MoodItem> halloweenMoods = new ArrayList<>();
    private static List<MoodItem> personalMoods = new ArrayList<>();

    /**
     * Android drawable resource ID, stored exactly as passed, with no check that it is valid.
     */
    private final int iconRes;
    /**
     * Resolved through the Context when the entry is built, so it keeps that text until the list
     * is reloaded with another Context.
     */
    private final String label;
    /**
     * Fixed literal per entry, independent of the Context, unlike the label.
     */
    private final String key;
    
    private MoodItem(int iconRes, String label, String key) {
        this.iconRes = iconRes;
        this.label = label;
        this.key = key;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }
    
    /**
     * Fills the three lists one after another; if one load throws, the lists after it keep
     * whatever they held before.
     */
    public static void loadAll(Context context) {
        loadSimpleMoods(context);
        loadHalloweenMoods(context);
        loadPersonalMoods(context);
    }
    
    /**
     * List order follows the add calls below, so index 0 is the calm entry and index 20 the angry
     * entry, 21 in total.
     */
    private static void loadSimpleMoods(Context context) {
        // Clearing first keeps the list at exactly 21 entries however often this runs; without it
        // each getSimpleMoods call would append another 21.
        simpleMoods.clear();
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_calm_dualtone, context.getString(R.string.mood_label_calm), "calm"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_inlove_dualtone, context.getString(R.string.mood_label_loving), "inlove"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_cheerful_dualtone, context.getString(R.string.mood_label_cheerful), "cheerful"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_happy_dualtone, context.getString(R.string.mood_label_happy), "happy"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_amused_dualtone, context.getString(R.string.mood_label_amused), "amused"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_excited_dualtone, context.getString(R.string.mood_label_excited), "excited"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_creative_dualtone, context.getString(R.string.mood_label_creative), "creative"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_confident_dualtone, context.getString(R.string.mood_label_confident), "confident"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_playful_dualtone, context.getString(R.string.mood_label_playful), "playful"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_anxious_dualtone, context.getString(R.string.mood_label_anxious), "anxious"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_depressed_dualtone, context.getString(R.string.mood_label_depressed), "neutral"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_annoyed_dualtone, context.getString(R.string.mood_label_annoyed), "annoyed"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_upset_dualtone, context.getString(R.string.mood_label_upset), "upset"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_sad_dualtone, context.getString(R.string.mood_label_sad), "sad"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_crushed_dualtone, context.getString(R.string.mood_label_crushed), "crushed"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_awkward_dualtone, context.getString(R.string.mood_label_awkward), "awkward"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_confused_dualtone, context.getString(R.string.mood_label_confused), "confused"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_surprised_dualtone, context.getString(R.string.mood_label_surprised), "surprised"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_bored_dualtone, context.getString(R.string.mood_label_bored), "bored"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_disgusted_dualtone, context.getString(R.string.mood_label_disgusted), "disgusted"));
        simpleMoods.add(new MoodItem(R.drawable.mood_ic_angry_dualtone, context.getString(R.string.mood_label_angry), "angry"));
    }
    
    /**
     * Same shape as the simple catalog, 21 entries in the same order, but with separate drawables
     * and labels and every key prefixed hw19_ so none collides with a simple key.
     */
    private static void loadHalloweenMoods(Context context) {
        // Same reason as the simple clear: repeated getHalloweenMoods calls must not grow the list
        // past 21.
        halloweenMoods.clear();
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_calm, context.getString(R.string.mood_halloween_label_calm), "hw19_calm"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_loving, context.getString(R.string.mood_halloween_label_loving), "hw19_inlove"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_cheerful, context.getString(R.string.mood_halloween_label_cheerful), "hw19_cheerful"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_happy, context.getString(R.string.mood_halloween_label_happy), "hw19_happy"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_amused, context.getString(R.string.mood_halloween_label_amused), "hw19_amused"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_excited, context.getString(R.string.mood_halloween_label_excited), "hw19_excited"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_creative, context.getString(R.string.mood_halloween_label_creative), "hw19_creative"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_confident, context.getString(R.string.mood_halloween_label_confident), "hw19_confident"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_playful, context.getString(R.string.mood_halloween_label_playful), "hw19_playful"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_anxious, context.getString(R.string.mood_halloween_label_anxious), "hw19_anxious"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_depressed, context.getString(R.string.mood_halloween_label_depressed), "hw19_neutral"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_annoyed, context.getString(R.string.mood_halloween_label_annoyed), "hw19_annoyed"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_upset, context.getString(R.string.mood_halloween_label_upset), "hw19_upset"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_sad, context.getString(R.string.mood_halloween_label_sad), "hw19_sad"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_crushed, context.getString(R.string.mood_halloween_label_crushed), "hw19_crushed"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_awkward, context.getString(R.string.mood_halloween_label_awkward), "hw19_awkward"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_confused, context.getString(R.string.mood_halloween_label_confused), "hw19_confused"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_surprised, context.getString(R.string.mood_halloween_label_surprised), "hw19_surprised"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_bored, context.getString(R.string.mood_halloween_label_bored), "hw19_bored"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_disgusted, context.getString(R.string.mood_halloween_label_disgusted), "hw19_disgusted"));
        halloweenMoods.add(new MoodItem(R.drawable.mood_halloween_ic_angry, context.getString(R.string.mood_halloween_label_angry), "hw19_angry"));
    }
    
    /**
     * 21 entries, each key prefixed act_; drawable names and keys here name topics or activities
     * rather than feelings, though they share the MoodItem type.
     */
    private static void loadPersonalMoods(Context context) {
        // Clearing keeps repeated getPersonalMoods calls from growing the list past 21.
        personalMoods.clear();
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_cat_affirmations, context.getString(R.string.mood_activ_label_affirmations), "act_affirmations"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_cat_gratitudes, context.getString(R.string.mood_activ_label_gratitudes), "act_gratitudes"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_cat_dreams, context.getString(R.string.mood_activ_label_dreams), "act_dreams"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_cat_ideas, context.getString(R.string.mood_activ_label_ideas), "act_ideas"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_cat_goals, context.getString(R.string.mood_activ_label_goals), "act_goals"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_cat_todos, context.getString(R.string.mood_activ_label_todos), "act_todos"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_personal_selfcare, context.getString(R.string.mood_activ_label_selfcare), "act_selfcare"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_personal_love, context.getString(R.string.mood_activ_label_love), "act_love"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_personal_holiday, context.getString(R.string.mood_activ_label_holiday), "act_holiday"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_personal_sport, context.getString(R.string.mood_activ_label_sport), "act_sport"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_personal_diet, context.getString(R.string.mood_activ_label_diet), "act_diet"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_personal_health, context.getString(R.string.mood_activ_label_health), "act_health"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_personal_work, context.getString(R.string.mood_activ_label_work), "act_work"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_personal_finances, context.getString(R.string.mood_activ_label_finances), "act_finances"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_personal_studies, context.getString(R.string.mood_activ_label_studies), "act_studies"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_personal_travels, context.getString(R.string.mood_activ_label_travels), "act_travels"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_social_music, context.getString(R.string.mood_activ_label_music), "act_music"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_social_events, context.getString(R.string.mood_activ_label_events), "act_events"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_social_friends, context.getString(R.string.mood_activ_label_friends), "act_friends"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_social_fun, context.getString(R.string.mood_activ_label_fun), "act_fun"));
        personalMoods.add(new MoodItem(R.drawable.mood_ic_activ_social_party, context.getString(R.string.mood_activ_label_party), "act_party"));
    }

    /**
     * Maps a MoodType to its getter, so each call also reloads that one catalog with the given
     * Context. A null type makes the switch throw NullPointerException before any list is touched.
     */
    public static List<MoodItem> getMoods(Context context, MoodType type) {
        switch (type) {
            case PERSONAL:
                return getPersonalMoods(context);
            case HALLOWEEN:
                return getHalloweenMoods(context);
            case SIMPLE:
            // SIMPLE and default share this branch, so any MoodType constant not listed above also
            // gets the simple catalog.
            default:
                return getSimpleMoods(context);

        }
    }

    /**
     * Reloads before returning, so labels follow the Context given here. The result is the static
     * field itself: two calls return the same object, and the second call clears and refills the
     * list the first caller already holds.
     */
    public static List<MoodItem> getSimpleMoods(Context context) {
        loadSimpleMoods(context);
        return simpleMoods;
    }

    /**
     * Same reload-then-return pattern as getSimpleMoods, on the shared Halloween list.
     */
    public static List<MoodItem> getHalloweenMoods(Context context) {
        loadHalloweenMoods(context);
        return halloweenMoods;
    }

    /**
     * Same reload-then-return pattern, on the shared personal list; changes a caller makes to the
     * returned list last only until the next reload of this catalog.
     */
    public static List<MoodItem> getPersonalMoods(Context context) {
        loadPersonalMoods(context);
        return personalMoods;
    }
}
