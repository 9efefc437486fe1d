/*
 * Holds one ChallengeDayItem per challenge, keyed by the name each item reports, for lookup by
 * key. The map is static, so every instance shares it. Each constructor call clears it and
 * registers the three challenges again, using the new Context's strings.
 */
package app.pointo.fragments.challenges.content;

import android.content.Context;

import app.pointo.R;
import app.pointo.fragments.challenges.ChallengeDetailFragment.ChallengeDayItem;

import java.util.HashMap;

public class ChallengeRegistry {

    private static HashMap<String, ChallengeDayItem> challenges = new HashMap<>();

    public ChallengeRegistry(Context context) {
        challenges.clear();
        register(buildAffirmationsChallenge(context));
        register(buildGratitudeChallenge(context));
        register(buildSelfDiscoveryChallenge(context));
    }

    /**
     * Returns null for any key other than the three registered ones, and the lookup is
     * case-sensitive.
     */
    public ChallengeDayItem getChallenge(String key) {
        return challenges.get(key);
    }

    private ChallengeDayItem buildAffirmationsChallenge(Context context) {
        String title = context.getString(R.string.challenge_cal_affirmations);
        return new ChallengeDayItem("positive_affirmations", title, R.drawable.mood_ic_activ_cat_affirmations);
    }

    private ChallengeDayItem buildGratitudeChallenge(Context context) {
        String title = context.getString(R.string.challenge_cal_gratitudes);
        return new ChallengeDayItem("gratitude", title, R.drawable.mood_ic_activ_cat_affirmations);
    }

    private ChallengeDayItem buildSelfDiscoveryChallenge(Context context) {
        String title = context.getString(R.string.challenge_cal_selfdiscovery);
        return new ChallengeDayItem("self_discovery", title, R.drawable.mood_ic_activ_cat_affirmations);
    }

    /**
     * A later item with the same name replaces the earlier one.
     */
    private void register(ChallengeDayItem challenge) {
        challenges.put(challenge.getName(), challenge);
    }
}
