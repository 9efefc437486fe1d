package app.pointo.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.pointo.R;
import app.pointo.callbacks.IndexListener;
import app.pointo.db.Recording;
import app.pointo.fragments.dialogs.PlaybackDialog;
import app.pointo.fragments.dialogs.SharedEntryDialog;
import app.pointo.net.ApiClient;
import app.pointo.net.ShareLink;
import app.pointo.net.ShareService;
import app.pointo.utils.PointoUtils;
import app.pointo.utils.RecordingStorage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Activity which starts when shared link URL is opened
 */
public class SharedLinkPlayerActivity extends LocalizedActivity implements IndexListener {

    /**
     * Retrofit ShareService instance
     */
    ShareService api;

    /**
     * Progress bar displayed while downloading share
     */
    private ProgressBar progressBar;

    /**
     * Text view displaying possible error or status messages
     */
    private AppCompatTextView messageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Layout
        setContentView(R.layout.activity_shared_player);

        // Setup toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        messageView = findViewById(R.id.shared_link_message);

        // Download progress
        progressBar = findViewById(R.id.shared_link_download_progress);
        // Visible from the start; showError is the only place here that hides it.
        progressBar.setVisibility(View.VISIBLE);

        // Instantiate API
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://share-api.example/prod/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(ApiClient.createClient(this))
                // Callbacks on the main thread, as Retrofit does on Android (on a JVM host it would not)
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .build();
        api = retrofit.create(ShareService.class);

        // Activity-scoped listeners are removed when the activity stops, so a late result does not
        // reach a stopped screen.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        // Null data means the intent carried no dynamic link.
                        if (pendingDynamicLinkData == null) {
                            showError(R.string.share_received_invalid);
                            return;
                        }

                        final Uri deepLink = pendingDynamicLinkData.getLink();

                        if (deepLink == null) {
                            showError(R.string.share_received_invalid);
                        } else {
                            try {
                                // A URL no longer than shareLinkBase has no ID and is invalid.
                                String shareId = parseShareId(deepLink);
                                fetchSharedLink(shareId);
                            } catch (InvalidUrlException e) {
                                showError(R.string.share_received_invalid);
                            }
                        }

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        showError(R.string.share_received_invalid);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            final Intent res = new Intent();
            setResult(Activity.RESULT_OK, res);
            finish();
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    // ---- Fetch link information, download media, play when ready -----

    /**
     * Fetch link information from API -- if the recording exists,
     * download binary and changes screen to playback/other action
     *
     * @param shareId Unique ID
     */
    private void fetchSharedLink(String shareId) {
        Call<ShareLink> call = this.api.getShare(shareId);

        call.enqueue(new Callback<ShareLink>() {
            @Override
            public void onResponse(Call<ShareLink> call, Response<ShareLink> response) {
                // Only a successful response with a body starts the download.
                if (response.isSuccessful()) {
                    ShareLink shareMeta = response.body();
                    if (shareMeta != null) {
                        downloadRecording(shareMeta.url);
                    } else {
                        showError(R.string.share_received_invalid);
                    }

                } else {
                    // An unknown or expired id
                    showError(R.string.share_received_expired);
                }
            }

            @Override
            public void onFailure(Call<ShareLink> call, Throwable t) {
                // A network failure reports the link as invalid, not expired.
                showError(R.string.share_received_invalid);
            }
        });

    }

    /**
     * Parse ID from URL
     */
    private String parseShareId(Uri link) throws InvalidUrlException {

        if (link == null) {
            throw new InvalidUrlException();
        }

        // A link without an authority is rejected before any ID is cut.
        if (link.getAuthority() == null) {
            throw new InvalidUrlException();
        }

        final String url = link.toString();

        // Only the length of shareLinkBase is used; the prefix itself is not compared. With a
        // 25-character base, a 33-character link gives its last 8 characters as the ID.
        if (PointoUtils.shareLinkBase.length() < url.length()) {
            return url.substring(PointoUtils.shareLinkBase.length());
        }

        throw new InvalidUrlException();
    }

