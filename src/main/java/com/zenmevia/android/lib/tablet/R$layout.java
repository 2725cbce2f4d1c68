/*
 * Holds the integer IDs of the layout resources in com.zenmevia.android.lib.tablet, one public
 * static final int per layout, so code can name a layout by field instead of by raw number. An ID
 * like these is what Android calls such as LayoutInflater.inflate or Activity.setContentView take.
 * Each value packs three parts: 2131492893 is 0x7F0C001D, where 0x7F is the package byte, 0x0C is
 * the type byte shared by every field in this class, and 0x001D (29) is the entry index. The class
 * holds no state and needs no call order.
 */
package com.zenmevia.android.lib.tablet;

/**
 * Every field is a constant variable of primitive type, so javac copies its value into each class
 * that reads it. A value changed here reaches other classes only after they are recompiled, and it
 * must match the same-named entry in the packaged resource table, or a lookup gets the wrong
 * layout or Resources throws NotFoundException.
 */
public final class R$layout {
    /**
     * This is the lowest ID here. The values rise down the list in step with the alphabetical
     * order of the names, ending at widget_preference_activity, 2131493032, which is entry 0xA8
     * (168).
     */
    public static final int about_dialog = 2131492893;
    public static final int add_group_users_dialog = 2131492894;
    public static final int bottom_sheet_list_entry = 2131492900;
    public static final int call_list_activity = 2131492901;
    public static final int call_list_date_separator = 2131492903;
    public static final int call_list_item = 2131492904;
    public static final int call_popup_activity = 2131492905;
    public static final int color_list_item_view = 2131492907;
    public static final int color_picker = 2131492908;
    public static final int compose_message_activity = 2131492910;
    public static final int contact_sheet_layout = 2131492915;
    public static final int conversation_list_activity = 2131492917;
    public static final int conversation_list_activity_content = 2131492918;
    public static final int conversation_list_item = 2131492919;
    public static final int conversation_widget = 2131492920;
    public static final int conversation_widget_item = 2131492921;
    public static final int country_chooser_item = 2131492922;
    public static final int delete_conversation_dialog = 2131492930;
    public static final int draft_attachment_item_view = 2131492945;
    public static final int drawer_listitem = 2131492946;
    public static final int emoji_keyboard_view = 2131492949;
    public static final int feedback_dialog = 2131492950;
    public static final int fragment_call_list = 2131492951;
    public static final int fragment_conversation_list = 2131492952;
    public static final int fragment_login_progress = 2131492953;
    public static final int fragment_message_list = 2131492954;
    public static final int fragment_search_list = 2131492955;
    public static final int friend_list_dialog = 2131492956;
    public static final int friend_list_item_view = 2131492957;
    public static final int friend_list_separator_view = 2131492958;
    public static final int group_user_list_item_view = 2131492960;
    public static final int invite_friend_dialog = 2131492961;
    public static final int leave_group_dialog = 2131492962;
    public static final int list_view_dialog = 2131492966;
    public static final int login_activity = 2131492967;
    public static final int message_bubble_view = 2131492974;
    public static final int message_group_bubble_view = 2131492976;
    public static final int message_group_view = 2131492977;
    public static final int message_list_bubble_date = 2131492978;
    public static final int message_list_date = 2131492979;
    public static final int message_list_group_date = 2131492980;
    public static final int message_list_item_separator = 2131492981;
    public static final int message_list_premium_banner = 2131492982;
    public static final int message_view = 2131492983;
    public static final int message_widget = 2131492984;
    public static final int message_widget_contact_item_view = 2131492985;
    public static final int multimedia_attachment_item_view = 2131492988;
    public static final int play_store_review_dialog = 2131493006;
    public static final int pull_to_refresh_header_vertical = 2131493008;
    public static final int recipients_editor_item_view = 2131493009;
    public static final int routing_dialog_a2a_invite_view = 2131493010;
    public static final int routing_dialog_item_view = 2131493011;
    public static final int scheduling_dialog = 2131493012;
    public static final int search_list_activity = 2131493013;
    public static final int search_list_loading_indicator = 2131493015;
    public static final int search_list_separator = 2131493016;
    public static final int share_dialog = 2131493023;
    public static final int toolbar_buttons = 2131493028;
    public static final int widget_preference_activity = 2131493032;

    /**
     * The private constructor stops instantiation, so the class serves only as a namespace for its
     * static constants.
     */
    private R$layout() {
    }
}
