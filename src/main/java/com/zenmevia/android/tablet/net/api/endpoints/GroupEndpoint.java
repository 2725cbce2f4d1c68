/*
 * Static wrappers for the group messaging API: each method copies its arguments into a request
 * object and sends it with Api.request to a fixed path, returning the typed response. Groups are
 * addressed by integer id and members by msisdn numbers held as long values.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.group.GroupCreateRequest;
import com.zenmevia.api.domain.group.GroupCreateResponse;
import com.zenmevia.api.domain.group.GroupGetGroupsRequest;
import com.zenmevia.api.domain.group.GroupGetGroupsResponse;
import com.zenmevia.api.domain.group.GroupGetUsersRequest;
import com.zenmevia.api.domain.group.GroupGetUsersResponse;
import com.zenmevia.api.domain.group.GroupInviteUsersRequest;
import com.zenmevia.api.domain.group.GroupInviteUsersResponse;
import com.zenmevia.api.domain.group.GroupLeaveRequest;
import com.zenmevia.api.domain.group.GroupLeaveResponse;
import com.zenmevia.api.domain.group.GroupRenameRequest;
import com.zenmevia.api.domain.group.GroupRenameResponse;
import com.zenmevia.api.domain.group.GroupSendMessageRequest;
import com.zenmevia.api.domain.group.GroupSendMessageResponse;

import java.util.Date;

public class GroupEndpoint {
	
	/**
	 * Invites the listed msisdns into an existing group; createGroup takes the same kind of msisdn
	 * array for a new one.
	 */
	public static GroupInviteUsersResponse addUsers(int groupId, long[] msisdns) {
		GroupInviteUsersRequest request = new GroupInviteUsersRequest();
		request.setGroupId(groupId);
		request.setMsisdns(msisdns);
		
		return Api.request("/group/invite/users", request, GroupInviteUsersResponse.class);
	}

	/**
	 * A group is created with its name and its initial member msisdns in one request.
	 */
	public static GroupCreateResponse createGroup(String groupName, long[] msisdns) {
		GroupCreateRequest request = new GroupCreateRequest();
		request.setName(groupName);
		request.setMsisdns(msisdns);
		
		return Api.request("/group/create", request, GroupCreateResponse.class);
	}

	/**
	 * Sends an empty request; no group id or filter is passed.
	 */
	public static GroupGetGroupsResponse getGroups() {
		GroupGetGroupsRequest request = new GroupGetGroupsRequest();
		
		return Api.request("/group/get/groups", request, GroupGetGroupsResponse.class);
	}

	/**
	 * Returns the members of one group, named by id.
	 */
	public static GroupGetUsersResponse getUsers(int groupId) {
		GroupGetUsersRequest request = new GroupGetUsersRequest();
		request.setGroupId(groupId);
		
		return Api.request("/group/get/users", request, GroupGetUsersResponse.class);
	}
	
	/**
	 * Takes an array of ids so several groups can be left in one request; quiet is passed through
	 * unchanged.
	 */
	public static GroupLeaveResponse leaveGroup(int[] groupIds, boolean quiet) {
		GroupLeaveRequest request = new GroupLeaveRequest();
		request.setGroupIds(groupIds);
		request.setQuiet(quiet);

		return Api.request("/group/leave", request, GroupLeaveResponse.class);
	}

	/**
	 * Renaming needs only the group id and the new name.
	 */
	public static GroupRenameResponse renameGroup(int groupId, String groupName) {
		GroupRenameRequest request = new GroupRenameRequest();
		request.setGroupId(groupId);
		request.setName(groupName);

		return Api.request("/group/rename", request, GroupRenameResponse.class);
	}

	/**
	 * The request carries no recipient list, only the group id, the text and dateSendOn as given.
	 */
	public static GroupSendMessageResponse send(int groupId, String message, Date dateSendOn) {
		GroupSendMessageRequest request = new GroupSendMessageRequest();
		request.setGroupId(groupId);
		request.setMessage(message);
		request.setDateSendOn(dateSendOn);
		
		return Api.request("/group/send/message", request, GroupSendMessageResponse.class);
	}

}
