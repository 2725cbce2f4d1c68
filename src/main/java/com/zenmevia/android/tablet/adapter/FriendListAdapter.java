/*
 * Builds the friend list from every number of every stored contact, plus groups, split into
 * friends, groups and numbers that can be invited. loadData sorts each part and lays them out as
 * friends, then the echo entry, then groups and invites, each of those two behind a separator item
 * that cannot be selected. getView inflates either a separator or a contact row for the item and
 * reuses a recycled view only when it is of the right kind. Tapping a row's avatar opens the
 * contact sheet for that row's number, and refresh reloads and notifies.
 */
package com.zenmevia.android.tablet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Group;
import com.zenmevia.android.tablet.db.ContactsDb;
import com.zenmevia.android.tablet.dialog.ContactDetailSheet;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.theme.util.ColoredAvatarUtil;
import com.zenmevia.android.theme.util.RoundedAvatarDrawable;
import com.zenmevia.android.theme.util.ThemeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendListAdapter extends BaseAdapter implements OnClickListener {
  
  /**
   * One list entry: either a number with its contact or group, or a separator that carries only a
   * string resource id in textId.
   */
  public class FriendListItem {
    
    private String name = null;
    private String msisdn = null;
    private String msisdnType = null;
    private Contact contact = null;
    private Group group = null;
    private boolean isFriend = false;
    private int textId = -1;
    
    public FriendListItem(String msisdn, String msisdnType, Contact contact, Group group) {
      this.msisdn = msisdn;
      this.msisdnType = msisdnType;
      this.contact = contact;
      this.group = group;
      
      boolean isEcho = Contact.ECHO_CONTACT_ADDRESS.equals(this.msisdn);
      // Name order: contact name, then group name, then the echo name for the echo address, then
      // the raw number.
      this.name = (this.contact != null) ? this.contact.getName() : ((this.group != null) ? this.group.getName() : (isEcho ? Contact.ECHO_CONTACT_NAME : this.msisdn));
      
      // The echo entry always counts as a friend, so it never shows the invite button.
      this.isFriend = isEcho || ContactsCache.getInstance().isFriend(this.msisdn);
    }
    
    /**
     * Separator constructor; a textId greater than zero marks the item as a separator everywhere
     * else in the adapter.
     */
    public FriendListItem(int textId) {
      this.textId = textId;
    }
    
    public Group getGroup() {
      return this.group;
    }
    
    public String getMsisdn() {
      return this.msisdn;
    }
    
    public boolean isFriend() {
      return this.isFriend;
    }
  }
  
  private class ViewHolder {
    
    private ImageView avatar;
    private TextView name;
    private TextView number;
    private ImageView invite;
  }
  
  protected final List<FriendListItem> items = new ArrayList<FriendListItem>();
  private Context context = null;
  private LayoutInflater inflator = null;
  /**
   * Tinted invite icon, built on first use and then shared by all rows.
   */
  private Drawable tintedInviteDrawable;
  
  public FriendListAdapter(Context context) {
    this.context = context;
    this.inflator = LayoutInflater.from(context);
  }

  private Drawable getInviteDrawable() {
    if (this.tintedInviteDrawable == null) {
      this.tintedInviteDrawable = ThemeUtil.getTintDrawable(this.context, this.context.getResources().getDrawable(R.drawable.ic_new_friend),
          R.color.primary_text_color, true);
    }
    
    return tintedInviteDrawable;
  }
  
  private void sort(List<FriendListItem> items) {
    Collections.sort(items, new Comparator<FriendListItem>() {
      @Override
      public int compare(FriendListItem lhs, FriendListItem rhs) {
        // Sorts by name first; items with equal names, including two null names, are ordered by
        // number.
        if (TextUtils.equals(lhs.name, rhs.name)) {
          return lhs.msisdn.compareTo(rhs.msisdn);  
        }
        
        return lhs.name.compareTo(rhs.name);  
      }    
    });
  }
  
  @Override
  public int getCount() {
    return items.size();
  }
  
  @Override
  public FriendListItem getItem(int position) {
    return items.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    // Ids are positions, so they change whenever loadData reorders the items.
    return position;
  }
  
  protected CharSequence getMsisdnText(TextView tv, String msisdn, String msisdnType) {
    CharSequence text;
    // Example: "0151 123" with type "mobile" gives "0151 123 mobile", where only "mobile" gets the
    // faded colour.
    if (msisdnType != null) {
      SpannableStringBuilder ssb = new SpannableStringBuilder(msisdn);
      ssb.append(" ").append(msisdnType);
      int c = tv.getTextColors().getDefaultColor();
      // Keeps the RGB of the view's default text colour and sets its alpha to 0x60. Example:
      // 0xFF212121 becomes 0x60212121.
      c = (c & 0x00ffffff) | 0x60000000;
      ForegroundColorSpan span = new ForegroundColorSpan(c);
      ssb.setSpan(span, ssb.length() - msisdnType.length(), ssb.length(), 0);
      text = ssb;
    } else {
      text = msisdn;
    }
    
    return text;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    FriendListItem item = getItem(position);
    if (item.textId > 0) {
      // Separator rows need a TextView root, so any other recycled view is replaced by a fresh
      // separator.
      if (convertView == null || (convertView != null && !(convertView instanceof TextView))) {
        convertView = inflator.inflate(R.layout.friend_list_separator_view, parent, false);
      }
      
      TextView separator = (TextView) convertView;
      separator.setText(item.textId);
      
      return convertView;  
    }
    
    // A contact row is inflated whenever the recycled view is a separator, since the separator
    // layout's root is a TextView.
    if (convertView == null || (convertView != null && convertView instanceof TextView)) {
      convertView = inflator.inflate(R.layout.friend_list_item_view, parent, false);
    }
    
    ViewHolder holder = (ViewHolder) convertView.getTag();
    if (holder == null) {
      holder = new ViewHolder();
      
      holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
      holder.name = (TextView) convertView.findViewById(R.id.name);
      holder.number = (TextView) convertView.findViewById(R.id.number);
      holder.invite = (ImageView) convertView.findViewById(R.id.invite);
      
      convertView.setTag(holder);
    } 
    
    boolean isGroup = (item.group != null);
    // The echo address is checked before groups, so it always gets the fixed echo drawable.
    if (Contact.ECHO_CONTACT_ADDRESS.equals(item.msisdn)) {
      holder.avatar.setImageResource(R.drawable.echo_contact_drawable);
    } else if (isGroup) {
      GroupsCache.getInstance().setAvatarImage(item.group, holder.avatar, true);
    } else {
      if (item.contact != null) {  
        ContactsCache.getInstance().setAvatarImage(item.contact, holder.avatar, true);
      } else {  
        Bitmap b = ColoredAvatarUtil.create(context, item.name, I18n.normalizeMsisdnApi(item.msisdn));
        Drawable avatar = new RoundedAvatarDrawable(b);
        holder.avatar.setImageDrawable(avatar);
        // Clears only the unkeyed tag; the keyed friendList tag below is set separately.
        holder.avatar.setTag(null);
      }
    }
    
    // The invite button shows only for items that are neither friends nor groups.
    boolean showInvite = !item.isFriend && !isGroup;
    holder.invite.setVisibility(showInvite ? View.VISIBLE : View.GONE);
    
    if (showInvite) {
      holder.invite.setImageDrawable(getInviteDrawable());
    }
    
    holder.name.setText(item.name);
    
    CharSequence text;
    if (isGroup) {
      // Groups show their user count in place of a number.
      text = context.getString(R.string.group_users_count_text, item.group.getUserCount());
    } else {
      text = getMsisdnText(holder.number, item.msisdn, item.msisdnType);    
    }
    holder.number.setText(text);
    
    // The number is kept on the avatar under a key so onClick can open the right contact sheet;
    // group rows store the group's address.
    holder.avatar.setTag(R.id.friendList, item.msisdn);
    holder.avatar.setOnClickListener(this);
    
    return convertView;
  }
  
  @Override
  public boolean isEnabled(int position) {
    FriendListItem item = getItem(position);
    // Separators cannot be clicked or selected.
    return !(item.textId > 0);
  }
  
  public void loadData() {
    // Clears items but does not notify; refresh pairs this with notifyDataSetChanged.
    items.clear();
    
    List<FriendListItem> friendItems = new ArrayList<FriendListItem>();
    List<FriendListItem> groupItems = new ArrayList<FriendListItem>();
    List<FriendListItem> inviteItems = new ArrayList<FriendListItem>();
    
    List<Contact> contacts = ContactsDb.getContacts();
    List<Group> groups = GroupsCache.getInstance().getGroups();
    ContactsCache contactsCache = ContactsCache.getInstance();
    
    for (Contact contact : contacts) {
      String[] msisdnTypes = contact.getMsisdnsType();
      for (int i = 0; i < contact.getMsisdns().length; i++) {
        String msisdn = contact.getMsisdns()[i];
        // Types are matched to numbers by index; a missing or shorter type array gives null.
        String msisdnType = (msisdnTypes != null && msisdnTypes.length > i) ? msisdnTypes[i] : null;
        
        Group group = null;  
        if (Contact.isGroupChat(msisdn)) {
          int groupId = Contact.getGroupId(msisdn);
          if (groupId > 0) {
            // A matched group is removed from groups so the leftover loop below does not add it
            // again. Breaking right after the removal ends the loop over the list that was just
            // changed.
            for (Group g: groups) {
              if (g.getId() == groupId) {
                group = g;
                groups.remove(group);
                break;
              }
            }
          }
        }
        
        FriendListItem item = new FriendListItem(msisdn, msisdnType, contact, group);
        // Group numbers go to groups, friends to friends and other valid numbers to invites;
        // numbers that fit none of these are dropped.
        if (group != null) {
          groupItems.add(item);
        } else if (contactsCache.isFriend(msisdn)) {
          friendItems.add(item);
        } else if (I18n.isMsisdnValid(msisdn)) {
          inviteItems.add(item);
        }
      }
    }
    
    // groups without a matching contact entry
    for (Group group : groups) {
      // Each group not matched to a contact gets an item whose number is built from the group id,
      // with no contact.
      FriendListItem item = new FriendListItem(Contact.getGroupMsisdn(group.getId()), null, null, group);
      groupItems.add(item);
    }
    
    sort(friendItems);
    sort(groupItems);
    sort(inviteItems);
    
    items.addAll(friendItems);
    
    // add echo device contact
    items.add(new FriendListItem(Contact.ECHO_CONTACT_ADDRESS, null, null, null));
    
    // Separators are added only for non-empty sections; the echo entry follows friends even when
    // there are no friends.
    if (!groupItems.isEmpty()) {
      items.add(new FriendListItem(R.string.friend_list_groups_separator_text));
      items.addAll(groupItems);
    }
    
    if (!inviteItems.isEmpty()) {
      items.add(new FriendListItem(R.string.friend_list_invite_separator_text));
      items.addAll(inviteItems);
    }
  }
  
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.avatar) {
      // Only avatars bound by getView carry this tag.
      if (v.getTag(R.id.friendList) != null) {
        String msisdn = (String) v.getTag(R.id.friendList);
        ContactDetailSheet.showContactSheet(this.context, msisdn);
      }
    }
  }
  
  public void refresh() {
    loadData();
    
    notifyDataSetChanged();
  }
}
