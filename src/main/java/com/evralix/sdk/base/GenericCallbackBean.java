/*
 * Generic callback result carrying a status code, a message and a typed payload, plus an extra
 * value of the same type T.
 */
package com.evralix.sdk.base;

/**
 * 回调参数的实体基类
 */

public class GenericCallbackBean<T> {
    private int code;

    private String msg;

    private T data;

    /**
     * Public as well as exposed by getExtra and setExtra, so it can be written directly.
     */
    public T extra;

    public boolean isSuccess() {
        return this.code == 0 || this.code == 200;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getExtra() {
        return extra;
    }

    public void setExtra(T extra) {
        this.extra = extra;
    }
}
