/*
 * Finds phone-number-like runs in message text and replaces them with contact names. The numbers
 * can also be made tappable, and a number at the very start can be treated as the sender and
 * either bolded or removed. One shared pattern drives both getGroupSender and replaceNumbers. Taps
 * are handled by ClickableNumberSpan, which opens an existing conversation or a new message for
 * the number.
 */
package com.zenmevia.android.tablet.util;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.ConversationsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.i18n.I18n;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageNumberParser {
    
    /**
     * Matches an optional plus, a digit, at least seven digits, slashes, parentheses, dashes or
     * spaces, then a final digit. Every match is therefore at least nine characters long, e.g.
     * 555-123-4567.
     */
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9][0-9/\\(\\)\\- ]{7,}[0-9]");
    
    /**
     * Returns the first match only when it starts at index 0, as in "555-123-4567: hi"; otherwise
     * returns null.
     */
    public static String getGroupSender(String messageText)
    {
        Matcher matcher = PHONE.matcher(messageText);
        if(matcher.find()) {
            if(matcher.start() == 0) {
                return matcher.group();
            }
        }
        
        return null;
    }
    
    /**
     * The cast holds because the four-argument method returns either its own
     * SpannableStringBuilder input or a new SpannableStringBuilder.
     */
    public static SpannableStringBuilder replaceNumbers(SpannableStringBuilder messageText, boolean clickable, boolean urlStyle) {
        return (SpannableStringBuilder)replaceNumbers(messageText, clickable, false, urlStyle);
    }
    
    public static CharSequence replaceNumbers(CharSequence messageText, boolean clickable, boolean urlStyle) {
        return replaceNumbers(messageText, clickable, false, urlStyle);
    }
    
    public static CharSequence replaceNumbers(CharSequence messageText, boolean clickable, boolean removeSender, boolean urlStyle) {
        if(messageText == null) {
            return null;
        }
        
        Matcher matcher = PHONE.matcher(messageText);
        if(matcher.find()) {
            
            ContactsCache contactsCache = ContactsCache.getInstance();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(messageText);
            
            // The matcher scans the original text while replacements change lengths in the copy,
            // so delta holds the total shift. In "555-123-4567 and 555-987-6543", replacing the
            // first number with "Ann" makes delta -9, which moves the second match from 17 to 8.
            int delta = 0;
            do {
                String phone = matcher.group();
                Contact contact = contactsCache.getContact(I18n.normalizeMsisdn(phone));
                
                int start = matcher.start() + delta;
                int end = matcher.end() + delta;
                
                // A match can be the sender only if it starts at index 0 of the original text and
                // removeSender or urlStyle is set. The sender's clickable span is created without
                // link styling.
                boolean isSender = (removeSender || urlStyle) && matcher.start() == 0;  
                
                if(clickable) {
                    spannableStringBuilder.setSpan(new ClickableNumberSpan(!isSender, phone), start, end, 0);
                }
                
                if(isSender && urlStyle && !removeSender) {
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
                }
                
                String replacement;
                if(isSender && removeSender) {
                    replacement = "";
                } else {
                    replacement = contact != null ? contact.getName() : phone;
                }
                
                spannableStringBuilder.replace(start, end, replacement);
                
                delta += (replacement.length() - phone.length());
                
                // drop a leading ": " left over after removing the sender
                boolean workaround = spannableStringBuilder.length() > 1 && spannableStringBuilder.subSequence(0, 2).toString().equals(": ");
                
                // This runs only after the sender was removed, and the two deleted characters are
                // also subtracted from delta so later matches still line up.
                if(isSender && removeSender && workaround) {
                    spannableStringBuilder.replace(0, 2, "");
                    delta -= 2;
                }
            
            } while(matcher.find());
            
            return spannableStringBuilder;
            
        } else {
            return messageText;
        }
    }
    
    /**
     * Stores the normalized number for tap handling. updateDrawState skips the default link look
     * when urlStyle is false, so the text draws like the text around it.
     */
    private static class ClickableNumberSpan extends ClickableSpan {
        
        private String msisdn = null;
        private boolean urlStyle = false;
        
        public ClickableNumberSpan(boolean urlStyle, String msisdn) {
            this.urlStyle = urlStyle;
            this.msisdn = I18n.normalizeMsisdn(msisdn);
        }

        @Override
        public void onClick(View widget) {
            Intent intent;
            if(ConversationsCache.getInstance().getConversation(msisdn) != null) {
                intent = App.getIntentConversationList(widget.getContext(), msisdn);
            } else {
                intent = App.getIntentComposeMessage(widget.getContext(), msisdn);
            }
            widget.getContext().startActivity(intent);
        }
        
        @Override
        public void updateDrawState(TextPaint ds) {
            if(urlStyle) {
                super.updateDrawState(ds);
            }
        }
    }
 
}
