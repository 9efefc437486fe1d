// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth, not served here), a
// sign-in service: access tokens are issued locally for the account signed in through the
// GoogleSignIn stand-in, one per scope, kept until clearToken or sign-out. Called by
// google-api-client-android's GoogleAccountCredential.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /**
     * Throws when the account is not the one signed in.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.getEmail().equals(accountName)) {
            throw new GoogleAuthException("Account not signed in: " + accountName);
        }
        SharedPreferences prefs = GoogleSignIn.store(context);
        String key = "token:" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = "local-" + UUID.randomUUID();
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }

    /**
     * The next getToken for that scope issues a new token.
     */
    public static void clearToken(Context context, String token) {
        SharedPreferences prefs = GoogleSignIn.store(context);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith("token:") && entry.getValue().equals(token)) {
                prefs.edit().remove(entry.getKey()).apply();
            }
        }
    }
}
