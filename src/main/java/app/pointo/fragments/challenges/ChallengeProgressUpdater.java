/*
 * Writes challenge-day progress off the main thread, starting a new Thread for each call.
 * saveAsync counts a day as done and raises the challenge status level. markCompletedAsync only
 * makes sure an Entry exists for the name and day. Both paths act on the same Entry.
 * insertIfAbsent creates it, and incrementCount's check of count keeps a day from raising the
 * level twice.
 */
package app.pointo.fragments.challenges;

import app.pointo.db.AppDatabase;
import app.pointo.db.ChallengeStatus;
import app.pointo.db.Entry;

public class ChallengeProgressUpdater {
    public static void saveAsync(AppDatabase database, String challengeName, int day)
    {
        Runnable runnable = () -> {
            incrementCount(database, challengeName, day);
        };
        new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        }.start();
    }

    private static void incrementCount(AppDatabase database, String challengeName, int day)
    {
        // The new level is this count plus one. For example, 4 counted entries give level 5.
        int takenCount = database.getAcceptedChallengeDao().countByTag(challengeName);

        ChallengeStatus status = database.getChallengeStatusDao().findByName(challengeName);
        // With no status row, nothing is written at all.
        if (status == null)
            return;

        Entry entry = database.getAcceptedChallengeDao().findEntry(challengeName, day);
        // A day that already has a positive count returns here, so the level is not raised again.
        if (entry != null && entry.count > 0)
            return;

        takenCount += 1;
        status.currentLevel = takenCount;

        // The transaction saves the level and the accepted mark together, or saves neither.
        database.runInTransaction(() -> {
            database.getChallengeStatusDao().update(status);
            database.getAcceptedChallengeDao().markAccepted(challengeName, day);
        });
    }

    public static void markCompletedAsync(AppDatabase database, String challengeName, int day)
    {
        Runnable runnable = () -> {
            insertIfAbsent(database, challengeName, day);
        };
        new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        }.start();
    }

    private static void insertIfAbsent(AppDatabase database, String challengeName, int day)
    {
        Entry entry = database.getAcceptedChallengeDao().findEntry(challengeName, day);
        // An existing entry is left untouched, so repeat reveals of a day do not create duplicate
        // rows.
        if (entry != null)
            return;

        entry = new Entry(challengeName, day, true);
        database.getAcceptedChallengeDao().insert(entry);
    }
}
