/*
 * Turns a conversation's address string into what the UI shows for it. getDisplayDetails
 * classifies the address as the echo contact, a group chat or an MMS group chat. It then resolves
 * a name from ContactsCache or GroupsCache and bundles everything in DisplayDetails. MMS group
 * addresses are handled as several addresses joined by semicolons: the helpers split them,
 * normalize each through I18n or map each to a contact name, and join the names with a comma and a
 * space. All methods are static and keep no state of their own, so each call goes to the cache
 * singletons again.
 */
package com.zenmevia.android.tablet.util;

import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.i18n.I18n;

import java.util.ArrayList;
import java.util.List;

public class ContactDisplayUtil {
  public static DisplayDetails getDisplayDetails(Conversation conversation) {
    boolean echo = Contact.ECHO_CONTACT_ADDRESS.equals(conversation.getMsisdn());
    boolean groupChat = Contact.isGroupChat(conversation.getMsisdn());
    boolean mmsGroupChat = Contact.isMmsGroupChat(conversation.getMsisdn());
    // The echo address is never looked up in the contacts cache, so contact stays null for it and
    // the echo branch below supplies the name.
    Contact contact = echo ? null : ContactsCache.getInstance().getContact(conversation.getMsisdn());

    // The raw address is the fallback name. It is kept when no contact matches, and when a group
    // chat has no cached name.
    CharSequence displayName = conversation.getMsisdn();
    // Stays 1 in every case except an MMS group chat, where it becomes the number of
    // semicolon-separated parts.
    int mmsGroupCount = 1;

    // The branch order sets precedence: a cached contact for the whole address wins even if the
    // address also counts as a group or MMS group chat.
    if (contact != null) {
      displayName = contact.getName();
    } else if (echo) {
      displayName = Contact.ECHO_CONTACT_NAME;
    } else if (groupChat) {
      CharSequence name = GroupsCache.getInstance().getGroupName(Contact.getGroupId(conversation.getMsisdn()));

      if (name != null) {
        displayName = name;
      }
    } else if (mmsGroupChat) {
      GroupNameResult nameResult = getMmsGroupNameByMsisdns(conversation.getMsisdn());
      displayName = nameResult.getConcatenatedName();
      mmsGroupCount = nameResult.getContactCount();
    }

    return new DisplayDetails(contact, displayName, echo, groupChat, mmsGroupChat, mmsGroupCount);
  }

  /**
   * Splits on ';' and normalizes each part to a Long via I18n.normalizeMsisdnApi, keeping input
   * order and duplicates. String.split drops trailing empty parts, so "a;b;" yields two entries,
   * while an empty string yields one empty part.
   */
  public static List<Long> getMmsGroupMembers(String conversationMsisdn) {
    String[] members = conversationMsisdn.split(";");
    List<Long> result = new ArrayList<>();

    for (String member : members) {
      result.add(I18n.normalizeMsisdnApi(member));
    }

    return result;
  }

  /**
   * Same split as getMmsGroupMembers, but keeps each member as the String returned by
   * I18n.normalizeMsisdn.
   */
  public static List<String> getMmsGroupMembersStrings(String conversationMsisdn) {
    String[] members = conversationMsisdn.split(";");
    List<String> result = new ArrayList<>();

    for (String member : members) {
      result.add(I18n.normalizeMsisdn(member));
    }

    return result;
  }

  /**
   * Each part is looked up as-is, without normalization: known parts show the contact name and
   * unknown ones the raw part. For "+1;+2" with only +1 cached, the result has count 2 and the
   * name "<name of +1>, +2".
   */
  public static GroupNameResult getMmsGroupNameByMsisdns(String conversationMsisdn) {
    String[] splitMsisdns = conversationMsisdn.split(";");
    ContactsCache contactsCache = ContactsCache.getInstance();
    List<String> names = new ArrayList<>();
    for (String msisdn : splitMsisdns) {
      Contact foundContact = contactsCache.getContact(msisdn);
      if (foundContact != null) {
        names.add(foundContact.getName());
      } else {
        names.add(msisdn);
      }
    }
    return new GroupNameResult(names.size(), join(names.toArray(), ", "));
  }

  /**
   * Returns null for a null array and "" for an empty one. A null element adds nothing but its
   * separator still appears, so [a, null, b] gives "a, , b". The initial capacity guesses 16
   * characters per element.
   */
  private static String join(Object[] objects, String separator) {
    if (objects == null) {
      return null;
    } else if (objects.length == 0) {
      return "";
    }

    StringBuilder buf = new StringBuilder(objects.length * 16);

    for (int i = 0; i < objects.length; i++) {

      if (i > 0) {
        buf.append(separator);
      }

      if (objects[i] != null) {
        buf.append(objects[i]);
      }
    }

    return buf.toString();
  }

  /**
   * Uses the same name mapping as the String overload on an already split array, but returns only
   * the joined names without a count.
   */
  public static String getMmsGroupNameByMsisdns(String[] msisdns) {
    ContactsCache contactsCache = ContactsCache.getInstance();
    List<String> names = new ArrayList<>();

    for (String msisdn : msisdns) {
      Contact foundContact = contactsCache.getContact(msisdn);

      if (foundContact != null) {
        names.add(foundContact.getName());
      } else {
        names.add(msisdn);
      }
    }

    return join(names.toArray(), ", ");
  }

  /**
   * Result of getDisplayDetails. friendsGroupChat carries the flag from Contact.isGroupChat, and
   * contact is null whenever no cached contact matched the whole address.
   */
  public static class DisplayDetails {
    private Contact contact;
    private CharSequence displayName;
    private boolean echo;
    private boolean friendsGroupChat;
    private boolean mmsGroupChat;
    private int mmsGroupCount;

    public DisplayDetails(Contact contact,
                          CharSequence displayName,
                          boolean echo,
                          boolean friendsGroupChat,
                          boolean mmsGroupChat,
                          int mmsGroupCount) {
      this.contact = contact;
      this.displayName = displayName;
      this.echo = echo;
      this.friendsGroupChat = friendsGroupChat;
      this.mmsGroupChat = mmsGroupChat;
      this.mmsGroupCount = mmsGroupCount;
    }

    public Contact getContact() {
      return contact;
    }

    public CharSequence getDisplayName() {
      return displayName;
    }

    public boolean isEcho() {
      return echo;
    }

    public boolean isFriendsGroupChat() {
      return friendsGroupChat;
    }

    public boolean isMmsGroupChat() {
      return mmsGroupChat;
    }
  }

  /**
   * Built only inside ContactDisplayUtil. contactCount counts every split part, unknown ones
   * included.
   */
  public static class GroupNameResult {
    private int contactCount;
    private String concatenatedName;

    public String getConcatenatedName() {
      return concatenatedName;
    }

    public int getContactCount() {
      return contactCount;
    }

    private GroupNameResult(int contactCount, String concatenatedName) {
      this.contactCount = contactCount;
      this.concatenatedName = concatenatedName;
    }
  }
}
