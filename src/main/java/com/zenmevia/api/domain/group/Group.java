package com.zenmevia.api.domain.group;

/**
 * A group chat the user is a member of; users is the number of members.
 */
public class Group {

    private int groupId;
    private String name;
    private int users;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUsers() {
        return users;
    }

    public void setUsers(int users) {
        this.users = users;
    }
}
