package app.pointo.db;

import android.content.Context;
import android.os.Looper;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one database. AppDatabase_Impl is the generated implementation that Room finds by
 * name; the getter names are the ones it overrides.
 */
public abstract class AppDatabase extends RoomDatabase {
    private static final String NAME = "pointo.db";
    private static volatile AppDatabase instance;
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    public abstract RecordingDao getRecordingDao();

    public abstract TagDao getTagDao();

    public abstract SyncStatusDao getSyncStatusDao();

    public abstract RecordingRepository getSearchDao();

    public abstract ChallengeStatusDao getChallengeStatusDao();

    public abstract EntryDao getAcceptedChallengeDao();

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, NAME).build();
                }
            }
        }
        return instance;
    }

    /** Runs the work off the main thread: on the caller's thread when it already is a worker. */
    public void runInBackground(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            background.execute(work);
        } else {
            work.run();
        }
    }
}
