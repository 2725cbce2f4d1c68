package com.zenmevia.android.theme.activity;

import android.graphics.drawable.Drawable;

/**
 * What the drawer header shows. Every field may be null; the header then leaves that part empty.
 */
public class DrawerData
{
    private Drawable avatar;
    private String username;
    private String phoneNumber;

    public Drawable getAvatar()
    {
        return avatar;
    }

    public void setAvatar(Drawable avatar)
    {
        this.avatar = avatar;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }
}
