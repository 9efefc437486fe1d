/*
 * Supplies the day-by-day content of the three 21-day challenges as ChallengeDayData cards. The
 * constructor resolves every day text from string resources once and stores them in a nested map
 * keyed by challenge name and day number. getDayCard then picks a display name for the challenge,
 * formats a title from that name and the day, and looks up that day's text in the stored map. Day
 * texts are fixed at construction, while the title uses whatever Context is passed to each
 * getDayCard call.
 */
package app.pointo.fragments.challenges.content;

import android.content.Context;

import app.pointo.R;
import app.pointo.fragments.challenges.ChallengeDayFragment.ChallengeDayData;

import java.util.HashMap;

public class ChallengeDayTexts {


    /**
     * The outer key is the challenge name ("positive_affirmations", "gratitude" or
     * "self_discovery"), and the inner key is the day number 1 to 21 with the resolved text as its
     * value. Only loadDayTexts builds it, so it is non-null once the constructor returns.
     */
    private HashMap<String, HashMap<Integer, String>> dayTexts;

    /**
     * Fills the table straight away, so getDayCard can read dayTexts without checking it for null.
     */
    public ChallengeDayTexts(Context context) {
        loadDayTexts(context);
    }

    /**
     * The display name is chosen by an exact, case-sensitive comparison, so any other name,
     * including an unknown one, gets the self-discovery title. A null name throws
     * NullPointerException at the first equals call. The raw name, not the display name, is what
     * buildDayCard uses for the text lookup.
     */
    public ChallengeDayData getDayCard(Context context, String name, int day) {
        String displayname;
        if (name.equals("positive_affirmations")) {
            displayname = context.getString(R.string.challenge_headline_title_affirmations);
        } else if (name.equals("gratitude")) {
            displayname = context.getString(R.string.challenge_headline_title_gratitudes);
        } else {
            displayname = context.getString(R.string.challenge_headline_title_sefldiscovery);
        }
        return buildDayCard(context, name, displayname, day);
    }

    private ChallengeDayData buildDayCard(Context context, String name, String displayName, int day) {
        // challenge_day_title is formatted with two arguments in this order: the display name,
        // then the day. For day 5 of gratitude that is the gratitude headline title and 5.
        String title = context.getString(R.string.challenge_day_title, displayName, day);
        // Null for a name the table lacks, such as an unknown one that still got the
        // self-discovery title above; that card then has a real title but empty text.
        HashMap<Integer, String> days = dayTexts.get(name);
        String text = "";
        if (days != null) {
            // day is autoboxed to Integer for the lookup, so days outside 1 to 21, such as 0 or
            // 22, find nothing and leave the text empty.
            String xtext = days.get(day);
            if (xtext != null) {
                text = xtext;
            }
        }

        // The card carries the raw challenge name rather than the display name, so later lookups
        // can use it as a key.
        return new ChallengeDayData(name, title, text);
    }

