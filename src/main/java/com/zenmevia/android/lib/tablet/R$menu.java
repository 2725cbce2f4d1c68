/*
 * Holds the IDs of the menu resources as int constants, each the kind of value
 * MenuInflater.inflate takes together with the Menu to fill. For example, add_attachment_options
 * is 2131558400, or 0x7F0D0000, entry 0 of the menu type.
 */
package com.zenmevia.android.lib.tablet;

public final class R$menu {
    public static final int add_attachment_options = 2131558400;
    public static final int call_list_activity = 2131558401;
    public static final int compose_message_activity = 2131558402;
    public static final int conversation_list_activity = 2131558403;
    public static final int draft_attachment_context = 2131558405;
    public static final int fragment_call_list_context = 2131558406;
    public static final int fragment_conversation_list_context = 2131558407;
    public static final int fragment_message_list_context = 2131558408;
    public static final int scheduling_dialog = 2131558410;

    private R$menu() {
    }
}
