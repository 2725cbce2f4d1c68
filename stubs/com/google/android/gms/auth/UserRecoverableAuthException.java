// Stand-in for com.google.android.gms.auth.UserRecoverableAuthException: the user must act, through the carried intent, before a
// token can be had.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends Exception {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /**
     * A copy of the intent to start for a result.
     */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
