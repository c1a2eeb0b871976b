package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.BasePostAction;

import java.util.List;

//获取验证码
public class GetVerifyCodeAction extends BasePostAction
{

    /**
     * Only the URL is set here. setParam adds no request fields.
     */
    public GetVerifyCodeAction(String url)
	{
		super(url);
	}

    @Override
	protected void doResponse(String jsonString) throws Exception
	{
    	
	}

	@Override
	public void setParam(List<Pair> params)
	{
		
	}
}
