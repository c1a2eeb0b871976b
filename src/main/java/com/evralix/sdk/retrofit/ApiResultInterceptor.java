/*
 * Rejects responses whose JSON envelope reports failure by throwing ApiException with the server's
 * code and message. Other responses pass through unchanged.
 */
package com.evralix.sdk.retrofit;

import com.evralix.sdk.base.BaseCallbackBean;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class ApiResultInterceptor extends ResponseBodyInterceptor{
    @Override
    Response checkResponse(@NotNull Response response,String uri, String responseString) throws IOException {
        try {
            // Responses from the config endpoint skip the envelope check.
            if (uri.contains("resauth/config/get_config")) {
                return response;
            }
            BaseCallbackBean bean = new Gson().fromJson(responseString, BaseCallbackBean.class);
            if (bean != null && !bean.isSuccess()) {
                throw new ApiException(bean.getCode(), bean.getMsg());
            }
        } catch (Exception e) {
            if(e instanceof ApiException){
                throw e;
            }
        }
        return response;
    }
}
