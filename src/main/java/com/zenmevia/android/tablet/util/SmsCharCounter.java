/*
 * Counts message parts and remaining characters while text is edited and reports them through
 * onChange. It warns with a dialog once when a non-friends UCS2 message exceeds a configured
 * length. While an attachment is set, a placeholder link of the configured length is appended
 * before counting, so the count includes the link the attachment adds. Subclasses supply onChange
 * and isFriends, and only afterTextChanged does any work.
 */
package com.zenmevia.android.tablet.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;

public abstract class SmsCharCounter implements TextWatcher
{

    /**
     * A newline, the base URL and keyLength "x" characters, e.g. a key length of 8 adds eight x's;
     * built once when the class loads.
     */
    private static final String DUMMY_ATTACHMENT_TEXT;

    private static final int MAX_LENGTH_UCS2;

    static
    {
        Resources res = App.getContext().getResources();

        String baseUrl = res.getString(R.string.attachment_base_url);
        int keyLength = res.getInteger(R.integer.attachment_key_length);
        for (int i = 0; i < keyLength; i++)
        {
            baseUrl += "x";
        }

        DUMMY_ATTACHMENT_TEXT = "\n" + baseUrl;

        MAX_LENGTH_UCS2 = res.getInteger(R.integer.sms_max_length_ucs2);
    }

    private boolean hasAttachment = false;

    private Context context = null;

    /**
     * Makes the dialog appear once per stretch of overlong text; it is reset only while the text
     * is UCS2 and within the limit, so switching encoding alone doesn't reset it.
     */
    private boolean warningShown = false;

    private boolean messageTooLong = false;

    public abstract void onChange(int messages, int length, int charsLeft);

    public abstract boolean isFriends();

    public SmsCharCounter(Context context)
    {
        this.context = context;
    }

    private void showDialog()
    {
        final MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);

        dialog.title(R.string.alert_general_title);
        dialog.content(R.string.alert_message_size_exceeded_text);
        dialog.positiveText(android.R.string.ok);
        dialog.show();
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        String text = s.toString();

        if (hasAttachment)
        {
            text += DUMMY_ATTACHMENT_TEXT;
        }

        // Index 0 goes to onChange as the message count, index 1 as the length, index 2 as
        // characters left, and index 3 is the encoding.
        int[] result = MessageUtil.calculateLength(text);

        // encoding 3 is ucs2
        boolean ucs2 = result[3] == 3 && !isFriends();
        // The limit is checked against Java chars, including the placeholder.
        messageTooLong = ucs2 && text.length() > MAX_LENGTH_UCS2;

        if (messageTooLong && !warningShown)
        {
            showDialog();
            warningShown = true;
        }

        if (ucs2 && !messageTooLong)
        {
            warningShown = false;
        }

        // last part is still empty: don't count it
        if (result[0] > 1)
        {
            // When characters left equal a full part for the encoding (153 for 1, 134 for 2, 67
            // for 3), the last part is dropped and 0 characters left are reported. Example: a
            // count of 3 with 153 left for encoding 1 is reported as 2 and 0.
            if (result[3] == 1 && result[2] == 153 || result[3] == 2
                    && result[2] == 134 || result[3] == 3 && result[2] == 67)
            {
                result[0] -= 1;
                result[2] = 0;
            }
        }

        onChange(result[0], result[1], result[2]);
    }

    /**
     * Shows the dialog again on every call while the text is too long.
     */
    public boolean isMessageTooLong()
    {
        if (messageTooLong)
        {
            showDialog();
        }

        return messageTooLong;
    }

    /**
     * The new value counts only from the next text change; no recount happens here.
     */
    public void setHasAttachment(boolean hasAttachment)
    {
        this.hasAttachment = hasAttachment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

}
