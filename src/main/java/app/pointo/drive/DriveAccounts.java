/*
 * Manages the link between the app, a Google sign-in and one Android account of type
 * app.pointo.accounts that the sync framework uses for the app.pointo.drive.provider authority.
 * Sign-in state comes from GoogleSignIn, while the chosen user's email and its MD5 hex are kept in
 * the gdrive_pref preferences and read back by the downloader. addAccount or schedulePeriodicSync
 * create the Android account, requestSync and schedulePeriodicSync drive the sync framework with
 * it, and disconnectAccount undoes all of it. buildDriveService needs a prior sign-in, otherwise
 * it throws GoogleAuthException.
 */
package app.pointo.drive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import app.pointo.R;
import app.pointo.net.ApiClient;
import app.pointo.utils.FileUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.Collections;

public class DriveAccounts {
    /**
     * Private preferences file and keys for the current user's email and its MD5 hex, written by
     * addAccount and read by getCurrentUser.
     */
    private static String prefsName = "gdrive_pref";
    private static String currentUserKey = "current_user";
    private static String currentUserHashKey = "current_user_hash";

    /**
     * Builds a client that asks for the email and an ID token plus the Drive app-data and per-file
     * scopes; the options are rebuilt on each call, so disconnectAccount signs out through a
     * client built the same way.
     */
    public static GoogleSignInClient getSignInClient(Context applicationContext) {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(
                        new Scope("https://www.googleapis.com/auth/drive.appdata"),
                        new Scope("https://www.googleapis.com/auth/drive.file")
                )
                .requestIdToken("YOUR_CLIENT_ID.apps.googleusercontent.com")
                .build();

        return GoogleSignIn.getClient(applicationContext, gso);
    }

    public static void disconnectAccount(Context applicationContext) {
        // Clears the last sync end time, removes every app account, signs out of Google, then
        // switches off the Drive sync preference so isSyncEnabled and getAccountName report no
        // sync.
        SyncAdapter.resetLastSyncEnd(applicationContext);

        removeAccounts(applicationContext);

        getSignInClient(applicationContext).signOut();

        String key = applicationContext.getResources().getString(R.string.pref_key_sync_gdrive);
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean(key, false).apply();
    }

    public static boolean addAccount(Context context, String email) {
        Account account = new Account(email, "app.pointo.accounts");

        AccountManager am = ((AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE));

        if(am == null){
            return false;
        }

        // Existing sync accounts are replaced; adding is skipped if removal fails
        boolean removeFailed = false;

        // At most one app account is kept: existing ones are removed first, and if any removal
        // fails the new account is not added and false is returned.
        Account accounts[] = am.getAccountsByType("app.pointo.accounts");
        if(accounts.length > 0)
            removeFailed = !removeAll(am);

        boolean addResult =  false;
        if(!removeFailed){
            addResult = am.addAccountExplicitly(account, null, null);
        }

        // The email and its hash are stored only after the account was added, so getCurrentUser
        // keeps the previous user when adding fails.
        if(addResult){
            context.getSharedPreferences(prefsName, 0).edit()
                    .putString(currentUserKey, email)
                    .putString(currentUserHashKey, FileUtils.md5Hex(email))
                    .apply();
        }

        return addResult;
    }

    static String getCurrentUser(Context context){
        // Returns an empty string when no account has been added yet.
        return context.getSharedPreferences(prefsName, 0).getString(currentUserKey, "");
    }

    public static void requestSync(Context context){
        // Does nothing unless SyncAdapter reports a sync is due; otherwise asks for a manual,
        // expedited sync on the first app account, if one exists.
        if(!SyncAdapter.isSyncDue(context))
            return;

        final AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        if(am == null) return;

        Account[] accounts = am.getAccountsByType("app.pointo.accounts");
        if(accounts.length > 0){
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(accounts[0], "app.pointo.drive.provider", settingsBundle);
        }
    }

    public static String  getAccountName(Context ctx) {
        // Returns an empty string when the sync preference is off, the AccountManager is
        // unavailable or no app account exists; otherwise the first account's name.
        if(!isSyncEnabled(ctx))
            return "";

        final AccountManager am = (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
        if(am == null) {
            return "";
        }

        Account[] accounts = am.getAccountsByType("app.pointo.accounts");
        if(accounts.length > 0){
            return accounts[0].name;
        }

        return "";
    }

    public static void schedulePeriodicSync(Context ctx) {
        Account account;
        final AccountManager am = (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
        if(am == null) return;

        Account[] ac = am.getAccountsByType("app.pointo.accounts");
        // With no app account yet, an account named pointo is created; if that fails nothing is
        // scheduled.
        if(ac.length == 0){
            account = new Account("pointo", "app.pointo.accounts");
            if(!am.addAccountExplicitly(account, null, null))
                account = null;
        }
        else account = ac[0];

        if(account != null){
            ContentResolver.setIsSyncable(account, "app.pointo.drive.provider", 1);
            ContentResolver.setSyncAutomatically(account, "app.pointo.drive.provider", true);
            Log.d("PointoSync", "Scheduling sync...");
            // The period is given in seconds: 60*10 asks for a sync about every 600 seconds, that
            // is ten minutes.
            ContentResolver.addPeriodicSync(account, "app.pointo.drive.provider", Bundle.EMPTY, 60*10);
        }
    }

      static Drive buildDriveService(Context context) throws GoogleAuthException {
          GoogleAccountCredential credential
                  = GoogleAccountCredential
                  .usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_FILE));
          // Throws GoogleAuthException before any Drive client is built when no Google account is
          // signed in; the credential is limited to the Drive file scope.
          credential.setSelectedAccount(getSignedInAccount(context).getAccount());

          //Create the drive service
          return new Drive.Builder(com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport(), new com.google.api.client.json.jackson2.JacksonFactory(), credential).setRootUrl(ApiClient.hostUrl(Drive.DEFAULT_ROOT_URL)).setApplicationName("Pointo").build();
    }

    /**
     * Turns a null last-signed-in account into GoogleAuthException, so callers handle one
     * exception type.
     */
    public static GoogleSignInAccount getSignedInAccount(Context context) throws GoogleAuthException {
        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googleAccount == null) {
            throw new GoogleAuthException("User not signed in");
        }
        return googleAccount;
    }

    /**
     * True only when getSignedInAccount does not throw.
     */
    public static boolean isSignedIn(Context context) {
        try {
            getSignedInAccount(context);
        } catch (GoogleAuthException exception) {
            return false;
        }
        return true;
    }

    static boolean isSyncEnabled(Context ctx){
        // Reads the Drive sync switch from the default preferences, off when unset.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(ctx.getResources().getString(R.string.pref_key_sync_gdrive), false);
    }

    private static void removeAccounts(Context applicationContext) {
        AccountManager am = ((AccountManager) applicationContext.getSystemService(Context.ACCOUNT_SERVICE));
        if(am != null)
            removeAll(am);
    }

    private static boolean removeAll(AccountManager am){
        Account accounts[] = am.getAccountsByType("app.pointo.accounts");

        boolean result = true;
        for(Account account:accounts){
            // Every account is tried even after a failure; the result is true only if all removals
            // succeed, and also true when there are none.
            result &= am.removeAccountExplicitly(account);
        }

        return result;
    }
}
