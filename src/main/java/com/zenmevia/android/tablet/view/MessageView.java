/*
 * Single message row that binds a Message and lays out its text, avatar, padding spacers and
 * status line by direction and group mode. Callers bind the message, which also sets the
 * direction, then set flags such as group mode, avatar and last-in-list, and finally call
 * updateView. updateView applies the spacers, text colors and the status line worked out in
 * handleStatusDisplay. Animations can be vetoed with refuseToAnimate until the next message is
 * bound. Child views are looked up in onFinishInflate, so the other calls only work after
 * inflation.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.data.Message;
import com.zenmevia.android.theme.util.MessageStatusDisplay;
import com.zenmevia.android.theme.util.ThemeUtil;

public class MessageView extends LinearLayout {
    
    // when set, animations are suppressed until a new message is bound
    private boolean refuseToAnimate = false;

    private ImageView failed;
    private TextView text;
    private TextView contactName;
    private ImageView avatar;
    private MultimediaAttachmentsView attachments;
    private TextView statusText;
    private FrameLayout paddingElement;
    private View paddingElementRight;

    private Message messageObj;
    private boolean incoming;
    private boolean showAvatar;
    private boolean groupMode;
    private boolean lastMessageInList;

    /**
     * Resolved once from the constructor through initColors, which subclasses may override to
     * supply other colors.
     */
    protected int bodyOutgoingColor;
    protected int bodyIncomingColor;
    protected int bodyStatusColor;
    
    protected void initColors() {
        bodyIncomingColor = getContext().getResources().getColor(R.color.message_list_incoming_text_color);
        bodyOutgoingColor = getContext().getResources().getColor(R.color.message_list_outgoing_text_color);
        // The status color is derived from the outgoing color by ThemeUtil.
        bodyStatusColor = ThemeUtil.getAlphaColor(bodyOutgoingColor);
    }
    
    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initColors();
    }
    
    /**
     * Any call also resets showAvatar to true, so setShowAvatar must come after this to hide the
     * avatar.
     */
    public void setGroupMode(boolean groupMode) {
        this.groupMode = groupMode;
        this.showAvatar = true;
    }
    
    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }
    
    public boolean isIncoming() {
        return incoming;
    }
    
    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }
    
    public void setLastMessageInList(boolean lastMessageInList) {
        this.lastMessageInList = lastMessageInList;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        paddingElement = (FrameLayout) findViewById(R.id.paddingElement);
        paddingElementRight = findViewById(R.id.paddingElementRight);
        failed = (ImageView) findViewById(R.id.failed);
        avatar = (ImageView) findViewById(R.id.avatar);
        contactName = (TextView) findViewById(R.id.contactName);
        text = (TextView) findViewById(R.id.text);
        attachments = (MultimediaAttachmentsView) findViewById(R.id.attachments);
        statusText = (TextView) findViewById(R.id.statusText);
    }
    
    /**
     * Binding a new message re-enables animations. The message must be non-null because its
     * direction is read at once.
     */
    public void setMessageObj(Message message) {
        messageObj = message;
        
        setIncoming(message.isIncoming());
        refuseToAnimate = false;
    }
    
    public void setContactName(String name) {
        // A null name hides the label and clears its text. In layouts without a contactName view
        // this does nothing.
        if (contactName != null) {
            contactName.setVisibility(name == null ? GONE : VISIBLE);
            contactName.setText(name == null ? "" : name);
        }
    }
    
    public ImageView getAvatarView() {
        return avatar;
    }
    
    public void refuseToAnimate() {
        refuseToAnimate = true;
    }
    
    @Override
    public void startAnimation(Animation animation) {
        // While refusing, the animation is silently dropped instead of started.
        if (!refuseToAnimate) {
            super.startAnimation(animation);
        }
    }
    
    @Override
    public void setAnimation(Animation animation) {
        if (!refuseToAnimate) {
            super.setAnimation(animation);
        }
    }

    @Override
    public Animation getAnimation() {
        // Clearing first means a refusing view reports no animation.
        if (refuseToAnimate) {
            clearAnimation();
        }
        return super.getAnimation();
    }
    
    public Message getMessageObj() {
        return messageObj;
    }
    
    public void setText(CharSequence value) {
        text.setText(value);
    }
    
    public float getTextSize() {
        return text.getTextSize();
    }
    
    public TextView getStatusText() {
        return statusText;
    }
    
    public MultimediaAttachmentsView getAttachmentView() {
        return attachments;
    }

    /**
     * Incoming messages show the right spacer and hide the left one, outgoing ones the reverse.
     * Group mode then forces both visible and applies showAvatar. Must run after setMessageObj,
     * since the status line reads messageObj.
     */
    public void updateView() {
        if (incoming) {
            paddingElement.setVisibility(View.GONE);
            paddingElementRight.setVisibility(View.VISIBLE);
        }
        else {
            paddingElement.setVisibility(View.VISIBLE);
            paddingElementRight.setVisibility(View.GONE);
        }

        if (groupMode) {
            avatar.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
            
            paddingElement.setVisibility(View.VISIBLE);
            paddingElementRight.setVisibility(View.VISIBLE);
        }
        
        // Runs after the spacer choice because a failure state forces the left spacer visible
        // again.
        handleStatusDisplay();

        if (contactName != null) {
            contactName.setTextColor(incoming ? bodyIncomingColor : bodyOutgoingColor);
        }
        
        text.setTextColor(incoming ? bodyIncomingColor : bodyOutgoingColor);
        text.setLinkTextColor(incoming ? bodyIncomingColor : bodyOutgoingColor);
    }
    
    /**
     * Everything is hidden and cleared first, so a recycled row keeps no status from its previous
     * message. Priority is failure state, then locked, then last-in-list or always-shown states;
     * otherwise the line stays hidden.
     */
    private void handleStatusDisplay() {
        statusText.setVisibility(View.GONE);
        statusText.setText("");
        failed.setVisibility(View.GONE);
        
        if (MessageStatusDisplay.isInFailureState(messageObj.getStatus().id)) {
            paddingElement.setVisibility(View.VISIBLE);
            failed.setVisibility(View.VISIBLE);
            
            // error state in status line
            String status = MessageStatusDisplay.getStatusToDisplay(getContext(), messageObj.getStatus().id, lastMessageInList);
            // A null status still leaves the failed icon showing, only without text.
            if (status != null) {
                statusText.setText(status);
                statusText.setTextColor(getContext().getResources().getColor(R.color.message_error_state_text));
                statusText.setVisibility(View.VISIBLE);
            }
        } else if (messageObj.isLocked()) {
            statusText.setText(getContext().getString(R.string.message_locked));
            statusText.setTextColor(bodyStatusColor);
            statusText.setVisibility(View.VISIBLE);
        } else if (lastMessageInList || (!isIncoming() && MessageStatusDisplay.isInStateToDisplayAlways(messageObj.getStatus().id))) {
            String status = MessageStatusDisplay.getStatusToDisplay(getContext(), messageObj.getStatus().id, messageObj.getDateScheduled(), true);
            // A null result keeps the line hidden.
            if (status != null) {
                statusText.setText(status);
                statusText.setTextColor(bodyStatusColor);
                statusText.setVisibility(View.VISIBLE);
            }
        }
    }
}
