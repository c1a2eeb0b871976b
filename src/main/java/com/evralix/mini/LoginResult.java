package com.evralix.mini;

/**
 * The answer to login and registration: {"error": code, "data": access token}; error 0 is success.
 */
public class LoginResult
{
    private int error;
    private String data;

    public int getError()
    {
        return error;
    }

    public String getData()
    {
        return data;
    }
}
