/*
 * Holds integer handles for boolean resources; the flag itself comes from Resources.getBoolean, so
 * one handle can give different values under different device configurations.
 */
package com.zenmevia.android.lib.tablet;

public final class R$bool {
    public static final int defaultAvatarsInPortrait = 2131034115;
    public static final int includeDraftInSortOrder = 2131034116;
    public static final int logcat = 2131034117;
    public static final int phone_layout = 2131034119;
    public static final int place_calls_remotely = 2131034120;
    public static final int subscription_enabled = 2131034121;

    private R$bool() {
    }
}
