/*
 * Static wrappers for the message and conversation calls: listing, paging, searching, sending,
 * marking, updating and deleting. Every method creates one request object, copies its arguments
 * onto it through setters and returns what Api.request gives back for the matching service path
 * and response class. Conversations are addressed by a String address and single messages by an
 * int id. The methods keep no state, so they can be called in any order.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.userMessage.UserMessageDeleteConversationListRequest;
import com.zenmevia.api.domain.userMessage.UserMessageDeleteConversationListResponse;
import com.zenmevia.api.domain.userMessage.UserMessageDeleteListRequest;
import com.zenmevia.api.domain.userMessage.UserMessageDeleteListResponse;
import com.zenmevia.api.domain.userMessage.UserMessageGetConversationsRequest;
import com.zenmevia.api.domain.userMessage.UserMessageGetConversationsResponse;
import com.zenmevia.api.domain.userMessage.UserMessageGetMessagesRequest;
import com.zenmevia.api.domain.userMessage.UserMessageGetMessagesResponse;
import com.zenmevia.api.domain.userMessage.UserMessageReadConversationRequest;
import com.zenmevia.api.domain.userMessage.UserMessageReadConversationResponse;
import com.zenmevia.api.domain.userMessage.UserMessageSearchRequest;
import com.zenmevia.api.domain.userMessage.UserMessageSearchResponse;
import com.zenmevia.api.domain.userMessage.UserMessageSendRequest;
import com.zenmevia.api.domain.userMessage.UserMessageSendResponse;
import com.zenmevia.api.domain.userMessage.UserMessageUpdateRequest;
import com.zenmevia.api.domain.userMessage.UserMessageUpdateResponse;

import java.util.Date;

public class UserMessageEndpoint {
    
    /**
     * The whole array goes out in one request, so several conversations are handled by a single
     * call; null or empty arrays are forwarded without a check.
     */
    public static UserMessageDeleteConversationListResponse deleteConversations(String[] addresses) {
        UserMessageDeleteConversationListRequest request = new UserMessageDeleteConversationListRequest();
        request.setAddresses(addresses);
        
        return Api.request("/user/message/conversations/delete/list", request, UserMessageDeleteConversationListResponse.class);
    }

    /**
     * Takes int ids, unlike the conversation calls, which use String addresses; the array is
     * forwarded as is.
     */
    public static UserMessageDeleteListResponse deleteMessages(int[] messageIds) {
        UserMessageDeleteListRequest request = new UserMessageDeleteListRequest();
        request.setMessageIds(messageIds);
        
        return Api.request("/user/message/delete/list", request, UserMessageDeleteListResponse.class);
    }
    
    public static UserMessageGetConversationsResponse getConversations() {
        return Api.request("/user/message/conversations/get", new UserMessageGetConversationsRequest(), UserMessageGetConversationsResponse.class);
    }
    
    /**
     * offset and limit are forwarded unchanged, with no check of sign or size, so any paging
     * arithmetic belongs to the caller.
     */
    public static UserMessageGetMessagesResponse getMessages(String address, int offset, int limit) {
        UserMessageGetMessagesRequest request = new UserMessageGetMessagesRequest();
        request.setAddress(address);
        request.setLimit(limit);
        request.setOffset(offset);
        
        return Api.request("/user/message/get/by/conversation", request, UserMessageGetMessagesResponse.class);
    }
    
    /**
     * Only a query and a limit are sent, so this method does not narrow the search to one
     * conversation.
     */
    public static UserMessageSearchResponse searchMessages(String query, int limit) {
        UserMessageSearchRequest request = new UserMessageSearchRequest();
        request.setQuery(query);
        request.setLimit(limit);
        
        return Api.request("/user/message/search", request, UserMessageSearchResponse.class);
    }
    
    /**
     * recipient is a long, unlike the String addresses the conversation calls take.
     */
    public static UserMessageSendResponse send(long recipient, String message, Date dateSendOn) {
        UserMessageSendRequest request = new UserMessageSendRequest();
        request.setRecipient(recipient);
        request.setMessage(message);
        // instantOnly is fixed to true for every send; callers have no parameter to change it.
        request.setInstantOnly(true);
        // dateSendOn is forwarded as given, null included.
        request.setDateSendOn(dateSendOn);
        
        return Api.request("/user/message/send", request, UserMessageSendResponse.class);
    }

    /**
     * Acts on a whole conversation chosen by address, where updateMessage acts on one message id.
     */
    public static UserMessageReadConversationResponse setConversationRead(String address) {
        UserMessageReadConversationRequest request = new UserMessageReadConversationRequest();
        request.setAddress(address);
        
        return Api.request("/user/message/conversations/read", request, UserMessageReadConversationResponse.class);
    }
    
    /**
     * Both flags are always set on the request together; there is no way to send one without the
     * other.
     */
    public static UserMessageUpdateResponse updateMessage(int messageId, boolean locked, boolean read) {
        UserMessageUpdateRequest request = new UserMessageUpdateRequest();
        request.setMessageId(messageId);
        request.setLocked(locked);
        request.setRead(read);
        
        return Api.request("/user/message/update", request, UserMessageUpdateResponse.class);
    }
}
