/*
 * Holds integer handles for integer resources; read them through Resources.getInteger to get the
 * configured number, because a handle such as 2131361820 for max_attachment_size is only a lookup
 * key and not a size or limit.
 */
package com.zenmevia.android.lib.tablet;

public final class R$integer {
    public static final int attachment_key_length = 2131361798;
    public static final int contact_routing_update_interval = 2131361803;
    /**
     * The four editor line limits are separate handles; each must be read on its own, and changing
     * one value leaves the others unchanged.
     */
    public static final int editorMaxLinesLandscape = 2131361806;
    public static final int editorMaxLinesPortrait = 2131361807;
    public static final int editorMaxLinesWithoutAttachmentsLandscape = 2131361808;
    public static final int editorMaxLinesWithoutAttachmentsPortrait = 2131361809;
    public static final int emoji_keyboard_height_diff = 2131361810;
    public static final int emojisPerRow = 2131361811;
    public static final int google_account_fetcher_wait_days = 2131361812;
    public static final int loginBodyWeight = 2131361815;
    public static final int loginFooterWeight = 2131361817;
    public static final int loginHeaderWeight = 2131361818;
    public static final int max_attachment_size = 2131361820;
    public static final int max_group_members = 2131361821;
    public static final int max_group_name_length = 2131361822;
    public static final int min_group_name_length = 2131361825;
    public static final int play_store_dialog_wait_days = 2131361830;
    public static final int search_query_threshold = 2131361833;
    public static final int sms_max_length_ucs2 = 2131361839;
    public static final int sse_max_sse_server_num = 2131361840;
    public static final int subscription_restriction_days = 2131361842;

    /**
     * Like the other fields, these values are copied into callers at compile time, so callers must
     * be recompiled to see a change.
     */
    private R$integer() {
    }
}
