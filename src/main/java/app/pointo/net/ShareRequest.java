/*
 * Request body for postShare, carrying only the Google ID token of a signed-in account under
 * "googleIdToken".
 */
package app.pointo.net;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareRequest implements Serializable {
    @Expose
    @SerializedName("googleIdToken")
    private final String googleIdToken;

    /**
     * acct must not be null; only its ID token is read here and nothing else of the account is
     * kept.
     */
    public ShareRequest(GoogleSignInAccount acct) {
        this.googleIdToken = acct.getIdToken();
    }
}
