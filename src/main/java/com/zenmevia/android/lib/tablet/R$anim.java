/*
 * Holds integer handles for animation resources, which are passed to Android's animation-loading
 * APIs rather than used as numbers.
 */
package com.zenmevia.android.lib.tablet;

public final class R$anim {
    public static final int slide_in_bottom = 2130771998;
    public static final int slide_in_messageview = 2130771999;
    public static final int typing_dot_animation = 2130772001;

    private R$anim() {
    }
}
