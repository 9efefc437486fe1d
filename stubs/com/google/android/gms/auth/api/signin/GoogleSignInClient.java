// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth, not
// served here), a sign-in service; see GoogleSignIn for how the sign-in intent is answered.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class).putExtra("requestIdToken", options.idTokenClientId);
    }

    /**
     * Answers the signed-in account, or fails with ApiException (SIGN_IN_REQUIRED).
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(account);
    }

    /**
     * Forgets the account and every token issued for it.
     */
    public Task<Void> signOut() {
        GoogleSignIn.store(context).edit().clear().commit();
        return Tasks.forResult(null);
    }

    /**
     * Keeps the account; an ID token (an unsigned JWT naming the account and the client id) is
     * issued only when the options asked for one.
     */
    GoogleSignInAccount signIn(String email) {
        String idToken = null;
        if (options.idTokenClientId != null) {
            long now = System.currentTimeMillis() / 1000;
            String claims = "{\"iss\":\"local\",\"aud\":\"" + options.idTokenClientId + "\",\"sub\":\""
                    + UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)) + "\",\"email\":\""
                    + email + "\",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}";
            idToken = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims) + ".";
        }
        GoogleSignIn.store(context).edit().clear()
                .putString("email", email).putString("idToken", idToken).commit();
        return new GoogleSignInAccount(email, idToken);
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
