/*
 * Picks the outgoing channel (an SmsConnector) from the recipients, attachments, message text,
 * stored per-contact routing and the user's pick. setMsisdns, setAttachmentData and selectChannel
 * each rerun updateAllowedChannels. updateText reruns it only when the text no longer fits the
 * current connector, or when it fits a differing selected connector again. A pass takes the cached
 * connectors plus a local friends connector with id 2, drops those isConnectorAllowed refuses,
 * sorts the rest by national or foreign priority and chooses one. The filtered list backs
 * getAllowedChannels and the choice becomes currentConnector. The recipient list and the channel
 * list each lock on their own monitor.
 */
package com.zenmevia.android.tablet.util;

import android.text.TextUtils;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.ConnectorsCache;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.data.SmsConnector;
import com.zenmevia.android.tablet.i18n.I18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoutingHandler
{

    // ---------------------------------------------------------------
    // routing & channel selection helpers
    // ---------------------------------------------------------------

    private enum Recipients
    {
        /**
         * Only FOREIGN_ONLY changes the sort; MIXED and NATIONAL_ONLY both sort by national
         * priority.
         */
        NATIONAL_ONLY, FOREIGN_ONLY, MIXED
    }

    /**
     * Flat allowance added to the attachment total before comparing with the MMS size limit, e.g.
     * 20000 bytes of attachments count as 24096.
     */
    private static int PLAIN_MMS_SIZE = 4 * 1024; // 4k

    /**
     * Read once when the class loads; this is the upper bound on recipients for the friends
     * connector.
     */
    private static final int MAX_FRIENDS_GROUP_USERS = App.getContext().getResources().getInteger(R.integer.max_group_members);

    public interface RoutingCallback
    {
        public void onRoutingUpdated(SmsConnector activeConnector);
    }

    /**
     * May be null; routing still runs but nothing is reported.
     */
    private RoutingCallback callback = null;

    /**
     * Distinct recipient addresses in the order given; setMsisdns drops duplicates.
     */
    private final List<String> msisdns = new ArrayList(); // protected by lock!!

    /**
     * Written under the msisdns lock in setAttachmentData and read by the MMS decisions in
     * updateAllowedChannels.
     */
    private int attachmentCount = 0;

    private int attachmentTotalSize = 0;

    /**
     * Holds the result of the last pass, filtered and sorted; getAllowedChannels hands out copies.
     */
    private final List<SmsConnector> allowedChannels = new ArrayList<SmsConnector>();

    private ConnectorsCache connectorsCache = null;

    private Preferences prefs = null;

    /**
     * Fixed at construction; while false, the friends connector is refused unless the only
     * recipient is the echo contact.
     */
    private boolean hasMsisdn;

    /**
     * Connector last reported through the callback; null when nothing is allowed.
     */
    private SmsConnector currentConnector = null;

    /**
     * Connector last assigned by an explicit choice in updateAllowedChannels. A pass that keeps
     * the top-sorted default leaves it unchanged, so it can still hold an earlier choice until
     * reset or until a pass finds no allowed connector.
     */
    private SmsConnector selectedConnector = null;

    /**
     * Routing stored in ContactsCache for a single non-echo recipient; -1 when there is none.
     */
    private int storedChannel = -1;

    /**
     * Channel id from selectChannel; -1 means no pick, so the stored routing is used.
     */
    private int selectedChannel = -1;

    private String messageBody = null;

    /**
     * Built locally and not taken from ConnectorsCache; every pass inserts it at the front of the
     * candidate list.
     */
    private SmsConnector friendsConnector = null;

    public RoutingHandler(RoutingCallback callback)
    {
        connectorsCache = ConnectorsCache.getInstance();
        this.callback = callback;
        prefs = App.getPreferences();
        hasMsisdn = prefs.getMsisdn() != null;

        friendsConnector = new SmsConnector();
        friendsConnector.setId(2);
        friendsConnector.setName(App.getContext().getString(R.string.channel_friends_name));
    }

    /**
     * An empty or null body passes any connector. A max length of 0 or less means no limit, and an
     * encodings mask of 0 means any encoding. Index 1 of calculateLength is compared as the length
     * and index 3 as the encoding. Example: a mask of 3 accepts encodings 1 and 2 but refuses
     * encoding 3, because bit 4 is unset.
     */
    private boolean checkLengthAndEncoding(SmsConnector connector)
    {
        if (connector == null)
        {
            return false;
        }

        if (!TextUtils.isEmpty(messageBody))
        {
            int[] lengthInfo = MessageUtil.calculateLength(messageBody);
            int messageLength = lengthInfo[1];
            int encoding = lengthInfo[3];

            // check length
            if (connector.getMaxLength() > 0)
            {
                if (messageLength > connector.getMaxLength())
                {
                    return false;
                }
            }

            // check encoding (encoding 1, 2, 3 map to flag bits 1, 2, 4)
            if (connector.getEncodings() > 0)
            {
                if (encoding == 1 && (connector.getEncodings() & 1) == 0)
                {
                    return false;
                }

                if (encoding == 2 && (connector.getEncodings() & 2) == 0)
                {
                    return false;
                }

                if (encoding == 3 && (connector.getEncodings() & 4) == 0)
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Null and empty entries are skipped, and a list with no usable entry counts as NATIONAL_ONLY.
     * Example: domestic then foreign gives NATIONAL_ONLY, then MIXED; once MIXED, the result stays
     * MIXED.
     */
    private Recipients checkNationalInternational()
    {
        Recipients result = null;
        synchronized (msisdns)
        {
            for (String oneMsisdn : msisdns)
            {
                if (oneMsisdn != null && oneMsisdn.length() > 0)
                {
                    if (I18n.isMsisdnDomestic(I18n.normalizeMsisdn(oneMsisdn)))
                    {
                        if (result == null)
                        {
                            result = Recipients.NATIONAL_ONLY;
                        }
                        else if (result == Recipients.FOREIGN_ONLY)
                        {
                            result = Recipients.MIXED;
                        }
                    }
                    else
                    {
                        if (result == null)
                        {
                            result = Recipients.FOREIGN_ONLY;
                        }
                        else if (result == Recipients.NATIONAL_ONLY)
                        {
                            result = Recipients.MIXED;
                        }
                    }
                }
            }
        }

        if (result == null)
        {
            result = Recipients.NATIONAL_ONLY;
        }

        return result;
    }

    /**
     * Reads msisdns without taking its lock; isConnectorAllowed calls it while already holding
     * that lock.
     */
    private boolean containsEchoAccount()
    {
        for (String msisdn : msisdns)
        {
            if (Contact.ECHO_CONTACT_ADDRESS.equals(msisdn))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The branches run in order, and the first matching recipient rule decides. Every branch for
     * ids 0 to 3, and the empty and echo-only cases, returns directly. Only connectors with other
     * ids fall through to the length and encoding check below.
     */
    private boolean isConnectorAllowed(SmsConnector connector)
    {
        if (connector == null)
        {
            return false;
        }

        synchronized (msisdns)
        {
            // empty list
            if (msisdns.isEmpty())
            {
                // With no recipients, every connector except friends is allowed.
                return (connector.getId() != 2);
            }
            else if (msisdns.size() == 1 && Contact.ECHO_CONTACT_ADDRESS.equals(msisdns.get(0)))
            {
                // A lone echo contact can only go through friends.
                return (connector.getId() == 2);
            }
            // no msisdn
            else if (!hasMsisdn && connector.getId() == 2)
            {
                return false;
            }
            else if (msisdns.size() == 1 && Contact.isGroupChat(msisdns.get(0)))
            {
                if (connector.getId() == 2)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else if (msisdns.size() > 1 && containsEchoAccount())
            {
                return false;
            }
            else if (msisdns.size() > 1 && !Contact.isValidRecipientCombination(msisdns))
            {
                return false;
            }
            else
            {
                // friends
                if (connector.getId() == 2)
                {
                    // Friends needs either one recipient who is a friend, or 2 up to
                    // MAX_FRIENDS_GROUP_USERS recipients who are all friends. Example: with a
                    // limit of 10, three friends pass but eleven are refused.
                    if (msisdns.size() == 1 && ContactsCache.getInstance().isFriend(msisdns.get(0)))
                    {
                        return true;
                    }
                    else if (msisdns.size() > 1 && msisdns.size() <= MAX_FRIENDS_GROUP_USERS)
                    {
                        ContactsCache contactsCache = ContactsCache.getInstance();
                        for (String msisdn : msisdns)
                        {
                            if (!contactsCache.isFriend(msisdn))
                            {
                                return false;
                            }
                        }

                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
                // connector 1: all recipients must be valid msisdns
                else if (connector.getId() == 1)
                {
                    // Connector 1 refuses the echo contact and an MMS group chat, and needs every
                    // non-empty address to be valid after normalizing.
                    if (containsEchoAccount())
                    {
                        return false;
                    }
                    else if (msisdns.size() == 1 && Contact.isMmsGroupChat(msisdns.get(0)))
                    {
                        return false;
                    }
                    else
                    {
                        for (String msisdn : msisdns)
                        {
                            if (msisdn != null && msisdn.length() > 0)
                            {
                                msisdn = I18n.normalizeMsisdn(msisdn);
                                if (!I18n.isMsisdnValid(msisdn))
                                {
                                    return false;
                                }
                            }
                        }

                        return true;
                    }
                }
                // sms
                else if (connector.getId() == 0)
                {
                    // SMS is refused for the echo contact and for a single MMS group chat address.
                    if (containsEchoAccount())
                    {
                        return false;
                    }
                    else if (msisdns.size() == 1 && Contact.isMmsGroupChat(msisdns.get(0)))
                    {
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
                // mms
                else if (connector.getId() == 3)
                {
                    if (containsEchoAccount())
                    {
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
                else
                {
                    // Any other connector id applies its own limits. A max-recipient value of 0 or
                    // less means no limit. String.matches must match each whole non-empty address
                    // against the connector's regex.
                    if (msisdns.size() == 1 && Contact.isMmsGroupChat(msisdns.get(0)))
                    {
                        return false;
                    }

                    if (connector.getMaxRecipients() > 0 && msisdns.size() > connector.getMaxRecipients())
                    {
                        return false;
                    }
                    else
                    {
                        String regex = connector.getRecipientRegex();
                        if (regex != null && regex.length() > 0)
                        {
                            for (String msisdn : msisdns)
                            {
                                if (msisdn != null && msisdn.length() > 0)
                                {
                                    if (!msisdn.matches(regex))
                                    {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // check length and encoding
        if (!checkLengthAndEncoding(connector))
        {
            return false;
        }

        return true;
    }

    /**
     * Returns the first connector with id 3, or null if the list has none.
     */
    private SmsConnector retrieveMmsConnector(List<SmsConnector> connectors)
    {
        for (SmsConnector connector : connectors)
        {
            if (connector.getId() == 3)
            {
                return connector;
            }
        }

        return null;
    }

    /**
     * Returns the first connector with id 0, or null; callers may store that null as the choice.
     */
    private SmsConnector retrieveSmsConnector(List<SmsConnector> connectors)
    {
        for (SmsConnector connector : connectors)
        {
            if (connector.getId() == 0)
            {
                return connector;
            }
        }

        return null;
    }

    /**
     * Sorts ascending, so a lower priority value comes first. Collections.sort is stable, so
     * connectors with equal priority keep their list order, which puts the prepended friends
     * connector ahead of equal peers.
     */
    private void sortConnectors(List<SmsConnector> connectors)
    {
        final Recipients recipients = checkNationalInternational();
        final boolean foreign = recipients == Recipients.FOREIGN_ONLY;

        Collections.sort(connectors, new Comparator<SmsConnector>()
        {
            @Override
            public int compare(SmsConnector object1, SmsConnector object2)
            {
                if (object1 == null || object2 == null)
                {
                    return 0;
                }
                else
                {
                    if (foreign)
                    {
                        return Integer.compare(object1.getPriorityForeign(), object2.getPriorityForeign());
                    }
                    else
                    {
                        return Integer.compare(object1.getPriorityNational(), object2.getPriorityNational());
                    }
                }
            }
        });
    }

    public List<SmsConnector> getAllowedChannels()
    {
        synchronized (allowedChannels)
        {
            // Copy taken under the lock, so callers can't change the handler's list.
            return new ArrayList<SmsConnector>(allowedChannels);
        }
    }

    public SmsConnector getCurrentConnector()
    {
        return currentConnector;
    }

    public boolean isModified()
    {
        // True only for one recipient with a pick that differs from the stored routing, e.g.
        // stored 0 and picked 3; without a pick it is false.
        return (msisdns.size() == 1 && selectedChannel >= 0 && selectedChannel != storedChannel);
    }

    /**
     * Clears the selection, text and attachment state but keeps the recipients and the allowed
     * list; routing is not rerun and the callback is not fired.
     */
    public void reset()
    {
        storedChannel = -1;
        selectedChannel = -1;
        selectedConnector = null;
        currentConnector = null;
        messageBody = null;
        attachmentCount = 0;
        attachmentTotalSize = 0;
    }

    public void selectChannel(int channel)
    {
        // The id is matched against the allowed connectors on the next pass; an id that isn't
        // allowed leaves the top-sorted connector in place.
        selectedChannel = channel;
        updateAllowedChannels();
    }

    public void setAttachmentData(int numberOfAttachments, int totalSize)
    {
        synchronized (msisdns)
        {
            attachmentCount = numberOfAttachments;
            attachmentTotalSize = totalSize;
        }

        updateAllowedChannels();
    }

    /**
     * Duplicates are found with equals. ContactsCache.updateRouting is called once per distinct
     * address, and the array itself must not be null.
     */
    public void setMsisdns(String[] msisdns)
    {
        synchronized (this.msisdns)
        {
            this.msisdns.clear();
            for (String msisdn : msisdns)
            {
                if (!this.msisdns.contains(msisdn))
                {
                    this.msisdns.add(msisdn);
                    ContactsCache.getInstance().updateRouting(msisdn);
                }
            }
        }

        updateAllowedChannels();
    }

    /**
     * Runs a full pass: stored routing, filtering, sorting, choice, publishing the list, then the
     * callback.
     */
    public void updateAllowedChannels()
    {
        // try to retrieve stored routing
        storedChannel = -1;
        if (msisdns.size() == 1 && !Contact.ECHO_CONTACT_ADDRESS.equals(msisdns.get(0)))
        {
            storedChannel = ContactsCache.getInstance().getRouting(msisdns.get(0));
        }

        // retrieve connectors
        List<SmsConnector> connectors = connectorsCache.getConnectors();
        // Friends always enters the candidates at index 0 before filtering.
        connectors.add(0, friendsConnector);
        for (int i = 0; i < connectors.size(); i++)
        {
            if (!isConnectorAllowed(connectors.get(i)))
            {
                // Stepping i back keeps the element that slides into the removed slot from being
                // skipped.
                connectors.remove(i--);
            }
        }

        boolean notify = true;

        // sort connectors
        if (connectors.size() > 0)
        {
            sortConnectors(connectors);

            // use selected channel or load stored channel
            int channel = selectedChannel;
            // A user pick wins over the stored routing.
            if (channel == -1)
            {
                App.debug(String.format("RoutingHandler.updateAllowedChannels: switching to stored channel: %d", storedChannel));
                channel = storedChannel;
            }

            App.debug(String.format("RoutingHandler.updateAllowedChannels: preselected channel: %d", channel));

            // use selected channel from drop down or fallback to top connector
            SmsConnector selectedConnector = connectors.get(0);
            // Branch for a preselected channel, from the user or from stored routing.
            if (channel != -1)
            {
                for (SmsConnector connector : connectors)
                {
                    if (channel == connector.getId())
                    {
                        selectedConnector = connector;
                        this.selectedConnector = connector;
                        break;
                    }
                }

                // group chats can only be sent as mms
                if (this.selectedConnector != null && this.selectedConnector.getId() == 0 && msisdns.size() == 1
                        && Contact.isMmsGroupChat(msisdns.get(0)))
                {
                    SmsConnector mmsConnector = retrieveMmsConnector(connectors);
                    if (mmsConnector != null)
                    {
                        selectedConnector = mmsConnector;
                        this.selectedConnector = selectedConnector;
                    }
                }

                // This tests the user's pick, not channel, so SMS coming only from stored routing
                // can still be upgraded to MMS.
                int selChannelId = selectedChannel;

                // unless sms was chosen explicitly
                if (selChannelId != 0)
                {
                    App.debug(String.format("RoutingHandler.updateAllowedChannels: selected channel != %d: is %d", 0, selChannelId));

                    // when there are attachments, switch to MMS if available
                    if (selectedConnector.getId() == 0 && attachmentCount > 0)
                    {
                        int maxMmsSize = prefs.getMaxMmsSize();

                        if (attachmentTotalSize + PLAIN_MMS_SIZE <= maxMmsSize)
                        {
                            // get mms connector
                            SmsConnector mmsConnector = retrieveMmsConnector(connectors);
                            if (mmsConnector != null)
                            {
                                selectedConnector = mmsConnector;
                                this.selectedConnector = selectedConnector;
                            }
                        }
                    }
                }
                else
                {
                    App.debug(String.format("RoutingHandler.updateAllowedChannels: selected channel == %d", 0));
                }

                App.debug(String.format("RoutingHandler.updateAllowedChannels: default branch, selected connector id: %d", selectedConnector.getId()));
            }
            else
            {
                // No preselection: decide between MMS and SMS from the recipient count and
                // attachments.
                App.debug("RoutingHandler.updateAllowedChannels: mms branch");

                // do not touch friends selection
                if (selectedConnector.getId() != 2)
                {
                    // check group chat
                    boolean isMmsGroupChat = (msisdns.size() == 1 && Contact.isMmsGroupChat(msisdns.get(0)));

                    // check multi user
                    boolean multipleRecipients = msisdns.size() > 1 || isMmsGroupChat;

                    // get mms connector
                    SmsConnector mmsConnector = retrieveMmsConnector(connectors);

                    int maxMmsSize = prefs.getMaxMmsSize();

                    boolean mmsDecision = false;
                    // Several recipients, or a single MMS group chat, switch to MMS whenever it is
                    // allowed, regardless of attachments.
                    if (multipleRecipients && mmsConnector != null)
                    {
                        // when using multiple recipients, always switch to mms
                        App.debug("RoutingHandler.updateAllowedChannels: mms multipleRecipients branch");

                        selectedConnector = mmsConnector;
                        this.selectedConnector = selectedConnector;
                    }
                    else if (msisdns.size() == 1 && mmsConnector != null && attachmentCount > 0)
                    {
                        int maxMmsMessageSize = attachmentTotalSize + PLAIN_MMS_SIZE;
                        if (maxMmsMessageSize <= maxMmsSize)
                        {
                            App.debug("RoutingHandler.updateAllowedChannels: mms isMmsGroupChat branch: switched to mms");

                            selectedConnector = mmsConnector;
                            this.selectedConnector = selectedConnector;
                            mmsDecision = true;
                        }
                    }

                    // A limit of 0 forces SMS for anything but a group chat, overriding an MMS
                    // choice made just above. If SMS isn't allowed, the choice becomes null.
                    if (!isMmsGroupChat && maxMmsSize == 0)
                    {
                        App.debug("RoutingHandler.updateAllowedChannels: maxMmsSize == 0, switching back to sms");
                        selectedConnector = retrieveSmsConnector(connectors);
                        this.selectedConnector = selectedConnector;
                    }
                    else if (!isMmsGroupChat && !multipleRecipients && !mmsDecision)
                    {
                        App.debug("RoutingHandler.updateAllowedChannels: single user, switching back to sms");

                        // use sms if available
                        SmsConnector smsConnector = retrieveSmsConnector(connectors);
                        selectedConnector = smsConnector;
                        this.selectedConnector = selectedConnector;
                    }
                }
            }

            // detect change
            notify = currentConnector == null || selectedConnector == null || currentConnector.getId() != selectedConnector.getId();

            // set new connector
            currentConnector = selectedConnector;
        }
        else
        {
            // With nothing allowed, notify stays true, so the callback receives null.
            currentConnector = null;
            selectedConnector = null;
        }

        // The list is published whether or not the choice changed.
        synchronized (allowedChannels)
        {
            allowedChannels.clear();
            allowedChannels.addAll(connectors);
        }

        // The callback fires when the chosen id changed or either side was null.
        if (callback != null && notify)
        {
            callback.onRoutingUpdated(currentConnector);
        }
    }

    /**
     * Reruns routing when the current connector stops fitting the text, e.g. the text passes its
     * max length, or when a differing selected connector fits again; otherwise only the body is
     * stored.
     */
    public void updateText(String text)
    {
        messageBody = text;
        if (currentConnector != null && (!checkLengthAndEncoding(currentConnector) || (selectedConnector != null && currentConnector.getId() != selectedConnector.getId() && checkLengthAndEncoding(selectedConnector))))
        {
            updateAllowedChannels();
        }
    }

}
