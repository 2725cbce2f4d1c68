/*
 * Search message list that opens the attachment popup for the attachment button before the base
 * click handling.
 */
package com.zenmevia.android.tablet.fragment;

import android.view.View;

public class MessageSearchListFragment extends BaseMessageSearchListFragment
{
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
