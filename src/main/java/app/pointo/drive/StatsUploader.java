/*
 * Collects usage counts from the local database and posts them as one request to a stats web
 * service, reporting whether the server accepted it. sendStats builds a Retrofit client on each
 * call, reads the recording counts and challenge levels, and then blocks on a synchronous execute.
 * It therefore has to run off the main thread, as it does inside SyncAdapter's background sync.
 */
package app.pointo.drive;

import android.content.Context;
import android.util.Log;

import app.pointo.db.AppDatabase;
import app.pointo.db.ChallengeStatus;
import app.pointo.net.ApiClient;
import app.pointo.net.PointoFBMessagingService;
import app.pointo.net.Stats;
import app.pointo.net.StatsRequest;
import app.pointo.net.StatsService;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;

public class StatsUploader {
    public static boolean sendStats(Context context) {
        Log.d(SyncAdapter.STATS_TAG, "Preparing interface...");
        StatsService apiService = new Retrofit.Builder()
                .baseUrl("https://stats-api.example/release/")
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(ApiClient.createClient(context))
                .build()
                .create(StatsService.class);

        AppDatabase db = AppDatabase.getInstance(context);
        long lastUid = db.getRecordingDao().getOldestTimeAdded();
        int countActive = db.getRecordingDao().countActive();
        int countAll = db.getRecordingDao().countAll();
        int positiveLevel = 0;
        int gratitudeLevel = 0;
        int discoveryLevel = 0;
        List<ChallengeStatus> challenges = db.getChallengeStatusDao().getAll();
        if (challenges != null) {
            for (ChallengeStatus status : challenges) {
                // Only three challenge names are recognised and any other is ignored. A missing
                // name leaves its level at 0, and a repeated name keeps the level of the last
                // matching row.
                switch (status.name) {
                    case "positive_affirmations":
                        positiveLevel = status.currentLevel;
                        break;
                    case "gratitude":
                        gratitudeLevel = status.currentLevel;
                        break;
                    case "self_discovery":
                        discoveryLevel = status.currentLevel;
                        break;
                }
            }
        }
        String user = PointoFBMessagingService.getUserId(context);
        Log.d(SyncAdapter.STATS_TAG, "Generated stats for " + user);
        Stats s = new Stats(user, lastUid,
                countAll, countActive,
                positiveLevel, gratitudeLevel, discoveryLevel);

        Call<Void> call = apiService.postStats(new StatsRequest(s));
        boolean isSuccess = false;
        try {
            // execute blocks until the response arrives. A non-2xx status and a swallowed
            // IOException both yield false, so the caller does not stamp the upload time and the
            // stats are tried again on the next due pass.
            isSuccess = call.execute().isSuccessful();
        } catch (IOException e) {}
        if (isSuccess) {
            Log.d(SyncAdapter.STATS_TAG, "Success ...");
        } else {
            Log.d(SyncAdapter.STATS_TAG, "Failed ...");
        }

        return isSuccess;
    }
}
