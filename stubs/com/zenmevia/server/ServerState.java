/*
 * Part of the local in-memory replacement of the vendor's messaging server (see MessagingServer):
 * the accounts and everything they own, kept in memory. Callers hold the MessagingServer's lock.
 */
package com.zenmevia.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerState {

    // message status ids as the app reads them (API.md 2.0.3)
    public static final int STATUS_NONE = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_SENDING = 4;
    public static final int STATUS_UNSENT = 5;
    public static final int STATUS_UNSENT_NO_CREDIT = 6;

    // call status ids as data.Call.Status has them; an ended call is Status.OTHER there
    public static final int CALL_ENDED = 0;
    public static final int CALL_RINGING = 1;
    public static final int CALL_ACTIVE = 2;
    public static final int CALL_MISSED = 3;

    // channels = message origins (API.md 2.0.2)
    public static final int ORIGIN_SIM = 0;
    public static final int ORIGIN_GATEWAY = 1;
    public static final int ORIGIN_FRIENDS = 2;

    /** Subscription status 3 is "not active"; any other value is active. */
    public static final int SUBSCRIPTION_INACTIVE = 3;
    public static final int SUBSCRIPTION_ACTIVE = 1;

    /** Tokens live longer than the client's own 24 h, so the client renews them first. */
    static final long TOKEN_LIFETIME = 7L * 24 * 3600 * 1000;

    public static class Account {
        public final long msisdn;
        public String password;
        public String countryCode;
        public boolean receiveCallEnabled = true;
        public boolean remoteCallEnabled = true;
        public int maxMmsSize = 300 * 1024;
        int subscriptionStatus = SUBSCRIPTION_INACTIVE;
        int productId;
        long periodEnd;
        /** e-mail of the linked Google account, or null */
        public String googleEmail;
        public JSONArray connectors = defaultConnectors();
        public final List<Message> messages = new ArrayList<Message>();
        public final List<Call> calls = new ArrayList<Call>();
        public final List<Contact> contacts = new ArrayList<Contact>();
        /** number (API form) to the saved channel */
        public final Map<Long, Integer> routing = new HashMap<Long, Integer>();
        /** device id to push registration id */
        public final Map<Integer, String> devices = new LinkedHashMap<Integer, String>();
        /** numbers that got an invitation SMS */
        public final Set<Long> invited = new HashSet<Long>();

        Account(long msisdn, String password, String countryCode) {
            this.msisdn = msisdn;
            this.password = password;
            this.countryCode = countryCode;
        }

        public String address() {
            return "+" + msisdn;
        }
    }

    public static class Message {
        public int messageId;
        public String address;
        public String message;
        public boolean incoming;
        public boolean read;
        public boolean locked;
        public int status;
        public int origin;
        public long dateSent;
        /** planned send time of a scheduled message, else 0 */
        public long dateStatus;

        JSONObject json() throws JSONException {
            JSONObject json = new JSONObject().put("messageId", messageId).put("address", address)
                    .put("message", message).put("incoming", incoming).put("read", read)
                    .put("status", status).put("locked", locked).put("origin", origin)
                    .put("dateSent", dateSent);
            if (dateStatus > 0) {
                json.put("dateStatus", dateStatus);
            }
            return json;
        }
    }

    public static class Call {
        public int callId;
        public String address;
        public boolean incoming;
        public boolean read;
        public int duration;
        public int status;
        public long dateCall;
        long activeSince;

        JSONObject json() throws JSONException {
            return new JSONObject().put("callId", callId).put("address", address)
                    .put("incoming", incoming).put("duration", duration).put("read", read)
                    .put("status", status).put("dateCall", dateCall);
        }
    }

    public static class Contact {
        public int contactId;
        public String name;
        public String[] msisdns;
        public String[] msisdnsType;
        public String[] contactGroups = new String[0];
        public String avatarUrl;

        JSONObject json() throws JSONException {
            JSONObject json = new JSONObject().put("contactId", contactId).put("name", name)
                    .put("msisdns", array(msisdns)).put("msisdnsType", array(msisdnsType))
                    .put("contactGroups", array(contactGroups));
            if (avatarUrl != null) {
                json.put("avatarUrl", avatarUrl);
            }
            return json;
        }
    }

    public static class Group {
        public int groupId;
        public String name;
        public long dateCreated;
        /** numbers of all members, the creator included */
        public final List<Long> members = new ArrayList<Long>();
    }

    static class GoogleAccount {
        String email;
        String displayName;
        String picture;
    }

    static class Token {
        final long msisdn;
        final long created;

        Token(long msisdn, long created) {
            this.msisdn = msisdn;
            this.created = created;
        }
    }

    final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    final Map<String, Token> tokens = new HashMap<String, Token>();
    final Map<String, GoogleAccount> googleTokens = new HashMap<String, GoogleAccount>();
    final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
    /** remote call request id to {msisdn, address} */
    final Map<Integer, Object[]> callRequests = new HashMap<Integer, Object[]>();
    JSONArray countries = new JSONArray();
    int countriesVersion;
    /** group chat address = prefix + group id; must match the app's Contact.getGroupMsisdn */
    String groupPrefix = "group:";
    /** address of the echo contact; must match the app's Contact.ECHO_CONTACT_ADDRESS */
    String echoAddress = "echo";

    private int nextMessageId = 1000;
    private int nextCallId = 100;
    private int nextContactId = 1;
    private int nextGroupId = 1;
    private int nextDeviceId = 1;
    private int nextRequestId = 1;
    private final SecureRandom random = new SecureRandom();

    static JSONArray defaultConnectors() {
        JSONArray connectors = new JSONArray();
        try {
            // 0 = the SIM of the user's phone, 1 = the SMS gateway; the app names them itself
            for (int id = 0; id <= 1; id++) {
                JSONObject smsConnector = new JSONObject().put("color", 0).put("maxLength", 0)
                        .put("maxRecipients", 0).put("encodings", 0);
                connectors.put(new JSONObject().put("smsConnectorId", id)
                        .put("priorityNational", id + 1).put("priorityForeign", id + 1)
                        .put("smsConnector", smsConnector));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return connectors;
    }

    static JSONArray array(String[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        return array;
    }

    /** The API form of an app address ("+436601234567" -> 436601234567), or 0 if it is none. */
    static long msisdnOf(String address) {
        if (address == null || !address.matches("\\+?\\d{1,18}")) {
            return 0;
        }
        return Long.parseLong(address.startsWith("+") ? address.substring(1) : address);
    }

    String randomKey(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    Account addAccount(long msisdn, String password, String countryCode) {
        Account account = accounts.get(msisdn);
        if (account == null) {
            account = new Account(msisdn, password, countryCode);
            accounts.put(msisdn, account);
        } else {
            account.password = password;
            account.countryCode = countryCode;
        }
        return account;
    }

    String issueToken(Account account) {
        String token = randomKey(32);
        tokens.put(token, new Token(account.msisdn, System.currentTimeMillis()));
        return token;
    }

    /** The account of a valid token, or null for an unknown or expired one. */
    Account accountForToken(String token) {
        Token t = token != null ? tokens.get(token) : null;
        if (t == null) {
            return null;
        }
        if (System.currentTimeMillis() - t.created > TOKEN_LIFETIME) {
            tokens.remove(token);
            return null;
        }
        return accounts.get(t.msisdn);
    }

    Account accountByGoogleEmail(String email) {
        for (Account account : accounts.values()) {
            if (email.equalsIgnoreCase(account.googleEmail)) {
                return account;
            }
        }
        return null;
    }

    int addDevice(Account account, String pushRegistrationId) {
        for (Map.Entry<Integer, String> device : account.devices.entrySet()) {
            if (pushRegistrationId != null && pushRegistrationId.equals(device.getValue())) {
                return device.getKey();
            }
        }
        int deviceId = nextDeviceId++;
        account.devices.put(deviceId, pushRegistrationId);
        return deviceId;
    }

    Contact addContact(Account account, String name, String[] msisdns, String[] types) {
        Contact contact = new Contact();
        contact.contactId = nextContactId++;
        contact.name = name;
        contact.msisdns = msisdns;
        contact.msisdnsType = types != null ? types : new String[msisdns.length];
        account.contacts.add(contact);
        return contact;
    }

    /** Numbers of the account's contacts that belong to accounts here (the "friends"). */
    List<String> friends(Account account) {
        List<String> friends = new ArrayList<String>();
        for (Contact contact : account.contacts) {
            for (String number : contact.msisdns) {
                long msisdn = msisdnOf(number.replaceAll("[\\s/()-]", ""));
                String address = "+" + msisdn;
                if (accounts.containsKey(msisdn) && !friends.contains(address)) {
                    friends.add(address);
                }
            }
        }
        return friends;
    }

    Message addMessage(Account account, String address, String text, boolean incoming, int status,
            int origin, long dateSent) {
        Message m = new Message();
        m.messageId = nextMessageId++;
        m.address = address;
        m.message = text;
        m.incoming = incoming;
        m.read = !incoming;
        m.status = status;
        m.origin = origin;
        m.dateSent = dateSent;
        account.messages.add(m);
        return m;
    }

    static Message findMessage(Account account, int messageId) {
        for (Message m : account.messages) {
            if (m.messageId == messageId) {
                return m;
            }
        }
        return null;
    }

    private static final Comparator<Message> NEWEST_FIRST = new Comparator<Message>() {
        @Override
        public int compare(Message a, Message b) {
            if (a.dateSent != b.dateSent) {
                return a.dateSent > b.dateSent ? -1 : 1;
            }
            return b.messageId - a.messageId;
        }
    };

    /** The messages of one conversation, newest first. */
    static List<Message> conversation(Account account, String address) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : account.messages) {
            if (m.address.equals(address)) {
                list.add(m);
            }
        }
        list.sort(NEWEST_FIRST);
        return list;
    }

    /** One entry per address with messages, and one per group of the account. */
    JSONArray conversations(Account account) throws JSONException {
        Map<String, JSONObject> list = new LinkedHashMap<String, JSONObject>();
        List<Message> all = new ArrayList<Message>(account.messages);
        all.sort(NEWEST_FIRST);
        for (Message m : all) {
            JSONObject c = list.get(m.address);
            if (c == null) {
                c = new JSONObject().put("address", m.address).put("maxMessageId", m.messageId)
                        .put("messagesUnread", 0).put("messagesUnsent", 0).put("snippet", m.message)
                        .put("dateLastMessage", m.dateSent);
                list.put(m.address, c);
            }
            if (m.incoming && !m.read) {
                c.put("messagesUnread", c.getInt("messagesUnread") + 1);
            }
            if (m.status == STATUS_UNSENT || m.status == STATUS_UNSENT_NO_CREDIT) {
                c.put("messagesUnsent", c.getInt("messagesUnsent") + 1);
            }
        }
        for (Group group : groups.values()) {
            String address = groupAddress(group);
            if (group.members.contains(account.msisdn) && !list.containsKey(address)) {
                list.put(address, new JSONObject().put("address", address).put("maxMessageId", 0)
                        .put("messagesUnread", 0).put("messagesUnsent", 0).put("snippet", "")
                        .put("dateLastMessage", group.dateCreated));
            }
        }
        return new JSONArray(list.values());
    }

    static boolean hasUnread(Account account) {
        for (Message m : account.messages) {
            if (m.incoming && !m.read) {
                return true;
            }
        }
        return false;
    }

    Group addGroup(String name, long creator) {
        Group group = new Group();
        group.groupId = nextGroupId++;
        group.name = name;
        group.dateCreated = System.currentTimeMillis();
        group.members.add(creator);
        groups.put(group.groupId, group);
        return group;
    }

    String groupAddress(Group group) {
        return groupPrefix + group.groupId;
    }

    /** The group of a group chat address, or null. */
    Group groupOf(String address) {
        if (address == null || !address.startsWith(groupPrefix)) {
            return null;
        }
        try {
            return groups.get(Integer.parseInt(address.substring(groupPrefix.length())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Call addCall(Account account, String address, boolean incoming, int status, long dateCall) {
        Call call = new Call();
        call.callId = nextCallId++;
        call.address = address;
        call.incoming = incoming;
        call.status = status;
        call.read = !(incoming && (status == CALL_MISSED || status == CALL_RINGING));
        call.dateCall = dateCall;
        call.activeSince = status == CALL_ACTIVE ? dateCall : 0;
        account.calls.add(call);
        return call;
    }

    static Call findCall(Account account, int callId) {
        for (Call call : account.calls) {
            if (call.callId == callId) {
                return call;
            }
        }
        return null;
    }

    /** Moves a call to a new status; a call that ends gets its duration. */
    static void setCallStatus(Call call, int status) {
        long now = System.currentTimeMillis();
        if (status == CALL_ACTIVE && call.status != CALL_ACTIVE) {
            call.activeSince = now;
        }
        if ((status == CALL_ENDED || status == CALL_MISSED) && call.status == CALL_ACTIVE) {
            call.duration = (int) ((now - call.activeSince) / 1000);
        }
        if (status == CALL_MISSED && call.status != CALL_MISSED) {
            call.read = false;
        }
        call.status = status;
    }

    int addCallRequest(Account account, String address) {
        int requestId = nextRequestId++;
        callRequests.put(requestId, new Object[] {account.msisdn, address});
        return requestId;
    }
}
