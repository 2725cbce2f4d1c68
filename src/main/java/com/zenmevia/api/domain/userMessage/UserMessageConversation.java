/*
 * Summarises one conversation: its address, highest message id, unread and unsent counts, a
 * snippet and the last message date.
 */
package com.zenmevia.api.domain.userMessage;

import java.util.Date;

/**
 * A conversation of the user, keyed by its address.
 */
public class UserMessageConversation {

    /**
     * Acts as the key: UserMessageGetMessagesRequest and UserMessageDeleteConversationListRequest
     * also name a conversation by an address string.
     */
    private String address;
    /**
     * An int; 0 when unset.
     */
    private int maxMessageId;
    /**
     * Both counts default to 0; nothing here keeps them non-negative.
     */
    private int messagesUnread;
    private int messagesUnsent;
    /**
     * Null unless set.
     */
    private String snippet;
    /**
     * Null unless set; the stored Date is shared with callers.
     */
    private Date dateLastMessage;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getMaxMessageId() {
        return maxMessageId;
    }

    public void setMaxMessageId(int maxMessageId) {
        this.maxMessageId = maxMessageId;
    }

    public int getMessagesUnread() {
        return messagesUnread;
    }

    public void setMessagesUnread(int messagesUnread) {
        this.messagesUnread = messagesUnread;
    }

    public int getMessagesUnsent() {
        return messagesUnsent;
    }

    public void setMessagesUnsent(int messagesUnsent) {
        this.messagesUnsent = messagesUnsent;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Date getDateLastMessage() {
        return dateLastMessage;
    }

    public void setDateLastMessage(Date dateLastMessage) {
        this.dateLastMessage = dateLastMessage;
    }
}
