package com.zenmevia.android.tablet.data;

/**
 * A friends group (an in-app group chat) as kept by GroupsCache and GroupsDb. users holds the
 * members' numbers in API form.
 */
public class Group {

	private int id;
	private String name;
	private long[] users;
	private int userCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long[] getUsers() {
		return users;
	}

	public void setUsers(long[] users) {
		this.users = users;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

}
