package com.evralix.gduclient.base;

import android.util.Pair;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Sends mParams as a form POST (application/x-www-form-urlencoded) to the URL; a null value is
 * left out.
 */
public class BasePostAction extends Action
{
    private final String mUrl;

    public BasePostAction(String url)
    {
        this.mUrl = url;
    }

    @Override
    protected String send() throws Exception
    {
        FormBody.Builder form = new FormBody.Builder();
        for (Pair pair : mParams)
        {
            if (pair.second != null)
            {
                form.add(String.valueOf(pair.first), String.valueOf(pair.second));
            }
        }
        return body(new Request.Builder().url(mUrl).post(form.build()).build());
    }
}
