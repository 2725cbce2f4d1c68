/*
 * Message list that can hide the soft keyboard of its message field and opens the attachment popup
 * for the attachment button before the base click handling runs.
 */
package com.zenmevia.android.tablet.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class MessageListFragment extends BaseMessageListFragment
{
    public MessageListFragment()
    {
    }

    /**
     * Hides whichever soft keyboard is attached to the message field's window.
     */
    public void closeOpenedKeyboards()
    {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view)
    {
        if (view.equals(addAttachment))
        {
            openAttachmentPopup(view);
        }
        super.onClick(view);
    }
}
