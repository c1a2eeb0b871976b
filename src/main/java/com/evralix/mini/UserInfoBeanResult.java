package com.evralix.mini;

/**
 * The answer to the user-information request: {"error": code, "data": {"user": {...}}}.
 */
public class UserInfoBeanResult
{
    private int error;
    private UserInfoBean data;

    public int getError()
    {
        return error;
    }

    public UserInfoBean getUserInfoBean()
    {
        return data;
    }
}
