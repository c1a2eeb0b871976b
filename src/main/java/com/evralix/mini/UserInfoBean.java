package com.evralix.mini;

/**
 * The "data" of a user-information answer: {"user": {...}}.
 */
public class UserInfoBean
{
    private GduUser user;

    public GduUser getUser()
    {
        return user;
    }
}
