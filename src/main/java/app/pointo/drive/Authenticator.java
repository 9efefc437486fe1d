/*
 * Serves as the system authenticator for this account type while supporting none of its
 * operations. Each override throws UnsupportedOperationException, which the framework's
 * authenticator transport reports back to the requester as an unsupported-operation error rather
 * than crashing the app.
 */
package app.pointo.drive;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * The authenticator of the account type app.pointo.accounts. The app adds its accounts itself
 * (DriveAccounts.addAccount), so every request from outside is refused as unsupported.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    public Authenticator(Context context) {
        // The context goes only to the base class; this authenticator keeps no state of its own.
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // This request also backs the add-account entry in the system settings, so adding an
        // account of this type from there fails.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // No tokens are issued, so a getAuthToken request for this account type ends in an error
        // instead of a token.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // There are no token types for this account type, so there is no label to return.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // Feature checks end in an error rather than a false answer, so a caller filtering
        // accounts by feature gets the error.
        throw new UnsupportedOperationException();
    }
}
