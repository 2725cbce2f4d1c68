/*
 * Sets up the tablet conversation-list action menu. The init method tints icons for the active
 * theme and sets a person icon for single-contact conversations. The prepare method shows or hides
 * the attach, schedule and contact-details items based on the selected conversation, its group and
 * the feature flags. Both read the selection from the fragment and treat a null fragment as no
 * selection.
 */
package com.zenmevia.android.tablet.util;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.fragment.ConversationListFragment;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.theme.ThemePreferences;
import com.zenmevia.android.theme.util.ThemeUtil;

public class MenuHelper {
    
    /**
     * The three attachment items must exist in the menu, because the findItem results are used
     * without a null check. Theme value "1" selects the dark tint; any other value selects the
     * light one.
     */
    public static void initConversationListMenuTablet(final Context context, final Menu options, final ConversationListFragment conversationListFragment) {
        
        final MenuItem attachImage = options.findItem(R.id.menu_attach_image);
        final MenuItem takePhoto = options.findItem(R.id.menu_take_photo);
        final MenuItem attach = options.findItem(R.id.menu_attach_file);
        
        int tint;
        if("1".equals(ThemePreferences.getActiveTheme(context))) {
            tint = R.color.menu_item_dark_color;
        } else {
            tint = R.color.menu_item_light_color;    
        }
        
        attachImage.setIcon(ThemeUtil.getTintDrawable(context, attachImage.getIcon(), tint, true));
        takePhoto.setIcon(ThemeUtil.getTintDrawable(context, takePhoto.getIcon(), tint, true));
        attach.setIcon(ThemeUtil.getTintDrawable(context, attach.getIcon(), tint, true));
        
        MenuItem showContactDetails = options.findItem(R.id.showContactDetails);
        Conversation conversation = conversationListFragment == null ? null : conversationListFragment.getSelectedConversation();
        
        if(showContactDetails != null && conversation != null) {
            boolean isGroup = Contact.isGroupChat(conversation.getMsisdn()) || Contact.isMmsGroupChat(conversation.getMsisdn());
            
            // Group chats, regular or MMS, keep their existing icon.
            if(!isGroup) {
                showContactDetails.setIcon(ThemeUtil.getTintDrawable(context, context.getResources().getDrawable(R.drawable.ic_person), R.color.actionbar_title_color, true));
            }
        }
    }
    
    /**
     * The attach, scheduleMessage and showContactDetails items must all exist in the menu.
     */
    public static void prepareConversationListMenuTablet(final Menu menu, final ConversationListFragment conversationListFragment, boolean showIconMenuItems, boolean attachmentsEnabled) {
        
        MenuItem attach = menu.findItem(R.id.attach);
        MenuItem scheduleMessage = menu.findItem(R.id.scheduleMessage);
        MenuItem showContactDetails = menu.findItem(R.id.showContactDetails);
        
        Conversation conversation = conversationListFragment == null ? null : conversationListFragment.getSelectedConversation();
        
        if(showIconMenuItems) {
            boolean attachEnabled = conversationListFragment != null && conversationListFragment.getGroupId() > 0 && 
                    GroupsCache.getInstance().getGroup(conversationListFragment.getGroupId()) != null;
            
            // hide if not allowed
            boolean scheduleMessageEnabled = conversation != null && I18n.isMsisdnAllowed(conversation.getMsisdn(), true, true);
            
            // When attachments are enabled, the rule depends on the group. Outside a group, attach
            // follows the schedule rule: a selected conversation whose number I18n allows. Inside
            // a group, attach needs the group in GroupsCache, so for groupId 5 with no cached
            // group it stays hidden even if the number is allowed.
            if(!attachmentsEnabled) {
                attachEnabled = false;
            } else if(conversationListFragment == null || conversationListFragment.getGroupId() <= 0) {
                attachEnabled = scheduleMessageEnabled;
            }
            
            attach.setVisible(attachEnabled);
            scheduleMessage.setVisible(scheduleMessageEnabled);
            
        } else {
            // Without icon items, both actions are hidden whatever the selection; the
            // contact-details item below depends only on whether a conversation is selected.
            attach.setVisible(false);
            scheduleMessage.setVisible(false);
        }
        
        showContactDetails.setVisible(conversation != null);
    }

}
