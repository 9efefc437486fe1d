/*
 * Builds the headline cards for the challenges as ChallengeCardAdapter.ChallengeCard objects. Each
 * card has a key, a resolved title, subtitle and bottom line, an icon and a tint colour. forKey
 * sends a key to one of the three static builders. The two instance builders make cards whose
 * bottom line marks them as upcoming, and they hide those cards.
 */
package app.pointo.fragments.challenges.content;

import android.content.Context;

import app.pointo.R;
import app.pointo.fragments.challenges.ChallengeCardAdapter;

public class ChallengeHeadlineFactory {

    /**
     * The comparison ignores case, so "Gratitude" also matches. Any other key, including an
     * unknown one, yields the self-discovery card, and a null key throws NullPointerException.
     */
    public static ChallengeCardAdapter.ChallengeCard forKey(String key, Context context) {
        if (key.equalsIgnoreCase("positive_affirmations")) {
            return affirmationsHeadline(context);
        }
        if (key.equalsIgnoreCase("gratitude")) {
            return gratitudesHeadline(context);
        }
        return selfDiscoveryHeadline(context);
    }

    public static ChallengeCardAdapter.ChallengeCard affirmationsHeadline(Context context) {
        String title = context.getString(R.string.challenge_headline_title_affirmations);
        String body = context.getString(R.string.challenge_headline_subtitle_affirmations);
        String bottom = context.getString(R.string.challenge_headline_meta_start);

        // This key is the same string that ChallengeDayTexts and ChallengeRegistry store for this
        // challenge.
        return new ChallengeCardAdapter.ChallengeCard("positive_affirmations",
                    title, body, bottom, R.drawable.mood_ic_activ_cat_affirmations, R.color.p_pink200_alpha25);
    }

    public static ChallengeCardAdapter.ChallengeCard gratitudesHeadline(Context context) {
        String title = context.getString(R.string.challenge_headline_title_gratitudes);
        String body = context.getString(R.string.challenge_headline_subtitle_gratitudes);
        String bottom = context.getString(R.string.challenge_headline_meta_start);
        return new ChallengeCardAdapter.ChallengeCard("gratitude", title, body, bottom,
                R.drawable.mood_ic_activ_cat_gratitudes, R.color.p_orange200_alpha25);
    }

    public static ChallengeCardAdapter.ChallengeCard selfDiscoveryHeadline(Context context) {
        String title = context.getString(R.string.challenge_headline_title_sefldiscovery);
        String body = context.getString(R.string.challenge_headline_subtitle_sefldiscovery);
        String bottom = context.getString(R.string.challenge_headline_meta_start);
        return new ChallengeCardAdapter.ChallengeCard("self_discovery", title, body, bottom,
                R.drawable.mood_ic_activ_personal_selfcare, R.color.p_deeporange200_alpha25);
    }

    /**
     * Unlike the three builders above, this one needs an instance and is not reached from forKey.
     * Its bottom line uses the upcoming text instead of the start text.
     */
    public ChallengeCardAdapter.ChallengeCard creativityHeadline(Context context) {
        String title = context.getString(R.string.challenge_headline_title_creativity);
        String body = context.getString(R.string.challenge_headline_subtitle_creativity);
        String bottom = context.getString(R.string.challenge_headline_meta_upcoming);
        ChallengeCardAdapter.ChallengeCard card = new ChallengeCardAdapter.ChallengeCard("creativity",
                title, body, bottom, R.drawable.ic_art, R.color.p_lime200_alpha25);
        // Set after construction, so it overrides whatever the card's constructor gives visible.
        card.visible = false;
        return card;
    }

    public ChallengeCardAdapter.ChallengeCard mindfulnessHeadline(Context context) {
        String title = context.getString(R.string.challenge_headline_title_mindfulness);
        String body = context.getString(R.string.challenge_headline_subtitle_mindfulness);
        String bottom = context.getString(R.string.challenge_headline_meta_upcoming);
        ChallengeCardAdapter.ChallengeCard card = new ChallengeCardAdapter.ChallengeCard("mindfulness",
                title, body, bottom, R.drawable.ic_yingyang, R.color.p_bluegrey200_alpha25);
        // Hidden in the same way as the creativity card: the flag is written after construction,
        // so it wins over the constructor's value.
        card.visible = false;
        return card;
    }
}
