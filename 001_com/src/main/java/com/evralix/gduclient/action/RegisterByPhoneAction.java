package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.Action;
import com.evralix.gduclient.base.BasePostAction;
import com.evralix.mini.GduUser;

import java.util.List;

//通过手机注册
public class RegisterByPhoneAction extends BasePostAction
{
    private GduUser mGduUser;

    public RegisterByPhoneAction(String url, GduUser gduUser)
    {
        super(url);
        this.mGduUser = gduUser;
    }

    @Override
    public void setParam(List<Pair> params)
    {
    }

    @Override
    protected void doResponse(String jsonString)
    {
    	Action action = mGson.fromJson(jsonString, Action.class);
    }
}
