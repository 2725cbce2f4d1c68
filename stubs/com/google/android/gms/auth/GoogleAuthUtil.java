// Stand-in for com.google.android.gms.auth.GoogleAuthUtil. Google sign-in needs Google Play services on a
// device; here the token comes from the account the device's AccountManager holds.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /**
     * An auth token of the scope for the Google account of that name. Throws
     * UserRecoverableAuthException with the authenticator's intent when the user must first allow
     * it. Blocks, so it must not run on the main thread.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, AccountsException, UserRecoverableAuthException {
        AccountManager accountManager = AccountManager.get(context);
        Account account = null;
        for (Account candidate : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (candidate.name.equals(accountName)) {
                account = candidate;
            }
        }
        if (account == null) {
            throw new AuthenticatorException("BadUsername");
        }

        Bundle result = accountManager.getAuthToken(account, scope, null, false, null, null).getResult();
        String token = result.getString(AccountManager.KEY_AUTHTOKEN);
        if (token != null) {
            return token;
        }
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        if (intent != null) {
            throw new UserRecoverableAuthException("NeedPermission", intent);
        }
        throw new AuthenticatorException("no auth token for the account");
    }
}
