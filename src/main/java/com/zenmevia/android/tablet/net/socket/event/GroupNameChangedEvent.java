/*
 * Carries a socket event reporting a group's new name: the group id, an int like Group.getId, and
 * the name, each with a plain getter and setter.
 */
package com.zenmevia.android.tablet.net.socket.event;

/**
 * Group name changed
 */
public class GroupNameChangedEvent extends Event
{

    private int groupId;
    private String groupName;

    public int getGroupId()
    {
        return groupId;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupId(int groupId)
    {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

}
