/*
 * POST request that fetches user information with an access token. The reply is parsed into a
 * UserInfoBeanResult, and its error plus the nested user become this action's result.
 */
package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.BasePostAction;
import com.evralix.mini.UserInfoBeanResult;

import java.util.List;

//获取用户信息
public class GetUserInfoBeanAction extends BasePostAction
{
	private String mToken;
	
    public GetUserInfoBeanAction(String url, String token)
	{
		super(url);
		this.mToken = token;
	}

    @Override
	protected void doResponse(String jsonString) throws Exception
	{
    	UserInfoBeanResult userInfoBeanResult = mGson.fromJson(jsonString, UserInfoBeanResult.class);
    	if (userInfoBeanResult != null)
		{
    		setError(userInfoBeanResult.getError());
    		// Unwraps two levels; when the bean is absent, data is set to null rather than left
    		// unchanged.
    		setData(userInfoBeanResult.getUserInfoBean() != null
    				? userInfoBeanResult.getUserInfoBean().getUser() : null);
		}
	}

	@Override
	public void setParam(List<Pair> params)
	{
		// Sends the token under the key access_token into the inherited mParams, ignoring params.
		mParams.add(new Pair<String, String>("access_token", mToken));
	}
}
