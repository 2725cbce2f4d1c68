/*
 * Holds the IDs of two style resources, each an int that a theme-setting call such as
 * Activity.setTheme can take.
 */
package com.zenmevia.android.lib.tablet;

public final class R$style {
    public static final int MysmsTablet = 2131886464;
    public static final int MysmsTabletDark = 2131886469;

    private R$style() {
    }
}