    /**
     * Downloads the shared recording and starts the import task
     *
     * @param downloadUrl URL to fetch
     */
    private void downloadRecording(String downloadUrl) {
        Call<ResponseBody> call = this.api.downloadFile(downloadUrl);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The activity is passed twice: as the host of the dialogs and as the progress
                    // listener.
                    new RecordingDownloadTask(SharedLinkPlayerActivity.this, SharedLinkPlayerActivity.this, response.body()).execute();
                } else {
                    // Any non-success response for the file is shown as an expired share.
                    showError(R.string.share_received_expired);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showError(R.string.share_received_invalid);
            }
        });

    }

    /**
     * Callback for saveDownload
     *
     * @param progress Progress value
     */
    @Override
    public void onIndexChanged(int progress) {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
    }

    /**
     * Show error message and hide progress bar
     *
     * @param errorMessageResId Resource ID
     */
    private void showError(int errorMessageResId) {
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(getString(errorMessageResId));
    }

    /**
     * Exception to be thrown when parsing shared item fails
     */
    private static class InvalidUrlException extends Exception {
    }

    /**
     * Downloads and loads shared recording.
     * A weak reference to host activity and index listener is maintained
     * to prevent memory leaks.
     */
    private static class RecordingDownloadTask extends AsyncTask<Void, Integer, Recording> {
        /**
         * Weak references because the task can outlive the activity; if the activity is gone the
         * task does nothing.
         */
        private final WeakReference<FragmentActivity> activityRef;
        private final WeakReference<IndexListener> listenerRef;
        private final ResponseBody responseBody;

        RecordingDownloadTask(FragmentActivity sourceActivity, IndexListener listener, ResponseBody body) {
            activityRef = new WeakReference<>(sourceActivity);
            listenerRef = new WeakReference<>(listener);
            responseBody = body;
        }

        @Override
        protected Recording doInBackground(Void... voids) {
            FragmentActivity activity = activityRef.get();
            IndexListener listener = listenerRef.get();

            if (activity == null) {
                return null;
            }

            try {
                RecordingStorage storage = new RecordingStorage(activity);

                // Download shared item to a temp file
                final File downloadedFile = storage.saveDownload(listener, responseBody.byteStream(), responseBody.contentLength(), "temp");

                // Read stream from saved file and import it
                final InputStream fileStream = new FileInputStream(downloadedFile);
                // The downloaded temp file is read back and imported as a recording.
                final Recording freshItem;
                try {
                    freshItem = storage.importRecording(fileStream);
                } finally {
                    // Close stream afterwards
                    fileStream.close();
                }
                return freshItem;
            } catch (Exception err) {
                // Failures in saving or importing are printed; onPostExecute tells the user.
                err.printStackTrace();
            }

            return null;
        }

        /**
         * Dialogs are shown on the main thread.
         */
        @Override
        protected void onPostExecute(Recording freshItem) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (freshItem == null) {
                ((SharedLinkPlayerActivity) activity).showError(R.string.share_received_invalid);
                return;
            }
            try {
                // Show the imported recording in a dialog
                final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Remove previous
                final Fragment previous = fragmentManager.findFragmentByTag("player");
                if (previous != null) {
                    fragmentTransaction.remove(previous);
                }

                // Recordings with audio get the playback dialog and a "play_shared" event; others
                // get the entry dialog with no event.
                if (freshItem.hasAudio()) {
                    // A playback dialog will show up
                    PlaybackDialog.newInstance(freshItem, activity).show(fragmentTransaction, "player");

                    ContentSelectTracker.logContentSelect(
                            activity,
                            "SHARE",
                            "play_shared"
                    );

                } else {
                    // Otherwise show the shared entry dialog
                    SharedEntryDialog.newInstance(freshItem, activity).show(fragmentTransaction, "player");
                }
            } catch (Exception err) {
                // A dialog that can't be shown (e.g. the screen was left meanwhile) ends the wait
                // with the error message.
                err.printStackTrace();
                ((SharedLinkPlayerActivity) activity).showError(R.string.share_received_invalid);
            }
        }
    }

}
