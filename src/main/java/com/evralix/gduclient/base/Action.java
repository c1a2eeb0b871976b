package com.evralix.gduclient.base;

import android.util.Pair;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP request and its answer. Concrete, because Gson also parses an answer {"error", "data"}
 * straight into it; the request fields are transient so Gson leaves them alone.
 */
public class Action
{
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected transient Gson mGson = new Gson();
    protected transient List<Pair> mParams = new ArrayList<>();

    private int error;
    private Object data;

    /**
     * Runs the request on the caller's thread: setParam fills mParams, send sends them, and
     * doResponse reads the answer's body.
     */
    public void execute() throws Exception
    {
        setParam(mParams);
        doResponse(send());
    }

    public void setParam(List<Pair> params)
    {
    }

    protected void doResponse(String jsonString) throws Exception
    {
    }

    /**
     * BasePostAction and BaseGetAction send the request and return the body.
     */
    protected String send() throws Exception
    {
        throw new UnsupportedOperationException("no request to send");
    }

    protected String body(Request request) throws Exception
    {
        try (Response response = CLIENT.newCall(request).execute())
        {
            return response.body().string();
        }
    }

    public int getError()
    {
        return error;
    }

    protected void setError(int error)
    {
        this.error = error;
    }

    public Object getData()
    {
        return data;
    }

    protected void setData(Object data)
    {
        this.data = data;
    }
}
