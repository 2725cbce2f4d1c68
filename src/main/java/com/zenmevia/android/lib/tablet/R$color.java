/*
 * Holds integer handles for color resources. A handle is not a color value, so passing one where
 * an ARGB int is expected draws a wrong color instead of failing. Resolve it first through
 * Resources or ContextCompat.getColor.
 */
package com.zenmevia.android.lib.tablet;

public final class R$color {
    public static final int actionbar_background_color = 2131099676;
    public static final int actionbar_title_color = 2131099679;
    public static final int active_call_badge_color = 2131099681;
    public static final int branded_text_color = 2131099691;
    public static final int category_text_color = 2131099707;
    public static final int contact_sheet_background_mysms = 2131099731;
    public static final int friends_color = 2131099793;
    public static final int hangup_call_color = 2131099794;
    public static final int menu_item_dark_color = 2131099828;
    public static final int menu_item_light_color = 2131099829;
    public static final int message_error_state_text = 2131099831;
    public static final int message_list_background_color = 2131099832;
    /**
     * Incoming and outgoing bubble and text colors are separate handles; each is resolved on its
     * own, so changing one leaves the others as they are.
     */
    public static final int message_list_bubble_incoming_color = 2131099833;
    public static final int message_list_bubble_incoming_text_color = 2131099835;
    public static final int message_list_bubble_outgoing_color = 2131099836;
    public static final int message_list_bubble_outgoing_text_color = 2131099838;
    public static final int message_list_incoming_text_color = 2131099840;
    public static final int message_list_outgoing_text_color = 2131099841;
    public static final int notify_pupup_window_background_color = 2131099891;
    public static final int primary_text = 2131099898;
    public static final int primary_text_color = 2131099899;
    public static final int secondary_text = 2131099915;
    public static final int secondary_text_color = 2131099916;
    public static final int send_button_mysms_color = 2131099925;
    public static final int send_button_sim_color = 2131099928;
    public static final int send_button_sim_mms_color = 2131099929;
    public static final int tertiary_text_color = 2131099944;
    public static final int widget_dark_header_unread_color = 2131099949;
    public static final int widget_dark_name_color = 2131099950;
    public static final int widget_dark_text_color = 2131099951;
    public static final int window_background_color = 2131099956;

    /**
     * The private constructor blocks instantiation, so code can only read the static fields.
     */
    private R$color() {
    }
}