    /**
     * Each inner map goes into dayTexts before it is filled, and because the outer map holds
     * references, the puts below still land in the stored maps. Every getString call uses the
     * constructor's Context, so the texts keep the language that was in effect at construction.
     */
    private void loadDayTexts(Context context) {
        dayTexts = new HashMap<>();
        HashMap<Integer, String> affirmations = new HashMap<>();
        HashMap<Integer, String> gratitudes = new HashMap<>();
        HashMap<Integer, String> selfdis = new HashMap<>();
        dayTexts.put("positive_affirmations", affirmations);
        dayTexts.put("gratitude", gratitudes);
        dayTexts.put("self_discovery", selfdis);

        // Each challenge has one resource per day for days 1 to 21. A new day needs both a
        // resource and a put here, or buildDayCard returns empty text for it.
        affirmations.put(1, context.getString(R.string.challenge_affirmations_day1));
        affirmations.put(2, context.getString(R.string.challenge_affirmations_day2));
        affirmations.put(3, context.getString(R.string.challenge_affirmations_day3));
        affirmations.put(4, context.getString(R.string.challenge_affirmations_day4));
        affirmations.put(5, context.getString(R.string.challenge_affirmations_day5));
        affirmations.put(6, context.getString(R.string.challenge_affirmations_day6));
        affirmations.put(7, context.getString(R.string.challenge_affirmations_day7));
        affirmations.put(8, context.getString(R.string.challenge_affirmations_day8));
        affirmations.put(9, context.getString(R.string.challenge_affirmations_day9));
        affirmations.put(10, context.getString(R.string.challenge_affirmations_day10));
        affirmations.put(11, context.getString(R.string.challenge_affirmations_day11));
        affirmations.put(12, context.getString(R.string.challenge_affirmations_day12));
        affirmations.put(13, context.getString(R.string.challenge_affirmations_day13));
        affirmations.put(14, context.getString(R.string.challenge_affirmations_day14));
        affirmations.put(15, context.getString(R.string.challenge_affirmations_day15));
        affirmations.put(16, context.getString(R.string.challenge_affirmations_day16));
        affirmations.put(17, context.getString(R.string.challenge_affirmations_day17));
        affirmations.put(18, context.getString(R.string.challenge_affirmations_day18));
        affirmations.put(19, context.getString(R.string.challenge_affirmations_day19));
        affirmations.put(20, context.getString(R.string.challenge_affirmations_day20));
        affirmations.put(21, context.getString(R.string.challenge_affirmations_day21));

        gratitudes.put(1, context.getString(R.string.challenge_gratitudes_day1));
        gratitudes.put(2, context.getString(R.string.challenge_gratitudes_day2));
        gratitudes.put(3, context.getString(R.string.challenge_gratitudes_day3));
        gratitudes.put(4, context.getString(R.string.challenge_gratitudes_day4));
        gratitudes.put(5, context.getString(R.string.challenge_gratitudes_day5));
        gratitudes.put(6, context.getString(R.string.challenge_gratitudes_day6));
        gratitudes.put(7, context.getString(R.string.challenge_gratitudes_day7));
        gratitudes.put(8, context.getString(R.string.challenge_gratitudes_day8));
        gratitudes.put(9, context.getString(R.string.challenge_gratitudes_day9));
        gratitudes.put(10, context.getString(R.string.challenge_gratitudes_day10));
        gratitudes.put(11, context.getString(R.string.challenge_gratitudes_day11));
        gratitudes.put(12, context.getString(R.string.challenge_gratitudes_day12));
        gratitudes.put(13, context.getString(R.string.challenge_gratitudes_day13));
        gratitudes.put(14, context.getString(R.string.challenge_gratitudes_day14));
        gratitudes.put(15, context.getString(R.string.challenge_gratitudes_day15));
        gratitudes.put(16, context.getString(R.string.challenge_gratitudes_day16));
        gratitudes.put(17, context.getString(R.string.challenge_gratitudes_day17));
        gratitudes.put(18, context.getString(R.string.challenge_gratitudes_day18));
        gratitudes.put(19, context.getString(R.string.challenge_gratitudes_day19));
        gratitudes.put(20, context.getString(R.string.challenge_gratitudes_day20));
        gratitudes.put(21, context.getString(R.string.challenge_gratitudes_day21));

        selfdis.put(1, context.getString(R.string.challenge_selfdiscovery_day1));
        selfdis.put(2, context.getString(R.string.challenge_selfdiscovery_day2));
        selfdis.put(3, context.getString(R.string.challenge_selfdiscovery_day3));
        selfdis.put(4, context.getString(R.string.challenge_selfdiscovery_day4));
        selfdis.put(5, context.getString(R.string.challenge_selfdiscovery_day5));
        selfdis.put(6, context.getString(R.string.challenge_selfdiscovery_day6));
        selfdis.put(7, context.getString(R.string.challenge_selfdiscovery_day7));
        selfdis.put(8, context.getString(R.string.challenge_selfdiscovery_day8));
        selfdis.put(9, context.getString(R.string.challenge_selfdiscovery_day9));
        selfdis.put(10, context.getString(R.string.challenge_selfdiscovery_day10));
        selfdis.put(11, context.getString(R.string.challenge_selfdiscovery_day11));
        selfdis.put(12, context.getString(R.string.challenge_selfdiscovery_day12));
        selfdis.put(13, context.getString(R.string.challenge_selfdiscovery_day13));
        selfdis.put(14, context.getString(R.string.challenge_selfdiscovery_day14));
        selfdis.put(15, context.getString(R.string.challenge_selfdiscovery_day15));
        selfdis.put(16, context.getString(R.string.challenge_selfdiscovery_day16));
        selfdis.put(17, context.getString(R.string.challenge_selfdiscovery_day17));
        selfdis.put(18, context.getString(R.string.challenge_selfdiscovery_day18));
        selfdis.put(19, context.getString(R.string.challenge_selfdiscovery_day19));
        selfdis.put(20, context.getString(R.string.challenge_selfdiscovery_day20));
        selfdis.put(21, context.getString(R.string.challenge_selfdiscovery_day21));
    }


}
