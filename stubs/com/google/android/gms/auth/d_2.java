// Stand-in for com.google.android.gms.auth.UserRecoverableAuthException under the obfuscated name
// the callers use (d_2; a = getIntent()): the user must act, through the carried intent, before a
// token can be had.
package com.google.android.gms.auth;

import android.content.Intent;

public class d_2 extends Exception {

    private final Intent intent;

    public d_2(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /**
     * getIntent(): a copy of the intent to start for a result.
     */
    public Intent a() {
        return intent == null ? null : new Intent(intent);
    }
}
