package com.evralix.gduclient.base;

import okhttp3.Request;

/**
 * Sends a GET to the URL.
 */
public class BaseGetAction extends Action
{
    /**
     * The Wi-Fi module's web server, scheme and host, as the Wi-Fi network profile names it; a run
     * on this machine sets "http://127.0.0.1" and the stand-in's port.
     */
    public static String AP_STA_URL = "http://192.168.1.1";
    public static int AP_STA_PORT = 80;

    private final String mUrl;

    public BaseGetAction(String url)
    {
        this.mUrl = url;
    }

    @Override
    protected String send() throws Exception
    {
        return body(new Request.Builder().url(mUrl).build());
    }
}
