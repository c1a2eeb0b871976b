/*
 * POST login request built from a GduUser. setParam sends six of its fields, and doResponse parses
 * the reply as a LoginResult whose error and data become this action's result.
 */
package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.BasePostAction;
import com.evralix.mini.GduUser;
import com.evralix.mini.LoginResult;

import java.util.List;

//登录
public class LoginAction extends BasePostAction
{
    private GduUser mGduUser;

    public LoginAction(String url, GduUser gduUser)
    {
        super(url);
        this.mGduUser = gduUser;
    }

    @Override
    protected void doResponse(String jsonString) throws Exception
    {
        // The null initialiser is overwritten at once; a null parse result skips both setters and
        // leaves earlier values in place.
        LoginResult loginResult = null;
        loginResult = mGson.fromJson(jsonString, LoginResult.class);
        if (loginResult != null)
        {
            setError(loginResult.getError());
            setData(loginResult.getData());
        }
    }

    @Override
    public void setParam(List<Pair> params)
    {
        // Fields go into inherited mParams in this fixed order and params is unused; a null
        // mGduUser would raise a NullPointerException here.
        mParams.add(new Pair<String, String>("email", mGduUser.getEmail()));
        mParams.add(new Pair<String, String>("password", mGduUser.getPassword()));
        mParams.add(new Pair<String, String>("project", mGduUser.getProject()));
        mParams.add(new Pair<String, String>("os", mGduUser.getOs()));
        mParams.add(new Pair<String, String>("version", mGduUser.getVersion()));
        mParams.add(new Pair<String, String>("installation_id", mGduUser.getInstallation_id()));
    }
}
