/*
 * Holds raw-resource IDs, files kept unprocessed and readable through Resources.openRawResource.
 */
package com.zenmevia.android.lib.tablet;

public final class R$raw {
    public static final int call_sound = 2131755008;
    public static final int countries = 2131755009;

    private R$raw() {
    }
}
