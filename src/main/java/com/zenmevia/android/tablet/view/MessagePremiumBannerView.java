/*
 * Banner in a message list that states a subscription day count and offers a premium activation
 * button. The caller sets the day and message counts, then calls updateView to choose the text.
 * Clicking the button switches the banner to its activated look and notifies the listener, and
 * resetView brings the button back. Animations applied to the banner are discarded.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;

public class MessagePremiumBannerView extends LinearLayout implements View.OnClickListener {

    private View premiumIcon;
    private View premiumActivatedHeader;
    private TextView bannerText;
    private Button activatePremiumButton;
    /**
     * Inserted into both banner strings; stays 0 until it is set.
     */
    private int subscriptionDaysCount = 0;
    /**
     * Only zero versus non-zero matters to updateView.
     */
    private int messageCount = 0;
    private PremiumClickListener listener;

    public MessagePremiumBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops any assigned animation so the banner never animates.
     */
    @Override
    public void setAnimation(Animation animation) {
        // don't allow animations
    }

    /**
     * Cancels the passed animation instead of starting it.
     */
    @Override
    public void startAnimation(Animation animation) {
        // don't allow animations
        animation.cancel();
    }

    /**
     * Clears any attached animation and always reports none.
     */
    @Override
    public Animation getAnimation() {
        clearAnimation();
        return null;
    }
    
    public void setSubscriptionDaysCount(int days) {
        subscriptionDaysCount = days;
    }

    public void setVisibleMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    /**
     * Must run before updateView, resetView or onClick, which use the views found here. The banner
     * registers itself as the button's click handler.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        premiumIcon = findViewById(R.id.premiumIcon);
        premiumActivatedHeader = findViewById(R.id.premiumActivatedHeader);
        bannerText = ((TextView) findViewById(R.id.bannerText));
        activatePremiumButton = (Button) findViewById(R.id.activatePremiumButton);
        activatePremiumButton.setOnClickListener(this);
    }

    /**
     * The text depends only on whether messageCount is zero. Both strings get
     * subscriptionDaysCount as their format argument, so 0 messages and 30 days gives the
     * no-messages text with 30.
     */
    public void updateView() {
        if (messageCount == 0) {
            bannerText.setText(getContext().getString(R.string.premium_banner_no_messages, subscriptionDaysCount));
        } else {
            bannerText.setText(getContext().getString(R.string.premium_banner_messages_restricted, subscriptionDaysCount));
        } 
    }
    
    /**
     * Undoes the activated look from onClick, but the text is left as is, so calling updateView
     * afterwards restores it.
     */
    public void resetView() {
        activatePremiumButton.setVisibility(VISIBLE);
        premiumIcon.setVisibility(GONE);
        premiumActivatedHeader.setVisibility(GONE);
    }

    public void setListener(PremiumClickListener listener) {
        this.listener = listener;
    }

    public interface PremiumClickListener {
        void onHistoryPremiumButtonClicked();
    }

    @Override
    public void onClick(View v) {
        // The visuals switch before the listener is called, and a null listener just skips the
        // notification.
        if (v.equals(activatePremiumButton)) {
            activatePremiumButton.setVisibility(GONE);
            premiumIcon.setVisibility(VISIBLE);
            premiumActivatedHeader.setVisibility(VISIBLE);
            bannerText.setText(R.string.premium_banner_activate_clicked);
            if (listener != null) {
                listener.onHistoryPremiumButtonClicked();
            }
        }
    }
}
