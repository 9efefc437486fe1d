// Stand-in for the sign-in screen of play-services-auth (not served here), a sign-in service: what
// GoogleSignInClient.getSignInIntent opens. It asks Android's account chooser for a Google account,
// signs the chosen account in and answers RESULT_OK with it (the account name under
// AccountManager.KEY_ACCOUNT_NAME); a cancelled chooser gives RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    private static final int CHOOSE_ACCOUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        if (savedInstanceState == null) {
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                    new String[] {"com.google"}, null, null, null, null), CHOOSE_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (requestCode == CHOOSE_ACCOUNT && resultCode == RESULT_OK && email != null && !email.isEmpty()) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getIntent().getStringExtra("requestIdToken")).build();
            GoogleSignInAccount account = GoogleSignIn.getClient(this, options).signIn(email);
            setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email)
                    .putExtra("idToken", account.getIdToken()));
        }
        finish();
    }
}
