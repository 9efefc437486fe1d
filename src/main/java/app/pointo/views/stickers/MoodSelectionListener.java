package app.pointo.views.stickers;

/**
 * Gets the key of the mood sticker the user taps.
 */
public interface MoodSelectionListener {
    void onMoodSelected(String moodId);
}
