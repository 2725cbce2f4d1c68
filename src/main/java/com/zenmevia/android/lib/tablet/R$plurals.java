/*
 * Holds plural-string IDs, which Resources.getQuantityString resolves by count to the matching
 * quantity form.
 */
package com.zenmevia.android.lib.tablet;

public final class R$plurals {
    public static final int notification_new_messages_text = 2131689472;
    public static final int notification_unread_calls_text = 2131689473;
    public static final int search_partial_conversation_messages_found = 2131689474;

    private R$plurals() {
    }
}
