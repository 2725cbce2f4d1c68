/*
 * Holds integer handles for dimension resources; callers turn them into pixels through Resources,
 * for example getDimensionPixelSize, which applies the screen density, so the same handle yields
 * different pixel counts on different screens.
 */
package com.zenmevia.android.lib.tablet;

public final class R$dimen {
    public static final int attachment_preview_size = 2131165271;
    public static final int composeSheetHorizontalPadding = 2131165311;
    public static final int contactSheetAvatarSize = 2131165312;
    public static final int conversationListItemContentMargin = 2131165318;
    public static final int emoji_container_height = 2131165393;
    public static final int emoji_height = 2131165394;
    public static final int emoji_size = 2131165395;
    public static final int google_signin_button_text_size = 2131165405;
    public static final int header_footer_left_right_padding = 2131165413;
    public static final int header_footer_max_width = 2131165414;
    public static final int header_footer_top_bottom_padding = 2131165415;
    public static final int notificationBigAvatarTextSize = 2131165532;
    public static final int sheet_max_width = 2131165570;
    public static final int toast_offset = 2131165577;
    public static final int toolbarMinSearchWidgetWidth = 2131165578;
    /**
     * Like every field here, this is a compile-time constant, so javac copies the number into
     * classes that use it; a changed value takes effect there only after they are recompiled.
     */
    public static final int toolbar_height = 2131165580;

    private R$dimen() {
    }
}
