// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth, not
// served here), a sign-in service: the account chosen on the sign-in screen (SignInActivity).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }

    public String getEmail() {
        return email;
    }

    /**
     * Null unless the sign-in options asked for an ID token.
     */
    public String getIdToken() {
        return idToken;
    }
}
