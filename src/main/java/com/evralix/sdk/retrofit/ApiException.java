/*
 * Exception that carries a server result code and message as an IOException, so it can be thrown
 * from OkHttp interceptors and Retrofit converters.
 */
package com.evralix.sdk.retrofit;

import java.io.IOException;

public class ApiException extends IOException {

    private Integer mCode;
    private String mMessage;

    public ApiException(Integer code, String message) {
        super(message);
        mCode = code;
        mMessage = message;
    }

    public Integer getCode() {
        return mCode;
    }

    public void setCode(Integer mCode) {
        this.mCode = mCode;
    }

    /**
     * Returns the field rather than the superclass message, so a value given to setMessage
     * replaces what callers see.
     */
    @Override
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }
}
