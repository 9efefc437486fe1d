/*
 * Shares a recording as a short link: get a signed-in Google account, export the recording to an
 * archive off the main thread, ask the share service for upload and download URLs, upload the
 * archive under a progress bar, then build a short dynamic link and open the system share chooser.
 * Without an account it shows a consent sheet whose confirm button signs out and launches the
 * interactive sign-in; retryAfterSignIn then restarts the flow through onItemClick. The recording
 * field holds the pending recording across that sign-in. linkDialog and progressBar are shared by
 * the export, request and upload steps and are dismissed on failure or once the upload answers.
 */
package app.pointo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import app.pointo.R;
import app.pointo.activities.ContentSelectTracker;
import app.pointo.adapters.RecordingClickListener;
import app.pointo.callbacks.IndexListener;
import app.pointo.callbacks.ProgressUpdate;
import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.drive.DriveAccounts;
import app.pointo.net.ApiClient;
import app.pointo.net.ShareRequest;
import app.pointo.net.ShareRequestResponse;
import app.pointo.net.ShareService;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Buffer;
import okio.Okio;
import okio.Source;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ShareController implements RecordingClickListener, IndexListener {

    /**
     * Set only by showSignInSheet and read by retryAfterSignIn; cleared when an export starts and
     * again when the share request is made.
     */
    private Recording recording;
    private final Activity activity;
    private final Fragment fragment;
    private Dialog linkDialog;
    private Dialog signInDialog;
    private ProgressBar progressBar;

    public ShareController(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(Recording clickedRecording) {
        // getSignedInAccount is called first so a missing account throws GoogleAuthException and
        // diverts to the consent sheet; otherwise a silent sign-in supplies the account used for
        // the share request.
        try {
            DriveAccounts.getSignedInAccount(activity);
            GoogleSignInClient signInClient = DriveAccounts.getSignInClient(activity);
            Task<GoogleSignInAccount> tokenTask = signInClient.silentSignIn();

            tokenTask.addOnCompleteListener(activity, completedTask ->
                onSilentSignInComplete(clickedRecording, completedTask));
        } catch (GoogleAuthException gae) {
            shareRecording(clickedRecording);
        }
    }

    private void onSilentSignInComplete(Recording recording, Task<GoogleSignInAccount> tokenTask) {
        // If the silent sign-in fails, nothing is shown and the flow stops.
        if (tokenTask.isSuccessful()) {
            startShareTask(recording, tokenTask.getResult());
        }
    }

    private void startShareTask(Recording recording, GoogleSignInAccount account) {
        this.recording = null;
        try {
            // The dialog is shown before the task starts so progressBar exists when upload
            // progress arrives; any exception here is swallowed.
            showLinkProgressDialog();
            new ExportTask(ShareController.this, recording, account).execute();
        } catch (Exception ignore) {}
    }

    private void requestShareUpload(File file, GoogleSignInAccount account) {
        recording = null;
        final Context context = activity.getBaseContext();
        if (file == null || !file.exists()) return;
        try {
            final ShareService service = new Retrofit.Builder()
                    .baseUrl("https://api.example/prod/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(ApiClient.createClient(context))
                    // Callbacks on the main thread, as Retrofit does on Android (on a JVM host it would not)
                    .callbackExecutor(ContextCompat.getMainExecutor(context))
                    .build()
                    .create(ShareService.class);

            final Call<ShareRequestResponse> requestCall = service.postShare(new ShareRequest(account));
            requestCall.enqueue(new Callback<ShareRequestResponse>() {
                @Override
                public void onResponse(Call<ShareRequestResponse> call, Response<ShareRequestResponse> response) {
                    // Only HTTP 200 with a body proceeds; any other status, including other 2xx
                    // codes, just closes the progress dialog without a message.
                    if (!response.isSuccessful() || response.code() != 200 || response.body() == null) {
                        dismissLinkDialog();
                        return;
                    }
                    ShareRequestResponse requestResponse = response.body();
                    // The put URL from the response is a path appended to the upload host, while
                    // the get URL is passed on unchanged and later appended to the share link
                    // prefix.
                    String uploadUrl = "https://uploads.example" + requestResponse.getPutUrl();
                    uploadFile(service, uploadUrl, requestResponse.getGetUrl(), file);
                }

                @Override
                public void onFailure(Call<ShareRequestResponse> call, Throwable t) {
                    dismissLinkDialog();
                    Snackbar snack = Snackbar.make(activity.findViewById(R.id.container), R.string.share_cannot_connect, 7000)
                            .setAction("OK", x -> {});
                    // Shown for 7000 ms with the message wrapped to at most five lines; the OK
                    // action does nothing beyond dismissing it.
                    PointoUtils.styleSnackbar(activity, snack, 5).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIndexChanged(int value) {
        // Values come from ProgressUpdate posts during the upload; before any link dialog exists
        // there is no bar and they are dropped.
        if (progressBar == null) return;
        progressBar.setProgress(value);
    }

    private void uploadFile(ShareService service, String putUrl, String getUrl, File file) {
        RequestBody requestFile = createProgressRequestBody(file, this);

        Call<Void> uploadCall = service.putFile(putUrl, requestFile);
        uploadCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // The dialog closes on any response; only a successful one goes on to build the
                // link.
                dismissLinkDialog();
                if (!response.isSuccessful()) return;
                shareDynamicLink(getUrl);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                dismissLinkDialog();
            }
        });
    }

    private void shareDynamicLink(String url) {
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(PointoUtils.shareLinkBase + url))
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .setMinimumVersion(0)
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (!task.isSuccessful()) return;

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // The body is the header, the short link and the expiry line, separated by
                        // blank lines.
                        String body = activity.getString(R.string.share_text_header) + "\n\n\n" +
                                task.getResult().getShortLink().toString() + "\n\n\n" +
                                activity.getString(R.string.share_email_expiry) + " " + buildExpiryText();

                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_email_subject));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                        // The result returns to the fragment under request code 199.
                        fragment.startActivityForResult(Intent.createChooser(sendIntent, "Share Pointo"), 199);
                    }
                });
    }

    private static RequestBody createProgressRequestBody(final File file, final IndexListener listener) {
        Objects.requireNonNull(file, "content == null");
        // Streams the file from disk in reads of up to 1024 bytes and, after each write to the
        // sink, posts the running byte count and file length to the listener on the main thread,
        // so the progress bar follows the upload.
        return new RequestBody() {
            @Override public MediaType contentType() {
                // No content type is sent with the upload.
                return null;
            }

            @Override public long contentLength() {
                return file.length();
            }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                final Handler handler = new Handler(Looper.getMainLooper());

                long length = file.length();
                // The count starts at zero on each writeTo call, so if the body is written again
                // the progress restarts.
                long uploaded = 0;

                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    long read;
                    while ((read = source.read(buf, 1024)) != -1) {
                        uploaded += read;
                        sink.write(buf, read);
                        handler.post(new ProgressUpdate(listener, uploaded, length));
                    }
                } finally {
                    Util.closeQuietly(source);
                }
            }
        };
    }

    private void showSignInSheet(Recording recording, Runnable runnable) {
        // Keeps the recording so retryAfterSignIn can resume it when the sign-in activity returns.
        this.recording = recording;
        dismissSignInDialog();

        signInDialog = new BottomSheetDialog(activity);
        View dialogView = View.inflate(activity, R.layout.dialog_sign_in_sharing, null);
        signInDialog.setContentView(dialogView);
        // Not cancelable, so the sheet closes only through decline or a later dismissSignInDialog.
        signInDialog.setCancelable(false);
        View confirmButton = dialogView.findViewById(R.id.action_confirm);
        // The confirm action runs off the main thread because restartGoogleSignIn blocks in
        // Tasks.await.
        confirmButton.setOnClickListener(v -> runInBackground(runnable, v));
        View declineButton = dialogView.findViewById(R.id.action_cancel);
        declineButton.setOnClickListener(this::onDeclineClicked);
        signInDialog.show();
    }

    private void runInBackground(final Runnable runnable, View v) {
        new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        }.start();
    }

    private void onDeclineClicked(View v) {
        declineShare();
    }

    private void shareRecording(Recording recording) {
        showSignInSheet(recording, () -> restartGoogleSignIn());
    }

    private void restartGoogleSignIn() {
        Task<Void> task = DriveAccounts.getSignInClient(activity).signOut();
        try {
            // Blocks until sign-out completes before the sign-in intent is fetched; Tasks.await
            // throws if called on the main thread, hence the background thread.
            Tasks.await(task);
            Intent signInIntent = DriveAccounts.getSignInClient(activity).getSignInIntent();
            // The fragment receives the sign-in result under request code 9002.
            fragment.startActivityForResult(signInIntent, 9002);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void retryAfterSignIn() {
        dismissSignInDialog();
        // Returns with the sheet already dismissed when the user is still signed out or no
        // recording is pending.
        if (!DriveAccounts.isSignedIn(activity) || recording == null) return;
        try {
            GoogleSignInAccount account = DriveAccounts.getSignedInAccount(activity);
            // When the account is newly added, Drive sync is switched on in preferences, and every
            // recording is marked for sync and periodic sync scheduled on a separate thread so the
            // database call stays off the main thread.
            boolean added = DriveAccounts.addAccount(activity, account.getEmail());
            if (added) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                preferences.edit()
                        .putBoolean(activity.getResources().getString(R.string.pref_key_sync_gdrive), true)
                        .apply();
                new Thread() {
                    @Override
                    public void run() {
                        AppDatabase.getInstance(activity).getRecordingDao().markAllForSync();
                        DriveAccounts.schedulePeriodicSync(activity);
                    }
                }.start();
            }
        } catch (GoogleAuthException e) {
            e.printStackTrace();
        }
        // Reached even when the account lookup threw; onItemClick checks the account again itself.
        onItemClick(recording);
    }

    private void declineShare() {
        signInDialog.dismiss();
        ContentSelectTracker.logContentSelect(activity, "SHARE", "share_no_agreement");
    }

    private void showLinkProgressDialog() {
        // Any earlier dialog is dismissed before a new one replaces it, and progressBar is then
        // pointed at the new layout's bar.
        if (linkDialog != null) dismissLinkDialog();

        linkDialog = new BottomSheetDialog(activity);
        View dialogView = View.inflate(activity, R.layout.dialog_creating_shared_link, null);
        linkDialog.setContentView(dialogView);
        linkDialog.setCancelable(false);
        linkDialog.show();
        progressBar = dialogView.findViewById(R.id.shared_link_creation_progress);
    }

    private void dismissLinkDialog() {
        if (linkDialog != null) {
            // Any exception from dismiss is ignored, so the network callbacks that call this need
            // no handling.
            try {
                linkDialog.dismiss();
            } catch (Exception ignore) {}
        }
    }

    private void dismissSignInDialog() {
        if (signInDialog != null) {
            try {
                signInDialog.dismiss();
            } catch (Exception ignore) {}
        }
    }

    private String buildExpiryText() {
        Calendar calendar = Calendar.getInstance();
        // Expiry is now plus 24 hours: a share made at 18:00 shows the next day's date.
        calendar.add(Calendar.HOUR_OF_DAY, 24);
        return TimeFormat.formatShortDateLabel(calendar.getTimeInMillis());
    }

    /**
     * Holds the controller weakly so the background export does not keep it and its activity
     * alive; if it has been collected, both steps return without doing anything.
     */
    private static class ExportTask extends AsyncTask<Void, Void, File> {
        final WeakReference<ShareController> controllerRef;
        final Recording recording;
        final GoogleSignInAccount account;

        ExportTask(ShareController controller, Recording recording, GoogleSignInAccount account) {
            this.controllerRef = new WeakReference<>(controller);
            this.recording = recording;
            this.account = account;
        }

        @Override
        protected File doInBackground(Void... voids) {
            ShareController controller = controllerRef.get();
            if (controller == null) return null;
            File file = null;
            try {
                RecordingStorage storage = new RecordingStorage(controller.activity);
                // Any export error is printed and yields null, which onPostExecute turns into
                // closing the dialog.
                file = storage.exportRecording(controller.activity, recording);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            ShareController controller = controllerRef.get();
            if (controller == null) return;
            if (file == null) {
                try {
                    if (controller.linkDialog != null) {
                        controller.dismissLinkDialog();
                    }
                } catch (Exception ignore) {}
                return;
            }
            // Runs on the main thread and hands the archive to the share request, which enqueues
            // the network call itself.
            controller.requestShareUpload(file, account);
        }
    }
}
