/*
 * POST request that checks whether an email may be registered. setParam adds email and lang
 * fields, and doResponse parses the reply as an Action and copies its error and data into this
 * action.
 */
package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.Action;
import com.evralix.gduclient.base.BasePostAction;

import java.util.List;

//检查邮箱是否可以注册
public class CheckEmailAction extends BasePostAction
{
	private String mEmail;
	private String mLang;
	
    public CheckEmailAction(String url, String email, String lang)
	{
		super(url);
		this.mEmail = email;
		this.mLang = lang;
	}

    @Override
	protected void doResponse(String jsonString) throws Exception
	{
		Action action = mGson.fromJson(jsonString, Action.class);
		// If Gson yields null for the body, neither setter runs, so error and data keep their
		// earlier values.
		if (action != null)
		{
			setError(action.getError());
			setData(action.getData());
		}
	}

	@Override
	public void setParam(List<Pair> params)
	{
		// Writes to the inherited mParams list; the params argument is ignored.
		mParams.add(new Pair<String, String>("email", mEmail));
		mParams.add(new Pair<String, String>("lang", mLang));
	}
}
