/*
 * GET request to the Wifissid path. The raw reply is logged at debug level and stored as data
 * without parsing, and no parameters are added.
 */
package com.evralix.gduclient.wifi;

import android.util.Log;
import android.util.Pair;

import java.util.List;

public class GetWifiNameAction extends BaseAPAndSTAAction
{

    private static final String UPDATE_WIFI_NAME_URL = "/goform/Wifissid";

    public GetWifiNameAction()
    {
        super(UPDATE_WIFI_NAME_URL);
    }

    @Override
    protected void doResponse(String jsonString) throws Exception
    {
        Log.d("test","test response: " + jsonString);
        setData(jsonString);
    }

    @Override
    public void setParam(List<Pair> params)
    {

    }

}
