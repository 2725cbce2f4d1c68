/*
 * Holds integer handles for array resources; callers read the arrays through Resources, and never
 * from these fields directly.
 */
package com.zenmevia.android.lib.tablet;

public final class R$array {
    public static final int auth_handler_classes = 2130903040;
    public static final int call_respond_messsages = 2130903041;
    public static final int share_email_packages = 2130903044;

    private R$array() {
    }
}
