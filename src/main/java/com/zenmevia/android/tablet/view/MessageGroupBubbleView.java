/*
 * Group-conversation bubble that keeps the parent's group mode off and shows the avatar only
 * beside incoming messages.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MessageGroupBubbleView extends MessageBubbleView {

    public MessageGroupBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void setGroupMode(boolean groupMode) {
        // Whatever the caller passes, the parent always receives false.
        super.setGroupMode(false);
    }

    @Override
    public void setIncoming(boolean incoming) {
        // The avatar is touched only before initialization or when the direction actually changes.
        if (!initialized || isIncoming() != incoming) {
            getAvatarView().setVisibility(incoming ? View.VISIBLE : View.GONE);
        }
        super.setIncoming(incoming);
    }
}
