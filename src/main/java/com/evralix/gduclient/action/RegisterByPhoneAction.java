/*
 * Registers a user by phone. setParam turns the user object into POST fields, and doResponse
 * copies the error and data from the JSON reply onto this action.
 */
package com.evralix.gduclient.action;

import android.util.Pair;

import com.evralix.gduclient.base.Action;
import com.evralix.gduclient.base.BasePostAction;
import com.evralix.mini.GduUser;

import java.util.List;

//通过手机注册
public class RegisterByPhoneAction extends BasePostAction
{
    /**
     * Only the reference is kept, so the getters are read when setParam runs, and the object must
     * not be null by then.
     */
    private GduUser mGduUser;

    public RegisterByPhoneAction(String url, GduUser gduUser)
    {
        super(url);
        this.mGduUser = gduUser;
    }

    @Override
    public void setParam(List<Pair> params)
    {
        // The email registration's fields, with the phone number in place of the email.
        mParams.add(new Pair<String, String>("phone", mGduUser.getPhone()));
        // Seven pairs are added in a fixed order, and a null getter value is added as a null value
        // rather than skipped.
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
    	// An empty body makes Gson return null, which leaves error and data unchanged.
    	Action action = mGson.fromJson(jsonString, Action.class);
    	if (action != null)
    	{
    		setError(action.getError());
    		setData(action.getData());
    	}
    }
}
