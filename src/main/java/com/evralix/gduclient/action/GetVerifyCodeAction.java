/*
 * Posts one phone number to the given URL and copies the error and data from the JSON reply onto
 * this action.
 */
package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.Action;
import com.evralix.gduclient.base.BasePostAction;

import java.util.List;

//获取验证码
public class GetVerifyCodeAction extends BasePostAction
{
	private String mPhone;

    /**
     * The phone number is stored here and sent when setParam runs.
     */
    public GetVerifyCodeAction(String url, String phone)
	{
		super(url);
		this.mPhone = phone;
	}

    @Override
	protected void doResponse(String jsonString) throws Exception
	{
		Action action = mGson.fromJson(jsonString, Action.class);
		// Gson returns null for an empty body, and then error and data keep their previous values.
		if (action != null)
		{
			setError(action.getError());
			setData(action.getData());
		}
	}

	@Override
	public void setParam(List<Pair> params)
	{
		// The pair goes into the inherited mParams, and the list passed in is left untouched.
		mParams.add(new Pair<String, String>("phone", mPhone));
	}
}
