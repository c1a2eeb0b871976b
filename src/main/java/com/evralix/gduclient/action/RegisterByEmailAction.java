/*
 * POST registration by email. setParam sends seven GduUser fields, adding lang to the six sent for
 * login, and doResponse reads the reply as a LoginResult, copying its error and data.
 */
package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.BasePostAction;
import com.evralix.mini.GduUser;
import com.evralix.mini.LoginResult;

import java.util.List;

//通过邮箱注册
public class RegisterByEmailAction extends BasePostAction
{
	private GduUser mGduUser;

    public RegisterByEmailAction(String url, GduUser gduUser)
    {
        super(url);
        this.mGduUser = gduUser;
    }

    @Override
	public void setParam(List<Pair> params)
	{
		// Values are read from the stored GduUser when setParam runs, so changes made to that
		// object after construction are what gets sent.
		mParams.add(new Pair<String, String>("email", mGduUser.getEmail()));
		mParams.add(new Pair<String, String>("password", mGduUser.getPassword()));
		mParams.add(new Pair<String, String>("project", mGduUser.getProject()));
		mParams.add(new Pair<String, String>("lang", mGduUser.getLang()));
		mParams.add(new Pair<String, String>("os", mGduUser.getOs()));
		mParams.add(new Pair<String, String>("version", mGduUser.getVersion()));
		mParams.add(new Pair<String, String>("installation_id", mGduUser.getInstallation_id()));
	}

	@Override
	protected void doResponse(String jsonString)
	{
		LoginResult loginResult = null;
		loginResult = mGson.fromJson(jsonString, LoginResult.class);
		if (loginResult != null)
		{
			setError(loginResult.getError());
			setData(loginResult.getData());
		}
	}
}
