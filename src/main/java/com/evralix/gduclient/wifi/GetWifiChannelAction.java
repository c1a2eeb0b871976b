/*
 * GET request to the WifiChannel path. The raw reply is logged at debug level and stored unparsed
 * as data, and no parameters are added.
 */
package com.evralix.gduclient.wifi;

import android.util.Log;
import android.util.Pair;

import java.util.List;

public class GetWifiChannelAction extends BaseAPAndSTAAction
{

    private static String GET_WIFI_CHANNEL_URL = "/goform/WifiChannel";

    public GetWifiChannelAction()
    {
        super(GET_WIFI_CHANNEL_URL);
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
